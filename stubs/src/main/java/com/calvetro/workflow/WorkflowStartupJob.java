// Stand-in for the GPRO platform's WorkflowStartupJob: the first job of a pipeline, passing the user's inputs on as outputs.
package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

public class WorkflowStartupJob extends ISWFJob {

	protected WorkflowStartupJob(String jobId, String jobName) {
		super(jobId, jobName);
	}

	@Override
	protected void createInputs() {
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	/** The output variable outputKey takes the value of source when the job runs. */
	protected void addVariableMap(String outputKey, JobVariable source) {
		getVariable(outputKey).setMapping(source);
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		workflowStartupJobOnGenerateCommand(builder);
	}

	protected void workflowStartupJobOnGenerateCommand(StringBuilder builder) {
	}
}
