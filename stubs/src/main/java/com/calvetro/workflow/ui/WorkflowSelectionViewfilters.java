// Stand-in for the GPRO platform's WorkflowSelectionViewfilters: the filters of the pipelines view (DI binds a module's own).
package com.calvetro.workflow.ui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

import com.calvetro.workflow.template.WorkflowTemplate;

public interface WorkflowSelectionViewfilters {

	/** Builds the filters' widgets in parent. */
	void createFilters(Composite parent);

	/** Adds the filters' own columns after the view's. */
	void addSelectionTableViewerColumns(TableViewer tableViewer);

	/** The text of a filters' column for a pipeline. */
	String getColumnText(WorkflowTemplate wf, int columnIndex);

	/** Whether a pipeline passes the ticked filters. */
	boolean select(WorkflowTemplate template);

	/** listener runs whenever a filter is ticked or unticked. */
	void addListener(Runnable listener);
}
