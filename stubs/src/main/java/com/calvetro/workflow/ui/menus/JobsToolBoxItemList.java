// Stand-in for the GPRO platform's JobsToolBoxItemList: a labelled section holding jobs and nested sections.
package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.List;

public class JobsToolBoxItemList {

	private final String label;
	/** JobsToolBoxJobItemTool and JobsToolBoxItemList items, in order. */
	public List<Object> items = new ArrayList<>();

	public JobsToolBoxItemList(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void addItem(JobsToolBoxJobItemTool item) {
		items.add(item);
	}

	public void addItem(JobsToolBoxItemList item) {
		items.add(item);
	}

	public void addItems(List<? extends Object> items) {
		this.items.addAll(items);
	}
}
