/*
 * Runs once the workbench context exists: it builds a RAP application object, copies its server
 * info into the inherited field, sets the module id, and then attempts a login.
 */
package com.calvetro.prolive.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.rap.ui.LoginLifcecycle;
import com.calvetro.rap.ui.RAPGRPOApplication;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

/**
 * Lifecycle handler that logs the user in and, on success, registers the
 * application in the workbench context.
 */
@SuppressWarnings("restriction")
public class ProliveInit extends LoginLifcecycle {

	@PostContextCreate
	public void init(Display d, IUsersService usersService, IEclipseContext workbenchContext) {
		final RAPGRPOApplication rapApp = new RAPGRPOApplication();
		serverInfo = rapApp.getServerInfo();
		// MODULE_ID is a static field, so this value is shared across sessions using the class.
		Constants.MODULE_ID = "PROlive";
		if (login(d, usersService)) {
			// The same instance is registered under three types only if login succeeds.
			workbenchContext.set(GRPOApplication.class, rapApp);
			workbenchContext.set(IGproApp.class, rapApp);
			workbenchContext.set(IGproRapApp.class, rapApp);
		}
	}

}
