/*
 * Starts the web application the way the RAP E4 workbench does, with a lifecycle class that must
 * log in, then loads the application model and checks the window title, the protocol menus and the
 * icon. Executing the first Step by Step item must make the Variant Analysis jobs view the
 * selected part of the window's first part stack.
 */
package com.calvetro.prolive.rap.ui;

import static org.junit.Assert.assertEquals;

import com.calvetro.users.IUsersService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.rap.e4.E4Window;
import org.eclipse.rap.e4.E4Workbench;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The start of the web application as the RAP E4 stand-in runs it: the lifecycle logs in, the model and its processor, a menu item. */
public class StartTest {

	/** ProliveInit with a user who types a wrong password, then the demo login, into the dialog. */
	public static class TypedLogin extends ProliveInit {
		/**
		 * The login fails unless the wrong password is refused and the demo password is then
		 * accepted. JobsViewTest reuses this class so its sessions start logged in, and
		 * AllPipelinesViewTest does too through JobsViewTest.openView.
		 */
		@Override
		public boolean login(Display display, IUsersService usersService) {
			return !usersService.signIn("demo", "wrong") && usersService.signIn("demo", "prolive");
		}
	}

	@Test
	public void loginThenModelShowsTheProliveProtocols() throws Exception {
		// A null display: the model is loaded and a menu item executed without any widgets being
		// made.
		IEclipseContext context = E4Workbench.createContext(null);
		// The bundleclass URI names the lifecycle class to instantiate from this bundle.
		E4Workbench.runLifecycle("bundleclass://com.calvetro.prolive.rap.ui/" + TypedLogin.class.getName(), context);
		MApplication application = E4Workbench.loadModel("platform:/plugin/com.calvetro.prolive.rap.ui/Application.e4xmi", context);

		MTrimmedWindow window = (MTrimmedWindow) application.getChildren().get(0);
		assertEquals("PROlive 1.0.0", window.getLabel());
		// Child 1 of the main menu is PROlive Protocols, and its child 1 is Step by Step Mode.
		MMenu protocols = (MMenu) window.getMainMenu().getChildren().get(1);
		MMenu stepByStep = (MMenu) protocols.getChildren().get(1);
		assertEquals("PROlive Protocols: Pipeline Mode, Step by Step Mode", protocols.getLabel() + ": " + labels(protocols));
		assertEquals("Variant Analysis, Pan-Genome Analysis", labels(stepByStep));
		assertEquals("platform:/plugin/com.calvetro.prolive.plugin/icons/16x16.png", application.getDescriptors().get(0).getIconURI());

		// Executes the item's handler against the model directly, as a click would.
		E4Window.execute((MHandledMenuItem) stepByStep.getChildren().get(0), application, context);
		MPart jobsView = (MPart) ((MPartStack) window.getChildren().get(0)).getSelectedElement();
		assertEquals("com.calvetro.workflow.ui.JobsView: Variant Analysis", jobsView.getElementId() + ": " + jobsView.getLabel());
	}

	private static String labels(MMenu menu) {
		List<String> labels = new ArrayList<>();
		for (MMenuElement element : menu.getChildren())
			labels.add(element.getLabel());
		return String.join(", ", labels);
	}
}
