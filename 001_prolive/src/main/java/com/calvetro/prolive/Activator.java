/*
 * Bundle activator whose start and stop do nothing; its static helper reaches the running
 * workbench's application context through this bundle's OSGi service context.
 */
package com.calvetro.prolive;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class Activator implements BundleActivator {

	public static String BUNDLE_ID = "com.calvetro.prolive.plugin";

	public Activator() {
	}
	@Override
	public void start(BundleContext context) throws Exception {

	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * Needs a started bundle and a running workbench, since the lookup goes from the bundle
	 * context to the service context and then to the IWorkbench service.
	 */
	public static IEclipseContext getEclipseContext() {
		IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(
				FrameworkUtil.getBundle(Activator.class).getBundleContext());
		IWorkbench iWorkbench = serviceContext.get(IWorkbench.class);
		return iWorkbench.getApplication().getContext();
	}

}
