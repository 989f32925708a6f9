/*
 * Builds the workflow manager when the Eclipse context is asked for IWorkflowManager, and is
 * registered as an OSGi context function under that key. compute puts a jobs catalog and a
 * workflow catalog into the context. It then creates the pipeline helper and WorkflowManager by
 * injection from that same context, storing each one so that objects made later can receive it,
 * and returns the manager.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectorFactory;
import org.osgi.service.component.annotations.Component;

@Component(service = IContextFunction.class, property = "service.context.key=com.calvetro.workflow.manager.IWorkflowManager")
public class WorkflowManagerCreationFunction extends ContextFunction {
	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		
		JobsCatalog jobCatalog = new ProliveJobsCatalog(ProliveJobsCatalog.class.getClassLoader());
		context.set(JobsCatalog.class, jobCatalog);
		WorkflowCatalog workflowCatalog  = new ProliveWorkflowCatalog();
		context.set(WorkflowCatalog.class, workflowCatalog);
		
		// The helper is made only after both catalogs are set, so injection can supply them to it.
		PipelinesCreatorHelper pipelinesCreatorHelper = ContextInjectionFactory.make(PipelinesCreatorHelper.class, context);
		context.set(PipelinesCreatorHelper.class, pipelinesCreatorHelper);
		IWorkflowManager workflowManager = ContextInjectionFactory.make(WorkflowManager.class, context);	
		context.set(IWorkflowManager.class, workflowManager);
		// This binds on the default injector, so later injections of WorkflowSelectionViewfilters
		// create ProliveWorkflowsSelectionFilters.
		InjectorFactory.getDefault().addBinding(WorkflowSelectionViewfilters.class).implementedBy(ProliveWorkflowsSelectionFilters.class);


		return workflowManager;
	}

}
