// Stand-in shell example of the GPRO platform: runs one job from the command line through the WorkflowManager.
package com.calvetro.workflow.manager;

import java.io.File;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/**
 * Usage: RunJob <job id or job class name> <output folder> KEY=value ...
 * KEY is a variable key or a command switch; list values are comma-separated.
 * Prints the script, the log and the outputs; exits non-zero when refused or when the script fails.
 */
public class RunJob {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: RunJob <job id or job class name> <output folder> KEY=value ...");
			System.exit(2);
		}
		IWorkflowManager manager = new WorkflowManager();
		JobRun run;
		try {
			ISWFJob job = manager.createJob(args[0]);
			for (int i = 2; i < args.length; i++)
				setValue(job, args[i]);
			run = manager.run(job, new File(args[1]));
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
			return;
		}
		if (run.refusal != null) {
			System.err.println("refused: " + run.refusal);
			System.exit(1);
		}
		System.out.println("script: " + run.script);
		System.out.println("log:    " + run.log);
		for (var e : run.outputs.entrySet())
			System.out.println(e.getKey() + " = " + String.join(", ", e.getValue()));
		System.out.println("exit code: " + run.exitCode);
		System.exit(run.exitCode);
	}

	/** KEY=value, where KEY (a key or a switch, which may hold "=") ends at the first "=" that makes it known. */
	private static void setValue(ISWFJob job, String arg) {
		for (int eq = arg.indexOf('='); eq > 0; eq = arg.indexOf('=', eq + 1)) {
			String key = arg.substring(0, eq);
			if (job.getVariable(key) != null || job.getVariableByCMDSwitch(key) != null) {
				job.setValue(key, arg.substring(eq + 1));
				return;
			}
		}
		throw new IllegalArgumentException(job.getJobId() + " has no variable for " + arg);
	}
}
