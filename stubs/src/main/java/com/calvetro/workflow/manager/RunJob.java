// Stand-in shell example of the GPRO platform: runs one job from the command line through the WorkflowManager.
package com.calvetro.workflow.manager;

import java.io.File;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.rap.e4.ClasspathBundles;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.IWorkflowManager.PipelineRun;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * Usage: RunJob <job id, job class name or pipeline name> <output folder> KEY=value ...
 * KEY is a variable key or a command switch; list values are comma-separated. For a pipeline, KEY=value goes to the
 * configuration of its starter and JOB_ID.KEY=value to that job of the pipeline.
 * Prints the script, the log and the outputs; exits non-zero when refused or when the script fails.
 */
public class RunJob {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: RunJob <job id, job class name or pipeline name> <output folder> KEY=value ...");
			System.exit(2);
		}
		IEclipseContext context = EclipseContextFactory.create();
		ClasspathBundles.addServiceComponents(context);
		IWorkflowManager manager = context.get(IWorkflowManager.class);
		WorkflowTemplate pipeline = manager.getWorkflowCatalog() == null ? null : manager.getWorkflowCatalog().findTemplate(args[0]);
		if (pipeline != null)
			System.exit(runPipeline(manager, pipeline, args));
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

	/** Runs pipeline with the values of args; prints each job's script and log, then the last job's outputs. */
	private static int runPipeline(IWorkflowManager manager, WorkflowTemplate pipeline, String[] args) throws Exception {
		IWorkflowConfiguration config = manager.getWorkflowCatalog().createConfiguration(pipeline);
		for (int i = 2; i < args.length; i++) {
			int dot = args[i].indexOf('.'), eq = args[i].indexOf('=');
			ISWFJob job = dot > 0 && dot < eq ? pipeline.getJob(args[i].substring(0, dot)) : null;
			if (job != null)
				setValue(job, args[i].substring(dot + 1));
			else if (config != null)
				config.setValue(args[i].substring(0, eq), args[i].substring(eq + 1));
			else
				setValue(pipeline.getStarter(), args[i]);
		}
		PipelineRun run = manager.runPipeline(pipeline, config, new File(args[1]));
		for (JobRun jobRun : run.runs)
			System.out.println(jobRun.script == null ? "refused: " + jobRun.refusal : "script: " + jobRun.script + "  log: " + jobRun.log);
		if (!run.ok()) {
			System.err.println("stopped: " + run.message);
			return 1;
		}
		ISWFJob last = pipeline.getJobs().get(pipeline.getJobs().size() - 1);
		for (var var : last.getVariables())
			if (run.runs.get(run.runs.size() - 1).outputs.containsKey(var.getKey()))
				System.out.println(var.getKey() + " = " + var.getValue());
		return 0;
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
