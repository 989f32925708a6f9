/*
 * Adjusts the loaded E4 application model once at startup: it sets an icon on the jobs view part
 * descriptor, titles the main window with the application name and version, and builds a "PROlive
 * Protocols" menu in the main menu. That menu holds a pipeline-mode item and a step-by-step
 * submenu whose two items run the same show-jobs-view command, told apart only by a toolbox-id
 * parameter.
 */
package com.calvetro.prolive;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;

import java.util.Collections;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class ProliveE4AppModel {

	@Execute
	public void init(MApplication application, EModelService modelSer, GRPOApplication app) {
		for(MPartDescriptor x : application.getDescriptors()) {
			if(x.getElementId().equals("com.calvetro.workflow.ui.JobsView"))
				x.setIconURI(IGproApp.getIconURI(Activator.BUNDLE_ID, "icons/16x16.png"));
			}
		
		MTrimmedWindow window = (MTrimmedWindow) modelSer.find("com.calvetro.ui.main.window", application);
		window.setLabel(app.getAppName() + " " + app.getVersion());
		MMenu mainMenu = window.getMainMenu();

		// Adding Toolbox Menu item
		MMenuElement firstMenu = mainMenu.getChildren().get(0);
		int menuIndx = 0;
		// The new menu goes right after the directory menu when that menu comes first, and at the
		// front otherwise; the main menu must have at least one child, or the get(0) above throws.
		if (firstMenu.getElementId().equals(IGproApp.UI_DIRECTORY_MENU_ID))
			menuIndx = 1;

		MMenu menuItemProliveProtocols = MMenuFactory.INSTANCE.createMenu();
		menuItemProliveProtocols.setLabel("PROlive Protocols");
		menuItemProliveProtocols.setElementId("PROlive.protocols");
		mainMenu.getChildren().add(menuIndx, menuItemProliveProtocols);

		// Show All Pipeline Item
		MHandledMenuItem showAllPipelinesItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		showAllPipelinesItem.setLabel("Pipeline Mode");
		// Takes the first command found under this id; with no match the list is empty and get(0)
		// throws.
		MCommand mCommand = (MCommand) modelSer.findElements(application, "com.calvetro.workflow.ui.command.show.AllPipelinesView", MCommand.class, Collections.EMPTY_LIST).get(0);
		showAllPipelinesItem.setCommand(mCommand);
		menuItemProliveProtocols.getChildren().add(showAllPipelinesItem);
		
		// Step By Step Mode
		MMenu menuItemStepByStepMode = MMenuFactory.INSTANCE.createMenu();
		menuItemStepByStepMode.setLabel("Step by Step Mode");
		menuItemProliveProtocols.getChildren().add(menuItemStepByStepMode);

		/// Protocal A
		MHandledMenuItem protocalAItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		protocalAItem.setLabel("Variant Analysis");
		MCommand cmd = application.getCommand("com.calvetro.workflow.ui.command.show.JobsView");
		protocalAItem.setCommand(cmd);
		MParameter parameter = MCommandsFactory.INSTANCE.createParameter();
		// Both step-by-step items share one command, and this parameter, valued like the item
		// label, is the only thing that makes them differ.
		parameter.setName("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId");
		parameter.setValue("Variant Analysis");
		protocalAItem.getParameters().add(parameter);

		menuItemStepByStepMode.getChildren().add(protocalAItem);

		MHandledMenuItem protocalAItem1 = MMenuFactory.INSTANCE.createHandledMenuItem();
		protocalAItem1.setLabel("Pan-Genome Analysis");
		MCommand cmd1 = application.getCommand("com.calvetro.workflow.ui.command.show.JobsView");
		protocalAItem1.setCommand(cmd1);
		MParameter parameter1 = MCommandsFactory.INSTANCE.createParameter();
		parameter1.setName("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId");
		parameter1.setValue("Pan-Genome Analysis");
		protocalAItem1.getParameters().add(parameter1);

		menuItemStepByStepMode.getChildren().add(protocalAItem1);
	}
}
