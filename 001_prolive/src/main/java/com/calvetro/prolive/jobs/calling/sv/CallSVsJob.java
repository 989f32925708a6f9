/*
 * Describes the workflow job that runs perSVade's SV-calling step. The constructor names the job
 * and attaches its description, citation and link. The three create methods then fill the
 * inherited jobDesc with descriptors for required inputs, produced outputs and tunable options,
 * each input and option tied to its command-line flag through setCommandParamater. generateCommand
 * hands the job itself, its option string and two output-key/file-name pairs to
 * PerSVadeHelper.command, and appends whatever string comes back. No rules are added, so input
 * constraints come only from descriptor settings such as required flags, an accepted format and
 * minimum values.
 */
package com.calvetro.prolive.jobs.calling.sv;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Calls structural variants from a sorted bam with gridss and clove, generating one file for each type of SV.
 *
 */
public class CallSVsJob extends ISWFJob {
	
	/**
	 * JOB_ID and JOB_NAME are handed to the superclass constructor as the job's identifier and
	 * display name.
	 */
	public static final String JOB_ID = "call_SVs";
	public static final String JOB_NAME = "Call SVs";
	
	/**
	 * Each input key holds its own name as its value. INPUT_REF, INPUT_SORTED_BAM, INPUT_MITO_CHR
	 * and INPUT_REPEATS_FILE carry the same strings as the matching constants in
	 * OptimizeParametersJob, so both jobs use identical keys for these inputs.
	 */
	public static final String INPUT_REF = "INPUT_REF";
	public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
	public static final String INPUT_SV_PARAMS = "INPUT_SV_PARAMS";
	public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
	public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";
	
	/**
	 * Both output keys are also passed to PerSVadeHelper.command in generateCommand, so renaming
	 * either means changing the descriptor in createOutputs and that call together.
	 */
	public static final String OUTPUT_SV_BEDPE = "OUTPUT_SV_BEDPE";
	public static final String OUTPUT_DIR = "OUTPUT_DIR";

	public CallSVsJob()
	{
		// jobDesc is not declared in this class, so it comes from ISWFJob and is only touched
		// after the superclass constructor has run.
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Calls structural variants from a sorted bam with gridss and clove, generating one file for each type of SV.");
		jobDesc.addPublication(PerSVadeHelper.getCitation());
		jobDesc.addLink(PerSVadeHelper.getWikiLink());
	}

	/**
	 * Registers five inputs, all marked required, each keyed by its constant and bound to the flag
	 * named in the comment above it.
	 */
	@Override
	protected void createInputs() 
	{
    	// -r
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableType.File, VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        // The .fasta rule exists only in the help text; unlike the BAM input, no accepted file
        // format is registered for the reference.
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);
	        
        // -sbam
        VariableDescriptor sortedBam = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM, VariableType.File, VariableRole.Input);
        sortedBam.isRequired = true;
        sortedBam.setVariableName("Sorted BAM");
        sortedBam.setHelpMsg("Sorted BAM file from alignment.");
        sortedBam.setCommandParamater("-sbam");
        // BAM is the only accepted format registered for this input.
        sortedBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBam);
        
        // --SVcalling_parameters SV_CALLING_PARAMS
        VariableDescriptor svParams = VariableDescriptor.createDescriptorFor(INPUT_SV_PARAMS, VariableType.String, VariableRole.Input);
        svParams.isRequired = true;
        svParams.setVariableName("SV Calling Parameters");
        svParams.setHelpMsg("SV calling parameters. Provide 'default' or a path to a .json file with optimized parameters.");
        svParams.setDefaultValue("default");
        svParams.setCommandParamater("--SVcalling_parameters");
        jobDesc.addVariable(svParams);
        
        // -mchr
        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR, VariableType.String, VariableRole.Input);
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);
        
        // --repeats_file REPEATS_FILE
        VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE, VariableType.String, VariableRole.Input);
        repeatsFile.isRequired = true;
        repeatsFile.setVariableName("Repeats File");
        repeatsFile.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
        repeatsFile.setDefaultValue("skip");
        repeatsFile.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsFile);
    }

	/**
	 * Output descriptors set no command parameter; their file names are supplied in
	 * generateCommand instead.
	 */
	@Override
	protected void createOutputs()
	{
		// outdir/gridss_output.filt.bedpe
		VariableDescriptor svBedpe = VariableDescriptor.createDescriptorFor(OUTPUT_SV_BEDPE, VariableType.File, VariableRole.Output);
		svBedpe.setVariableName("SV Calls BEDPE");
		svBedpe.setHelpMsg("Filtered structural variant calls in BEDPE format (gridss_output.filt.bedpe).");
		jobDesc.addVariable(svBedpe);

		// outdir, for integrate_SV_CNV_calls' --outdir_callSVs
		VariableDescriptor outdir = VariableDescriptor.createDescriptorFor(OUTPUT_DIR, VariableType.Folder, VariableRole.Output);
		outdir.setVariableName("Call SVs Output Dir");
		outdir.setHelpMsg("The output directory of call_SVs.");
		jobDesc.addVariable(outdir);
	}

	/**
	 * Every option is created with the identifier "auto" rather than a named constant, so no
	 * option is referred to by key anywhere else in this class.
	 */
	@Override
	protected void createOptions()
	{
		// --threads THREADS
		IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
		threads.setVariableName("Threads");
		// The default quoted in the help text is written separately from setDefaultValue, so the
		// two must be changed together; here both say 16.
		threads.setHelpMsg("Number of threads. Default: 16");
		threads.setDefaultValue("16");
		threads.setCommandParamater("--threads");
		// Sets a minimum of 1 and no maximum, so any positive thread count is within range.
		threads.setMinValue(1);
		jobDesc.addVariable(threads);
		
		// --previous_gridss_output
		VariableDescriptor prevGridss = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
		prevGridss.setVariableName("Previous GRIDSS Output");
		prevGridss.setHelpMsg("Previous GRIDSS VCF output to reuse. If provided, skips re-running GRIDSS.");
		prevGridss.setCommandParamater("--previous_gridss_output");
		jobDesc.addVariable(prevGridss);
		
		// --min_chromosome_len MIN_CHROMOSOME_LEN
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1);
        jobDesc.addVariable(minChromLen);
		
		// --fraction_available_mem FRACTION_AVAILABLE_MEM
		VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		fractionMem.setVariableName("Fraction of available memory");
		fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
		fractionMem.setCommandParamater("--fraction_available_mem");
		jobDesc.addVariable(fractionMem);
		
		// --fractionRAM_to_dedicate FRACTIONRAM_TO_DEDICATE 0.5
		VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		fractionRAM.setVariableName("Fraction RAM to dedicate");
		fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
		fractionRAM.setDefaultValue("0.5");
		fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
		jobDesc.addVariable(fractionRAM);
		
		// --replace
		VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		replace.setVariableName("Replace");
		replace.setHelpMsg("Re-run all steps by deleting the output directory.");
		replace.setCommandParamater("--replace");
		jobDesc.addVariable(replace);
		
		// --verbose
		VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		verbose.setVariableName("Verbose");
		verbose.setHelpMsg("Print a verbose log.");
		verbose.setCommandParamater("--verbose");
		jobDesc.addVariable(verbose);
	}

	/**
	 * Left empty, so this job adds no rules linking its variables.
	 */
	@Override
	protected void createRules()
	{		
	}

	@Override
	protected void generateCommand(StringBuilder cmd)
	{
		// After the option string, the arguments come in pairs of output key and file name:
		// OUTPUT_SV_BEDPE with gridss_output.filt.bedpe, and OUTPUT_DIR with an empty name.
		cmd.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_SV_BEDPE, "gridss_output.filt.bedpe", OUTPUT_DIR, ""));
	}
}
