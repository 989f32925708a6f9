// Stand-in for the GPRO platform's BashHelper: bash text for loops, conditions, assignments and tracked commands.
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class BashHelper {

	/** An if block; renders on fresh lines: "\nif COND; then\n...\nelse\n...\nfi\n". */
	public static class IfBlock {
		private final String cond;
		private String then = "", otherwise;

		IfBlock(String cond) {
			this.cond = cond;
		}

		public IfBlock Then(String body) {
			then = body;
			return this;
		}

		public IfBlock Else(String body) {
			otherwise = body;
			return this;
		}

		@Override
		public String toString() {
			return "\nif " + cond + "; then\n" + body(then) + (otherwise == null ? "" : "else\n" + body(otherwise)) + "fi\n";
		}

		private static String body(String s) {
			return s.isBlank() ? ":\n" : s.endsWith("\n") ? s : s + "\n";
		}
	}

	public static IfBlock If(String cond) {
		return new IfBlock(cond);
	}

	public static String st(String s) {
		return s + "\n";
	}

	public static String $(String name) {
		return "${" + name + "}";
	}

	/** name="value" */
	public static String assign(String name, String value) {
		return assign(name, value, false);
	}

	/** name=value when unquoted (array literals). */
	public static String assign(String name, String value, boolean unquoted) {
		return name + "=" + (unquoted ? value : "\"" + value + "\"");
	}

	/** Sets the variable's bash value. */
	public static String assign(JobVariable var, String value) {
		return assign(var.getBashVarName(), value);
	}

	/** Sets element index of the variable's bash array. */
	public static String assign(FilesVariable var, String index, String value) {
		return assign(var.getBashVarName(index), value);
	}

	public static String arrayAdd(FilesVariable var, String value) {
		return var.getBashVarName() + "+=(\"" + value + "\")";
	}

	public static String strAppend(String name, String text) {
		return assign(name, $(name) + text);
	}

	/** Extension of ${varName}. */
	public static String getExt(String varName) {
		return "\"${" + varName + "##*.}\"";
	}

	/** Name without folder and last extension of element index. */
	public static String getBaseName(FilesVariable var, String index) {
		return "$(hlp_baseName \"" + var.$(index) + "\")";
	}

	/** $(basename ${bashName} suffix) */
	public static String getBaseName(String bashName, String suffix) {
		return "$(basename \"" + $(bashName) + "\" " + suffix + ")";
	}

	/** All items joined by sep. */
	public static String hlpArrAppend(FilesVariable var, String sep) {
		return "$(hlp_join \"" + sep + "\" \"${" + var.getBashVarName() + "[@]}\")";
	}

	/** "-sw a -sw b": the switch before each item of the variable. */
	public static String hlpCmdSwitchAppend(JobVariable var, String cmdSwitch, String sep) {
		return " ${" + var.getBashVarName() + "[@]/#/" + cmdSwitch + sep + "} ";
	}

	/** Serial loop in the current shell: _i (0-based), _inputFile, inputFileBaseName; then body. */
	public static String Batcher_noLog(FilesVariable list, String body, boolean unused) {
		return loop(list, body);
	}

	/**
	 * Per item: pre in the current shell (it may fill arrays read later), then cmd as a tracked
	 * background task labelled label; waits for all and records failures.
	 */
	public static String BatcherParallelSingleton(FilesVariable list, String pre, String cmd, String label) {
		String task = st(pre) + st("echo \"[START] " + label + ": ${_inputFile}\"") + st("(") + st(cmd) + st(") &")
				+ "_pids+=($!)\n";
		return "\n_pids=()\n" + loop(list, task) + "for _p in \"${_pids[@]}\"; do wait $_p || hlp_failed \"" + label + "\"; done\n";
	}

	private static String loop(FilesVariable list, String body) {
		return "\nfor _i in \"${!" + list.getBashVarName() + "[@]}\"; do\nhlp_item \"" + list.$("$_i") + "\"\n" + st(body)
				+ "done\n";
	}

	/** Runs cmd, logging its start and recording a failure under label. */
	public static String command_withTrack(String trackedInput, String cmd, String label) {
		return "\necho \"[START] " + label + ": " + trackedInput + "\"\n{\n" + st(cmd) + "} || hlp_failed \"" + label + "\"\n";
	}

	/** command_withTrack in the background; ${idVarName} names the task in the log. The caller waits. */
	public static String command_background_withTrack(String trackedInput, String cmd, String idVarName, String label) {
		return "\necho \"[START] " + label + " ${" + idVarName + "}: " + trackedInput + "\"\n(\n" + st(cmd) + ") || echo \"[ERROR] "
				+ label + " ${" + idVarName + "} failed\" &\n";
	}
}
