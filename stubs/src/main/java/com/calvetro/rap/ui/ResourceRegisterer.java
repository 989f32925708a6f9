package com.calvetro.rap.ui;

import org.eclipse.rap.rwt.application.Application;

/** Stand-in for the GPRO platform's registrations (rap.ui): the stand-in platform has no own widgets, themes or resources. */
public class ResourceRegisterer {

	public static void registerThemeableWidgets(Application application) {
	}

	public static void registerResources(Application application) {
	}
}
