/*
 * Describes a workflow job that gathers structural variants called by perSVade across several
 * short-read samples into one BEDPE file. The constructor passes the job id and name to ISWFJob
 * and fills the shared jobDesc with a description, citation and link. The create* overrides
 * register input, output and option descriptors on that same jobDesc, and each input and option
 * carries the command-line flag it maps to. generateCommand appends the command built by
 * PerSVadeHelper, naming OUTPUT_BEDPE and the file knownSVs_breakpoints.bedpe.
 */
package com.calvetro.prolive.jobs.refgenome;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class FindKnownSVsRegionsJob extends ISWFJob {

	/**
	 * Both values go only to the superclass constructor; the input and output keys below are the
	 * ids under which descriptors are registered in jobDesc.
	 */
	public static final String JOB_ID = "find_knownSVs_regions";
	public static final String JOB_NAME = "Find Known SVs Regions";

	/**
	 * INPUT_REF has the same string value as the key in InferRepeatsJob, so both jobs register
	 * their reference input under an identical id.
	 */
	public static final String INPUT_REF = "INPUT_REF";
	public static final String INPUT_SV_PARAMS = "INPUT_SV_PARAMS";
	public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
	public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";
	public static final String INPUT_SHORT_READS_TABLE = "INPUT_SHORT_READS_TABLE";

	/**
	 * Used twice: as the id of the output descriptor and as the output argument of
	 * PerSVadeHelper.command, so renaming it changes both together.
	 */
	public static final String OUTPUT_BEDPE = "OUTPUT_BEDPE";

	public FindKnownSVsRegionsJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Finds regions with perSVade-inferred SVs. Takes short-read datasets and runs "
				+ "trim_reads_and_QC, align_reads and call_SVs on each. "
				+ "Combines called SVs into a single .bedpe file for SV simulation.");
		jobDesc.addPublication(PerSVadeHelper.getCitation());
		jobDesc.addLink(PerSVadeHelper.getWikiLink());
	}

	@Override
	protected void createInputs() {
		// Required File input passed with -r; the .fasta requirement appears only in the help
		// text.
		VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableType.File,
				VariableRole.Input);
		ref.isRequired = true;
		ref.setVariableName("Reference Genome");
		ref.setHelpMsg("Reference genome. It has to end with .fasta.");
		ref.setCommandParamater("-r");
		jobDesc.addVariable(ref);

		// Typed String rather than File because the value is either the keyword 'default' or a
		// path to a .json file. The default 'default' means the required field starts filled.
		VariableDescriptor svParams = VariableDescriptor.createDescriptorFor(INPUT_SV_PARAMS, VariableType.String,
				VariableRole.Input);
		svParams.isRequired = true;
		svParams.setVariableName("SV Calling Parameters");
		svParams.setHelpMsg(
				"SV calling parameters. Provide 'default' or a path to a .json file with optimized parameters.");
		svParams.setDefaultValue("default");
		svParams.setCommandParamater("--SVcalling_parameters");
		jobDesc.addVariable(svParams);

		VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR, VariableType.String,
				VariableRole.Input);
		mitoChr.isRequired = true;
		mitoChr.setVariableName("Mitochondrial Chromosome");
		mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
		mitoChr.setCommandParamater("-mchr");
		jobDesc.addVariable(mitoChr);

		// Also typed String so it can hold either a path or the keyword 'skip', which is the
		// default and is passed to --repeats_file like any path.
		VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE, VariableType.String,
				VariableRole.Input);
		repeatsFile.isRequired = true;
		repeatsFile.setVariableName("Repeats File");
		repeatsFile.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
		repeatsFile.setDefaultValue("skip");
		repeatsFile.setCommandParamater("--repeats_file");
		jobDesc.addVariable(repeatsFile);

		// Required File input, a tab-separated table with columns sampleID, short_reads1 and
		// short_reads2, passed with --close_shortReads_table.
		VariableDescriptor shortReadsTable = VariableDescriptor.createDescriptorFor(INPUT_SHORT_READS_TABLE,
				VariableType.File, VariableRole.Input);
		shortReadsTable.isRequired = true;
		shortReadsTable.setVariableName("Short Reads Table");
		shortReadsTable.setHelpMsg(
				"Tab-separated table with columns: sampleID, short_reads1, short_reads2.");
		shortReadsTable.setCommandParamater("--close_shortReads_table");
		jobDesc.addVariable(shortReadsTable);
	}

	@Override
	protected void createOutputs() {
		// Unlike every input above, the output sets no command parameter; its file name,
		// knownSVs_breakpoints.bedpe, is supplied in generateCommand instead.
		VariableDescriptor bedpe = VariableDescriptor.createDescriptorFor(OUTPUT_BEDPE, VariableType.File,
				VariableRole.Output);
		bedpe.setVariableName("Known SVs BEDPE");
		bedpe.setHelpMsg("BEDPE file combining SVs from all input samples (knownSVs_breakpoints.bedpe).");
		jobDesc.addVariable(bedpe);
	}

	@Override
	protected void createOptions() {
		// Option ids are the literal "auto" rather than a named constant; each option is told
		// apart by its display name and flag. Both Int options here have a minimum of 1.0, so zero
		// or negative thread counts and lengths fall below the allowed range.
		IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
		threads.setVariableName("Threads");
		threads.setHelpMsg("Number of threads. Default: 16");
		threads.setDefaultValue("16");
		threads.setCommandParamater("--threads");
		threads.setMinValue(1.0);
		jobDesc.addVariable(threads);

		IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableRole.Option);
		minChromLen.setVariableName("Min Chromosome Length");
		minChromLen.setHelpMsg(
				"The minimum length to consider chromosomes for calculating the window length. Default: 100000");
		minChromLen.setDefaultValue("100000");
		minChromLen.setCommandParamater("--min_chromosome_len");
		minChromLen.setMinValue(1.0);
		jobDesc.addVariable(minChromLen);

		// Checked options set no default and carry only a flag with no value.
		VariableDescriptor skipMarkDup = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		skipMarkDup.setVariableName("Skip Marking Duplicates");
		skipMarkDup.setHelpMsg("Don't mark the duplicate reads in the .bam file.");
		skipMarkDup.setCommandParamater("--skip_marking_duplicates");
		jobDesc.addVariable(skipMarkDup);

		// No default is set, so the option may stay unset; its help text says perSVade then works
		// the fraction out itself.
		VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		fractionMem.setVariableName("Fraction of available memory");
		fractionMem.setHelpMsg(
				"Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
		fractionMem.setCommandParamater("--fraction_available_mem");
		jobDesc.addVariable(fractionMem);

		// Defaults to 0.5; the 0.95 ceiling is stated in the help text.
		VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		fractionRAM.setVariableName("Fraction RAM to dedicate");
		fractionRAM.setHelpMsg(
				"Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
		fractionRAM.setDefaultValue("0.5");
		fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
		jobDesc.addVariable(fractionRAM);

		VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		replace.setVariableName("Replace");
		replace.setHelpMsg("Re-run all steps by deleting the output directory.");
		replace.setCommandParamater("--replace");
		jobDesc.addVariable(replace);

		VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		verbose.setVariableName("Verbose");
		verbose.setHelpMsg("Print a verbose log.");
		verbose.setCommandParamater("--verbose");
		jobDesc.addVariable(verbose);
	}

	/**
	 * Left empty because no input depends on another.
	 */
	@Override
	protected void createRules() {
		// No inter-input rules
	}

	@Override
	protected void generateCommand(StringBuilder sb) {
		// The whole command comes from PerSVadeHelper.command, which gets this job, the option
		// string from getOptionParamatersStrAs$, the output id and the expected file name, and the
		// result is appended to sb.
		sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_BEDPE, "knownSVs_breakpoints.bedpe"));
	}
}
