// Stand-in base of the GPRO platform's shared jobs: an input file (a mate, a reference), one output file, one program call.
package com.calvetro.shared.jobs;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public abstract class SharedJob extends ISWFJob {

	public static final String INPUT_FILE = "INPUT_FILE", INPUT_MATE = "INPUT_MATE", INPUT_REF = "INPUT_REF", OUTPUT_FILE = "OUTPUT_FILE";

	private final String outputSuffix;

	/** The output is <outputFolder>/<input's base name><outputSuffix>. */
	protected SharedJob(String jobId, String jobName, String outputSuffix) {
		super(jobId, jobName);
		this.outputSuffix = outputSuffix;
	}

	@Override
	protected void createInputs() {
		addFile(INPUT_FILE, "Input file", VariableRole.Input).isRequired = true;
	}

	@Override
	protected void createOutputs() {
		addFile(OUTPUT_FILE, "Output file", VariableRole.Output);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	protected VariableDescriptor addFile(String key, String name, VariableRole role) {
		VariableDescriptor d = VariableDescriptor.createDescriptorFor(key, VariableType.File, role);
		d.setVariableName(name);
		jobDesc.addVariable(d);
		return d;
	}

	/** An option rendered by getOptionParamatersStrAs$() as cmdSwitch, sep and its value. */
	protected void addOption(String cmdSwitch, String sep, String name, String defaultValue) {
		VariableDescriptor d = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		d.setVariableName(name);
		d.setCommandParamater(cmdSwitch);
		d.setCommandParamaterSep(sep);
		d.setDefaultValue(defaultValue);
		jobDesc.addVariable(d);
	}

	/** The bash reference to the value of key. */
	protected String in(String key) {
		return getVariable(key).$();
	}

	/** Reads for a mapper: single-end switch and file, or the two paired switches and files when a mate is given. */
	protected String reads(String single, String mate1, String mate2) {
		return "$([ -n \"" + in(INPUT_MATE) + "\" ] && echo \"" + mate1 + " " + in(INPUT_FILE) + " " + mate2 + " " + in(INPUT_MATE)
				+ "\" || echo \"" + single + " " + in(INPUT_FILE) + "\")";
	}

	/** The program call reading in(INPUT_FILE), writing out (a bash reference to the output file). */
	protected abstract String command(String out);

	@Override
	protected void generateCommand(StringBuilder builder) {
		builder.append(st(getVariable(OUTPUT_FILE).getBashVarName() + "=\"${outputFolder}/$(hlp_baseName " + in(INPUT_FILE) + ")" + outputSuffix + "\""));
		builder.append(st(command(qt(in(OUTPUT_FILE))) + " || hlp_failed " + getJobId()));
	}
}
