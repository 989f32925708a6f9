// Stand-in for the GPRO platform's BashConditions: bash test expressions for BashHelper.If.
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

public class BashConditions {

	private static String test(String expr) {
		return "[ " + expr + " ]";
	}

	public static String notEqual(String a, String b) { return test("\"" + a + "\" != \"" + b + "\""); }
	public static String Equal(JobVariable var, String value) { return test("\"" + var.$() + "\" == \"" + value + "\""); }
	public static String notEmptyStr(JobVariable var) { return notEmptyStr(var.$()); }
	public static String notEmptyStr(String s) { return test("-n \"" + s + "\""); }
	public static String emptyStr(String s) { return test("-z \"" + s + "\""); }
	public static String fileNotExist(String path) { return test("! -e \"" + path + "\""); }
	/** A Checked variable is "true". */
	public static String True(JobVariable var) { return Equal(var, "true"); }
	public static String False(JobVariable var) { return test("\"" + var.$() + "\" != \"true\""); }
	public static String or(String a, String b) { return a + " || " + b; }
}
