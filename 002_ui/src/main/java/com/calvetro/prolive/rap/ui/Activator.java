package com.calvetro.prolive.rap.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * This plug-in class controls plug-in's life-cycle
 * 
 * 
 */
public class Activator implements BundleActivator {

	/**
	 * The plug-in unique identifier
	 * 
	 * 
	 */
	public static final String BUNDLE_ID = "com.calvetro.prolive.rap.ui"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	}

}
