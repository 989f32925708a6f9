package com.calvetro.workflow.ui.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/** Stand-in for the GPRO platform's handler of ...command.show.AllPipelinesView (workflow.ui): shows the pipelines view. */
public class ShowAllPipelinesViewHandler extends ShowPartHandler {

	@Execute
	public void execute(MApplication application, EModelService modelService) {
		show(application, modelService, "com.calvetro.workflow.ui.AllPipelinesView", null);
	}
}
