package com.calvetro.utils;

import java.io.File;

/**
 * Stand-in for the GPRO platform's settings. Each setting is read from a system
 * property, else an environment variable, of the same name; the defaults work
 * from a clean checkout.
 */
public class Constants {

	/** The checkout holding stubs/ (found upwards from the working folder). */
	public static final File CHECKOUT = findCheckout();

	/** Id of the module that runs in this application. */
	public static String MODULE_ID = "";

	/** Folder of the programs the jobs call, ending in "/". */
	public static String PIPELINE_BASE_PATH = folder(setting("PIPELINE_BASE_PATH", new File(CHECKOUT, "stubs/tools").getPath()));

	/** Command prefix of Picard; callers append the tool and its arguments. */
	public static String PIPELINE_PICARD_EXE = setting("PIPELINE_PICARD_EXE", PIPELINE_BASE_PATH + "picard");

	/** Root of the jobs' output folders. */
	public static String OUTPUT_ROOT = setting("PROLIVE_OUTPUT_ROOT", new File(System.getProperty("java.io.tmpdir"), "prolive").getPath());

	public static String setting(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null || value.isEmpty())
			value = System.getenv(name);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	private static String folder(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	private static File findCheckout() {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (File d = dir; d != null; d = d.getParentFile())
			if (new File(d, "stubs/pom.xml").isFile())
				return d;
		return dir;
	}
}
