// Stand-in for the GPRO platform's Tracking: bash lines that write progress messages to the job's log.
package com.calvetro.workflow;

public class Tracking {

	/** echo of an [INFO] line; newline ends the text with a line break. */
	public static String trackLog(String msg, boolean newline) {
		return "echo \"[INFO] " + msg + "\"" + (newline ? "\n" : "");
	}

	/** echo of a [WARNING] line, without line break. */
	public static String trackLogWarning(String msg) {
		return "echo \"[WARNING] " + msg + "\"";
	}
}
