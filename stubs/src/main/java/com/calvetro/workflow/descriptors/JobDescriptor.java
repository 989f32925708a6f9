// Stand-in for the GPRO platform's JobDescriptor: a job's description, references and variable descriptors.
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

public class JobDescriptor {

	/** A command-line tool the job runs. */
	public static class CLIToolInfo {
		public String id, name, baseCLI, baseCLISubtool;

		public CLIToolInfo setId(String id) { this.id = id; return this; }
		public CLIToolInfo setName(String name) { this.name = name; return this; }
		public CLIToolInfo setBaseCLI(String baseCLI) { this.baseCLI = baseCLI; return this; }
		public CLIToolInfo setBaseCLISubtool(String subtool) { this.baseCLISubtool = subtool; return this; }
	}

	private final String jobId, jobName;
	private String desc = "", ref = "", toolGroup;
	private final List<VariableDescriptor> variables = new ArrayList<>();
	private final List<Publication> publications = new ArrayList<>();
	private final List<JobLink> links = new ArrayList<>();
	private final List<CLIToolInfo> cliTools = new ArrayList<>();

	public JobDescriptor(String jobId, String jobName) {
		this.jobId = jobId;
		this.jobName = jobName;
	}

	/** Adds a variable; the key "auto" becomes "auto_<n>", unique in the job. */
	public void addVariable(VariableDescriptor var) {
		if ("auto".equals(var.key))
			var.key = "auto_" + variables.size();
		variables.add(var);
	}

	/** The most recently added variable whose primary switch is cmdSwitch, or null. */
	public VariableDescriptor getVariableDescByCMDSwitch(String cmdSwitch) {
		for (int i = variables.size() - 1; i >= 0; i--)
			if (cmdSwitch.equals(variables.get(i).getCommandParamater()))
				return variables.get(i);
		return null;
	}

	public void setDesc(String desc) { this.desc = desc; }
	public void setRef(String ref) { this.ref = ref; }
	public void setToolGroup(String toolGroup) { this.toolGroup = toolGroup; }
	public void addPublication(Publication publication) { publications.add(publication); }
	public void addLink(JobLink link) { links.add(link); }
	public void addCLITool(CLIToolInfo tool) { cliTools.add(tool); }

	public String getJobId() { return jobId; }
	public String getJobName() { return jobName; }
	public String getDesc() { return desc; }
	public String getRef() { return ref; }
	public String getToolGroup() { return toolGroup; }
	/** The variable descriptors in the order added. */
	public List<VariableDescriptor> getVariables() { return variables; }
	public List<Publication> getPublications() { return publications; }
	public List<JobLink> getLinks() { return links; }
	public List<CLIToolInfo> getCLITools() { return cliTools; }
}
