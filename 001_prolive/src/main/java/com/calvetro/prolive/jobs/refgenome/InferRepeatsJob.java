/*
 * Describes a workflow job that runs RepeatModeler and RepeatMasker through perSVade on a
 * reference genome and yields a combined repeats table. It follows the same shape as the other
 * perSVade jobs: the constructor sets id, name, description, citation and link on jobDesc, and the
 * create* overrides register one reference input, one table output and a set of options.
 * generateCommand hands this job, its option string, OUTPUT_REPEATS_TABLE and the file name
 * combined_repeats.tab to PerSVadeHelper.command.
 */
package com.calvetro.prolive.jobs.refgenome;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class InferRepeatsJob extends ISWFJob {

	public static final String JOB_ID = "infer_repeats";
	public static final String JOB_NAME = "Infer Repeats";

	/**
	 * Same key value as in FindKnownSVsRegionsJob, and mapped to the same -r flag below.
	 */
	public static final String INPUT_REF = "INPUT_REF";

	/**
	 * Used as the output descriptor id and again in generateCommand, so both uses must stay in
	 * step.
	 */
	public static final String OUTPUT_REPEATS_TABLE = "OUTPUT_REPEATS_TABLE";

	public InferRepeatsJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Runs RepeatModeler to find repeat families in a genome and RepeatMasker to identify "
				+ "these families and others (from pre-built libraries) in the genome of interest.");
		jobDesc.addPublication(PerSVadeHelper.getCitation());
		jobDesc.addLink(PerSVadeHelper.getWikiLink());
	}

	@Override
	protected void createInputs() {
		// The only input of this job, required and typed File; the .fasta ending is stated in the
		// help text.
		VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableType.File,
				VariableRole.Input);
		ref.isRequired = true;
		ref.setVariableName("Reference Genome");
		ref.setHelpMsg("Reference genome. It has to end with .fasta.");
		ref.setCommandParamater("-r");
		jobDesc.addVariable(ref);
	}

	@Override
	protected void createOutputs() {
		// No command parameter is set; the file name combined_repeats.tab is supplied in
		// generateCommand instead.
		VariableDescriptor repeatsTable = VariableDescriptor.createDescriptorFor(OUTPUT_REPEATS_TABLE, VariableType.File,
				VariableRole.Output);
		repeatsTable.setVariableName("Repeats Table");
		repeatsTable.setHelpMsg(
				"Combined repeats table (combined_repeats.tab).");
		jobDesc.addVariable(repeatsTable);
	}

	@Override
	protected void createOptions() {
		// Every option uses the id "auto"; threads and minimum chromosome length are Int options
		// with a minimum of 1.0 and string defaults "16" and "100000".
		IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
		threads.setVariableName("Threads");
		threads.setHelpMsg("Number of threads. Default: 16");
		threads.setDefaultValue("16");
		threads.setCommandParamater("--threads");
		threads.setMinValue(1.0);
		jobDesc.addVariable(threads);

		IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableRole.Option);
		minChromLen.setVariableName("Min Chromosome Length");
		minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
		minChromLen.setDefaultValue("100000");
		minChromLen.setCommandParamater("--min_chromosome_len");
		minChromLen.setMinValue(1.0);
		jobDesc.addVariable(minChromLen);

		// Checked flag with no value; when set, --skip_repeat_modeller is meant to leave out the
		// RepeatModeler run.
		VariableDescriptor skipRepMod = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		skipRepMod.setVariableName("Skip RepeatModeler");
		skipRepMod.setHelpMsg("Skip RepeatModeler run.");
		skipRepMod.setCommandParamater("--skip_repeat_modeller");
		jobDesc.addVariable(skipRepMod);

		// No default is set, so the option may stay unset; per its help text perSVade then
		// computes the fraction itself.
		VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		fractionMem.setVariableName("Fraction of available memory");
		fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
		fractionMem.setCommandParamater("--fraction_available_mem");
		jobDesc.addVariable(fractionMem);

		// Defaults to 0.5; the 0.95 ceiling is stated in the help text.
		VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		fractionRAM.setVariableName("Fraction RAM to dedicate");
		fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
		fractionRAM.setDefaultValue("0.5");
		fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
		jobDesc.addVariable(fractionRAM);

		// Checked flag; per its help text the whole output directory is deleted and all steps are
		// run again.
		VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		replace.setVariableName("Replace");
		replace.setHelpMsg("Re-run all steps by deleting the output directory.");
		replace.setCommandParamater("--replace");
		jobDesc.addVariable(replace);

		VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		verbose.setVariableName("Verbose");
		verbose.setHelpMsg("Print a verbose log.");
		verbose.setCommandParamater("--verbose");
		jobDesc.addVariable(verbose);
	}

	/**
	 * Left empty because there is only one input.
	 */
	@Override
	protected void createRules() {
		// No inter-input rules
	}

	@Override
	protected void generateCommand(StringBuilder sb) {
		// The result of PerSVadeHelper.command is appended to sb, with the output id and expected
		// file name passed alongside the option string from getOptionParamatersStrAs$.
		sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_REPEATS_TABLE, "combined_repeats.tab"));
	}
}
