package com.calvetro.workflow.ui.handlers;

import java.util.Objects;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/** Stand-in for the GPRO platform's show-view handlers (workflow.ui): opens the part of a descriptor in the main part stack, once per toolbox. */
public class ShowPartHandler {

	public static final String PART_STACK_ID = "com.calvetro.ui.main.partstack";

	/** The parameter of the command ...show.JobsView, also the part's persisted state key of its toolbox. */
	public static final String TOOLBOX_ID = "com.calvetro.workflow.ui.command.show.JobsView.ToolboxId";

	protected void show(MApplication application, EModelService modelService, String descriptorId, String toolboxId) {
		MPartStack stack = (MPartStack) modelService.find(PART_STACK_ID, application);
		for (MStackElement open : stack.getChildren())
			if (open.getElementId().equals(descriptorId) && Objects.equals(open.getPersistedState().get(TOOLBOX_ID), toolboxId)) {
				stack.setSelectedElement(open);
				return;
			}
		MPart part = modelService.createPart(modelService.getPartDescriptor(descriptorId));
		if (toolboxId != null) {
			part.getPersistedState().put(TOOLBOX_ID, toolboxId);
			part.setLabel(toolboxId);
		}
		stack.getChildren().add(part);
		stack.setSelectedElement(part);
	}
}
