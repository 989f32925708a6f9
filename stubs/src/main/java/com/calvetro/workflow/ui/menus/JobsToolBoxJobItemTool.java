// Stand-in for the GPRO platform's JobsToolBoxJobItemTool: a toolbox entry naming the job class it runs.
package com.calvetro.workflow.ui.menus;

public class JobsToolBoxJobItemTool {

	private final String label;
	private final String jobClassName;

	public JobsToolBoxJobItemTool(String label, Class<?> jobClass) {
		this(label, jobClass.getName());
	}

	public JobsToolBoxJobItemTool(String label, String jobClassName) {
		this.label = label;
		this.jobClassName = jobClassName;
	}

	public String getLabel() {
		return label;
	}

	public String getJobClassName() {
		return jobClassName;
	}
}
