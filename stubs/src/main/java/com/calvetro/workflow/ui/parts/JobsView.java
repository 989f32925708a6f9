// Stand-in for the GPRO platform's JobsView (workflow.ui): the tree of a toolbox, the form of the chosen job, its run.
package com.calvetro.workflow.ui.parts;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.handlers.ShowPartHandler;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class JobsView {

	private JobForm form;
	private TreeViewer tree;

	@PostConstruct
	public void createControls(Composite parent, MPart part, IWorkflowManager manager) {
		// the manager is injected first: making it loads the module's catalog, which fills the toolboxes
		JobsToolBox toolbox = JobsCatalog.getToolbox(part.getPersistedState().get(ShowPartHandler.TOOLBOX_ID));
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		tree = new TreeViewer(sash, SWT.BORDER | SWT.SINGLE);
		tree.setContentProvider(new ToolboxContent());
		tree.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "&&" is a menu label's escaped "&"
				return (element instanceof JobsToolBoxItemList ? ((JobsToolBoxItemList) element).getLabel()
						: ((JobsToolBoxJobItemTool) element).getLabel()).replace("&&", "&");
			}
		});
		tree.setInput(toolbox);
		tree.expandAll();
		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(new FillLayout());
		form = new JobForm(right, manager);
		sash.setWeights(new int[] { 1, 3 });
		tree.addSelectionChangedListener(e -> {
			Object chosen = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (chosen instanceof JobsToolBoxJobItemTool)
				showJob(((JobsToolBoxJobItemTool) chosen).getJobClassName());
		});
	}

	/** Shows the form of a new job of that class. */
	public void showJob(String jobClassName) {
		ISWFJob job = form.getManager().createJob(jobClassName);
		form.show(job);
	}

	public TreeViewer getTree() {
		return tree;
	}

	public JobForm getForm() {
		return form;
	}

	/** Toolbox -> its sections; a section -> its jobs and sections. */
	private static class ToolboxContent implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return input == null ? new Object[0] : ((JobsToolBox) input).items.toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return parent instanceof JobsToolBoxItemList ? ((JobsToolBoxItemList) parent).items.toArray() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}
}
