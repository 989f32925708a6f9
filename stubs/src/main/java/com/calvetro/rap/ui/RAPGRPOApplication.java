package com.calvetro.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.utils.Constants;

/** Stand-in for the GPRO platform's RAP application (rap.ui): name, version and server of the running module. */
public class RAPGRPOApplication implements GRPOApplication, IGproApp, IGproRapApp {

	public static final String VERSION = "1.0.0";

	@Override
	public String getAppName() {
		return Constants.MODULE_ID.isEmpty() ? "GPRO" : Constants.MODULE_ID;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	public String getServerInfo() {
		return "GPRO " + VERSION + " on Java " + System.getProperty("java.version");
	}
}
