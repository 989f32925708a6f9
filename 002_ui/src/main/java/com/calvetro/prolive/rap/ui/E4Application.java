/*
 * Configures the RAP web application with one e4 entry point at /app, built from the
 * Application.e4xmi model with ProliveInit as its lifecycle handler. It also sets the page title
 * and favicon, SWT compatibility mode, a custom setting store, the registered widgets and
 * resources, and an exception handler. The favicon path given in the entry point properties is
 * then backed by a resource registered at the end.
 */
package com.calvetro.prolive.rap.ui;

import com.calvetro.rap.service.CustomFileSettingStoreFactory;
import com.calvetro.rap.ui.ResourceRegisterer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.Application.OperationMode;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.application.ExceptionHandler;
import org.eclipse.rap.rwt.client.WebClient;
import org.eclipse.rap.rwt.service.ResourceLoader;

public class E4Application implements ApplicationConfiguration {

	private static final String E4XMI = "platform:/plugin/com.calvetro.prolive.rap.ui/Application.e4xmi"; //$NON-NLS-1$

	@Override
	public void configure(Application application) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(WebClient.PAGE_TITLE, "GPRO PROlive"); //$NON-NLS-1$
		
		properties.put(WebClient.FAVICON, "images/favicon.png"); //$NON-NLS-1$
		// The second argument is the lifecycle handler URI; the bundleclass scheme resolves
		// ProliveInit in this bundle, so its @PostContextCreate method runs when the workbench
		// context is created.
		E4ApplicationConfig config = E4ApplicationConfig.create(E4XMI,"bundleclass://com.calvetro.prolive.rap.ui/com.calvetro.prolive.rap.ui.ProliveInit");
		E4EntryPointFactory entryPointFactory = new E4EntryPointFactory(config);
		application.addEntryPoint("/app", entryPointFactory, properties); //$NON-NLS-1$
		// SWT_COMPATIBILITY lets UI code use blocking event loops, such as modal dialogs, on the
		// UI thread.
		application.setOperationMode(OperationMode.SWT_COMPATIBILITY);
		System.out.println("Application Starting");
		application.setSettingStoreFactory(new CustomFileSettingStoreFactory());
		ResourceRegisterer.registerThemeableWidgets(application);
		ResourceRegisterer.registerResources(application);
		
		application.setExceptionHandler(new ExceptionHandler() {
			
			@Override
			public void handleException(Throwable exception) {
				// Exceptions are only printed to standard error; nothing is rethrown.
				exception.printStackTrace(System.err);
				
			}
		});
		// the favicon is served from the 16x16 icon on the classpath
		application.addResource("images/favicon.png", new ResourceLoader() {

			@Override
			public InputStream getResourceAsStream(String resourceName) throws IOException {
				// The requested name is ignored, and a missing icon on this class loader's path
				// yields a null stream.
				return getClass().getClassLoader().getResourceAsStream("images/16x16.png");
			}
		});
	}

}
