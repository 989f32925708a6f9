// Stand-in for the GPRO platform's JobDescriptor: a job's description, references and variable descriptors.
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

public class JobDescriptor {

	/** A command-line tool the job runs; it only describes the job. */
	public static class CLIToolInfo {
		public CLIToolInfo setId(String id) { return this; }
		public CLIToolInfo setName(String name) { return this; }
		public CLIToolInfo setBaseCLI(String baseCLI) { return this; }
		public CLIToolInfo setBaseCLISubtool(String subtool) { return this; }
	}

	private String desc = "";
	private final List<VariableDescriptor> variables = new ArrayList<>();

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
	/** The references, tool group, publications, links and tools only describe the job; nothing here reads them. */
	public void setRef(String ref) { }
	public void setToolGroup(String toolGroup) { }
	public void addPublication(Publication publication) { }
	public void addLink(JobLink link) { }
	public void addCLITool(CLIToolInfo tool) { }

	public String getDesc() { return desc; }
	/** The variable descriptors in the order added. */
	public List<VariableDescriptor> getVariables() { return variables; }
}
