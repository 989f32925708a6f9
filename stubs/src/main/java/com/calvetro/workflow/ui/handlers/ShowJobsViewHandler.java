package com.calvetro.workflow.ui.handlers;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/** Stand-in for the GPRO platform's handler of ...command.show.JobsView (workflow.ui): shows the jobs view of a toolbox. */
public class ShowJobsViewHandler extends ShowPartHandler {

	@Execute
	public void execute(MApplication application, EModelService modelService, @Optional @Named(TOOLBOX_ID) String toolboxId) {
		show(application, modelService, "com.calvetro.workflow.ui.JobsView", toolboxId);
	}
}
