// Stand-in for the GPRO platform's IWorkflowManager: makes jobs, checks their values, writes and runs their scripts.
package com.calvetro.workflow.manager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.ISWFJob;

public interface IWorkflowManager {

	/** What a run gave: a refusal message, or the script, its log, bash's exit code and the outputs read back. */
	class JobRun {
		public final String refusal;
		public final File script, log;
		public final int exitCode;
		/** Output key -> items, in the job's order. */
		public final Map<String, List<String>> outputs;

		public JobRun(String refusal, File script, File log, int exitCode, Map<String, List<String>> outputs) {
			this.refusal = refusal;
			this.script = script;
			this.log = log;
			this.exitCode = exitCode;
			this.outputs = outputs;
		}

		/** Not refused and bash exited with 0. */
		public boolean ok() {
			return refusal == null && exitCode == 0;
		}
	}

	/** A new job from its id or its class name. */
	ISWFJob createJob(String jobIdOrClassName);

	/** null when the job may run, else a message naming the first variable at fault. */
	String validate(ISWFJob job);

	/** Writes <outputFolder>/<JOB_ID>.sh: runtime preamble, the job's variables, its command, the outputs dump. */
	File writeScript(ISWFJob job, File outputFolder) throws IOException;

	/**
	 * Takes the values of mapped variables from their sources, validates, writes the script, runs it with
	 * bash (log <JOB_ID>.log beside it) and sets the job's output variables to what the script left in them.
	 */
	JobRun run(ISWFJob job, File outputFolder) throws IOException, InterruptedException;
}
