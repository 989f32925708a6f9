// Stand-in for the GPRO platform's IWorkflowManager: makes jobs, checks their values, writes and runs their scripts.
package com.calvetro.workflow.manager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.template.WorkflowTemplate;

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

	/** What a pipeline run gave: null or the message of the job it stopped at, and its jobs' runs in order. */
	class PipelineRun {
		public final String message;
		public final List<JobRun> runs;

		public PipelineRun(String message, List<JobRun> runs) {
			this.message = message;
			this.runs = runs;
		}

		public boolean ok() {
			return message == null;
		}
	}

	/** The jobs catalog from the context (null when made without one). */
	JobsCatalog getJobsCatalog();

	/** The pipelines catalog from the context (null when made without one). */
	WorkflowCatalog getWorkflowCatalog();

	/**
	 * Runs a pipeline in outputFolder: configuration (when given) fills the starter, then each job runs with its linked
	 * inputs, once per sample when a single-file input is fed by a list; stops at the first job refused or failed.
	 */
	PipelineRun runPipeline(WorkflowTemplate template, IWorkflowConfiguration configuration, File outputFolder) throws IOException, InterruptedException;

	/** A new job from its id or its class name. */
	ISWFJob createJob(String jobIdOrClassName);

	/** null when the job may run, else a message naming the first variable at fault. */
	String validate(ISWFJob job);

	/** Writes <outputFolder>/<JOB_ID>.sh: runtime preamble, the job's variables (a disabled one empty), its command, the outputs dump. */
	File writeScript(ISWFJob job, File outputFolder) throws IOException;

	/**
	 * Takes the values of mapped variables from their sources, validates, writes the script, runs it with
	 * bash (log <JOB_ID>.log beside it) and sets the job's output variables to what the script left in them.
	 */
	JobRun run(ISWFJob job, File outputFolder) throws IOException, InterruptedException;
}
