package com.calvetro.commons;

/** Stand-in for the GPRO platform's application interface (commons). */
public interface IGproApp {

	/** Id of the platform's directory menu, kept first in the main menu. */
	static final String UI_DIRECTORY_MENU_ID = "com.calvetro.ui.menu.directory";

	/** The e4 URI of an icon in a bundle. */
	static String getIconURI(String bundleId, String path) {
		return "platform:/plugin/" + bundleId + "/" + path;
	}
}
