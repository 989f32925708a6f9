// Stand-in for the GPRO platform's BasicWorkflowSelectionViewfilters: groups of ticked tags that a pipeline must match.
package com.calvetro.workflow.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import com.calvetro.workflow.template.WorkflowTemplate;

public class BasicWorkflowSelectionViewfilters implements WorkflowSelectionViewfilters {

	/** The ticked tags of one filter; a pipeline passes it when none is ticked or it has one of them. */
	public static class FiltersGroup {
		public Set<String> hasTags = new LinkedHashSet<>();
	}

	protected Map<String, FiltersGroup> filtersGroups = new LinkedHashMap<>();
	protected List<Button> selectedBtns = new ArrayList<>();
	private final List<Runnable> listeners = new ArrayList<>();

	public BasicWorkflowSelectionViewfilters() {
	}

	@Override
	public void createFilters(Composite parent) {
		Group filterGroup = new Group(parent, SWT.NONE);
		filterGroup.setText("Filters");
		filterGroup.setLayout(new FillLayout());
		addCommonsFilters(filterGroup);
	}

	/** Hook: a module adds its filters (filtersGroups, selectedBtns) to filterGroup. */
	protected void addCommonsFilters(Group filterGroup) {
	}

	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
	}

	@Override
	public String getColumnText(WorkflowTemplate wf, int columnIndex) {
		return "";
	}

	@Override
	public boolean select(WorkflowTemplate template) {
		for (FiltersGroup group : filtersGroups.values())
			if (!group.hasTags.isEmpty() && group.hasTags.stream().noneMatch(template.getMetadata()::hasTag))
				return false;
		return true;
	}

	@Override
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	protected void notifyListner() {
		listeners.forEach(Runnable::run);
	}
}
