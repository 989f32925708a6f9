// Stand-in for the GPRO platform's AllPipelinesView (workflow.ui): the filters, the table of pipelines, the chosen one's starter form (with the inputs its jobs ask) and its run.
package com.calvetro.workflow.ui.parts;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.IWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;
import com.calvetro.workflow.variables.JobVariable;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AllPipelinesView {

	/** The platform's columns; the filters' own columns follow from index 4. */
	private static final String[] COLUMNS = { "Pipeline", "Description", "Jobs", "Tags" };
	private static final int[] WIDTHS = { 240, 330, 290, 140 };

	private TableViewer table;
	private JobForm form;
	private WorkflowSelectionViewfilters filters;
	/** Per pipeline, the inputs its form asks of its jobs, found when first shown (a run fills them). */
	private final Map<WorkflowTemplate, Map<ISWFJob, List<JobVariable>>> jobInputs = new HashMap<>();

	@PostConstruct
	public void createControls(Composite parent, IEclipseContext context, IWorkflowManager manager) {
		filters = ContextInjectionFactory.make(WorkflowSelectionViewfilters.class, context);
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		Composite top = new Composite(sash, SWT.NONE);
		top.setLayout(new GridLayout(2, false));
		Composite filtersArea = new Composite(top, SWT.NONE);
		filtersArea.setLayout(new FillLayout());
		filtersArea.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		filters.createFilters(filtersArea);
		table = new TableViewer(top, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.getTable().setHeaderVisible(true);
		table.getTable().setLinesVisible(true);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (int i = 0; i < COLUMNS.length; i++) {
			TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
			column.getColumn().setText(COLUMNS[i]);
			column.getColumn().setWidth(WIDTHS[i]);
		}
		filters.addSelectionTableViewerColumns(table);
		table.setContentProvider(ArrayContentProvider.getInstance());
		table.setLabelProvider(new Columns());
		table.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return filters.select((WorkflowTemplate) element);
			}
		});
		table.setInput(manager.getWorkflowCatalog().getTemplates());
		filters.addListener(table::refresh);
		Composite bottom = new Composite(sash, SWT.NONE);
		bottom.setLayout(new FillLayout());
		form = new JobForm(bottom, manager);
		sash.setWeights(new int[] { 2, 3 });
		table.addSelectionChangedListener(e -> {
			Object chosen = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (chosen != null)
				showPipeline((WorkflowTemplate) chosen);
		});
	}

	/**
	 * The starter's form, then the required inputs of the pipeline's jobs that no link and no default fill; Run sets
	 * those on their jobs, gives the starter's inputs to the pipeline's configuration (ProliveExperimentConfiguration
	 * for PROlive's starter), which fills the starter, and runs the pipeline.
	 */
	public void showPipeline(WorkflowTemplate template) {
		IWorkflowManager manager = form.getManager();
		Map<ISWFJob, List<JobVariable>> asked = jobInputs.computeIfAbsent(template, AllPipelinesView::unfilledInputs);
		form.show(template.getStarter(), template.getName(), template.getDescription(), (starter, folder) -> {
			IWorkflowConfiguration config = manager.getWorkflowCatalog().createConfiguration(template);
			for (JobVariable var : starter.getVariables())
				if (config != null && var.getDescriptor().getRole() == VariableRole.Input)
					try {
						config.setValue(var.getKey(), var.getValue());
					} catch (IllegalArgumentException notOfTheExperiment) {
						// stays as the form set it on the starter
					}
			return manager.runPipeline(template, config, folder);
		}, asked);
	}

	/** The inputs of the jobs after the starter that lack a value, as isValid would flag them. */
	private static Map<ISWFJob, List<JobVariable>> unfilledInputs(WorkflowTemplate template) {
		Map<ISWFJob, List<JobVariable>> inputs = new LinkedHashMap<>();
		for (ISWFJob job : template.getJobs().subList(1, template.getJobs().size())) {
			List<JobVariable> vars = job.getVariables().stream().filter(var -> var.getDescriptor().getRole() == VariableRole.Input && var.lacksValue()).toList();
			if (!vars.isEmpty())
				inputs.put(job, vars);
		}
		return inputs;
	}

	public TableViewer getTable() {
		return table;
	}

	public JobForm getForm() {
		return form;
	}

	/** The platform's columns, then the filters' columns through getColumnText. */
	private class Columns extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			WorkflowTemplate wf = (WorkflowTemplate) element;
			switch (columnIndex) {
			case 0: return wf.getName();
			case 1: return wf.getDescription();
			case 2: return wf.getJobs().stream().skip(1).map(job -> job.getJobName().replace("&&", "&")).collect(Collectors.joining(", "));
			case 3: return String.join(", ", wf.getMetadata().getTags());
			default: return filters.getColumnText(wf, columnIndex);
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
