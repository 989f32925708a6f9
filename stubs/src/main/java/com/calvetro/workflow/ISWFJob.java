// Stand-in for the GPRO platform's ISWFJob: a job that declares its variables and writes its bash command.
package com.calvetro.workflow;

import java.util.List;
import java.util.Objects;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

public abstract class ISWFJob extends WorkflowJob {

	protected ISWFJob(String jobId, String jobName) {
		this(jobId, jobName, false);
	}

	/**
	 * Makes jobDesc, calls initJobDescriptor, createInputs, createOutputs, createOptions, makes the
	 * variables, then calls createRules. singleRun (a job run once on one file or folder) changes nothing here.
	 */
	protected ISWFJob(String jobId, String jobName, boolean singleRun) {
		super(jobId, jobName);
		initJobDescriptor();
		createInputs();
		createOutputs();
		createOptions();
		createVariables();
		createRules();
	}

	protected void initJobDescriptor() {
	}

	protected abstract void createInputs();

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createRules();

	/** Appends the job's bash commands; the script preamble defines the job's variables. */
	protected void generateCommand(StringBuilder builder) {
	}

	/** The text generateCommand writes. */
	public String buildCommand() {
		StringBuilder builder = new StringBuilder();
		generateCommand(builder);
		return builder.toString();
	}

	/**
	 * Sets the value of the variable of key (or of primary switch key); lists take comma-separated items.
	 * Applies the variable's rules, then calls notifyVarValueChanged.
	 */
	public void setValue(String key, String value) {
		JobVariable var = getVariable(key) != null ? getVariable(key) : getVariableByCMDSwitch(key);
		if (var == null)
			throw new IllegalArgumentException(getJobId() + " has no variable " + key);
		var.setValue(value);
		notifyVarValueChanged(var.getKey(), var.getValue());
	}

	/** Called after a value changed. */
	public boolean notifyVarValueChanged(String varKey, String value) {
		return true;
	}

	/** Clears the error messages, then flags each enabled, unmapped, required input or option left empty. */
	public boolean isValid() {
		boolean valid = true;
		for (JobVariable var : getVariables()) {
			VariableDescriptor d = var.getDescriptor();
			var.setExternalErrMsg(null);
			if (var.lacksValue() && (d.getRole() == VariableRole.Input || d.getRole() == VariableRole.Option)) {
				var.setExternalErrMsg("a value is required");
				valid = false;
			}
		}
		return valid;
	}

	/** keyB has as many items as keyA; else flags keyB. */
	protected boolean validateEqualNumberOfFiles(String keyA, String keyB) {
		JobVariable a = getVariable(keyA), b = getVariable(keyB);
		if (a.getValues().size() == b.getValues().size())
			return true;
		b.setExternalErrMsg("needs one item per item of " + a.getDescriptor().getVariableName());
		return false;
	}

	/** The value of key; "" when empty, "true"/"false" for Checked. */
	public String getValue(String key) {
		return getVariable(key).getValue();
	}

	/** Puts the base name of each file of filesKey into the list stringsKey. */
	protected void assginBaseName(String filesKey, String stringsKey) {
		getVariable(stringsKey).setValues(getVariable(filesKey).getValues().stream().map(FilenameUtils::getBasename).toList());
	}

	protected String st(String s) {
		return s + "\n";
	}

	protected String qt(String s) {
		return "\"" + s + "\"";
	}

	protected String $(String bashName) {
		return "${" + bashName + "}";
	}

	protected List<String> loadJobResource(String folder, String file) {
		return loadJobResource(folder, file, getClass().getClassLoader());
	}

	/** The switches of the enabled inputs and options of no sub-program, values as bash references. */
	protected String getOptionParamatersStrAs$() {
		return getOptionParamatersStrAs$(null);
	}

	/**
	 * The switches of the enabled inputs and options of sub-program subProgName, values as bash
	 * references; empty values left out; "" or text ending in a space.
	 */
	protected String getOptionParamatersStrAs$(String subProgName) {
		StringBuilder sb = new StringBuilder();
		for (JobVariable var : getVariables()) {
			VariableDescriptor d = var.getDescriptor();
			if ((d.getRole() == VariableRole.Input || d.getRole() == VariableRole.Option) && var.isEnabled()
					&& d.getCommandParamater() != null && Objects.equals(subProgName, d.getSubProgName()))
				sb.append(optionStr(var));
		}
		return sb.length() == 0 ? "" : " " + sb;
	}

	private static String optionStr(JobVariable var) {
		VariableDescriptor d = var.getDescriptor();
		String sw = d.getCommandParamater(), sep = d.getCommandParamaterSep();
		List<String> items = var.getValues();
		if (items.isEmpty())
			return "";
		if (d.getType() == VariableType.Checked)
			return items.get(0).equals("true") ? sw + " " : "";
		if (!var.isList())
			return sw + sep + var.$() + " ";
		String q = d.getCmdListMergerQuate().isEmpty() ? "" : "\\" + d.getCmdListMergerQuate();
		boolean repeat = d.getCmdListMergeStrategy() == CmdListMergeStrategy.Repeat;
		StringBuilder sb = new StringBuilder(repeat ? "" : sw + sep);
		for (int i = 0; i < items.size(); i++) {
			String item = q + var.$(String.valueOf(i)) + q;
			sb.append(repeat ? sw + sep + item + " " : (i == 0 ? "" : d.getCmdListMergerSep()) + item);
		}
		return repeat ? sb.toString() : sb + " ";
	}
}
