package com.calvetro.commons;

/** Stand-in for the GPRO platform's application description (commons). */
public interface GRPOApplication {

	String getAppName();

	String getVersion();
}
