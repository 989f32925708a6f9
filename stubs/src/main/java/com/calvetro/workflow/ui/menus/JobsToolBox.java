// Stand-in for the GPRO platform's JobsToolBox: a named toolbox of sections, shown as a tree by the JobsView.
package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.List;

public class JobsToolBox {

	private String name;
	public List<JobsToolBoxItemList> items = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addItem(JobsToolBoxItemList item) {
		items.add(item);
	}
}
