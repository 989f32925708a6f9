/*
 * Describes the workflow job for perSVade's parameter optimization, which simulates SVs in the
 * reference and reports the parameters that performed best. The constructor sets the job's name,
 * description, citation and link. createInputs, createOutputs and createOptions fill the inherited
 * jobDesc with descriptors, each input and option bound to its command-line flag. generateCommand
 * passes the job, its option string and two output-key/file-name pairs to PerSVadeHelper.command
 * and appends the result. The layout mirrors CallSVsJob, four input keys are shared with it, and
 * the .json it produces is the kind of file that job's SV calling parameters input accepts as a
 * path.
 */
package com.calvetro.prolive.jobs.calling.sv;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Runs parameter optimization for SV calling based on simulations of SVs in a reference genome, resembling the input sequencing dataset.
 * Outputs a .json file with optimized parameters and an accuracy report.
 *
 */
public class OptimizeParametersJob extends ISWFJob {
	
	/**
	 * Passed to the superclass constructor as this job's identifier and display name.
	 */
	public static final String JOB_ID = "optimize_parameters";
	public static final String JOB_NAME = "Optimize Parameters";
	
	/**
	 * The first four keys hold the same strings as in CallSVsJob; the two simulation keys exist
	 * only in this job.
	 */
	public static final String INPUT_REF = "INPUT_REF";
	public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
	public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
	public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";
	public static final String INPUT_REGIONS_SV_SIM = "INPUT_REGIONS_SV_SIM";
	public static final String INPUT_SIM_PLOIDIES = "INPUT_SIM_PLOIDIES";
	
	/**
	 * Both output keys reappear in generateCommand, where each is paired with a fixed file name,
	 * so any rename has to change both places.
	 */
	public static final String OUTPUT_OPT_PARAMS = "OUTPUT_OPT_PARAMS";
	public static final String OUTPUT_ACCURACY = "OUTPUT_ACCURACY";

	public OptimizeParametersJob()
	{
		// jobDesc is inherited from ISWFJob and is only used after the superclass constructor has
		// run.
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Runs parameter optimization for SV calling based on simulations of SVs in a reference genome, resembling the input sequencing dataset. Outputs a .json file with optimized parameters and an accuracy report.");
		jobDesc.addPublication(PerSVadeHelper.getCitation());
		jobDesc.addLink(PerSVadeHelper.getWikiLink());
	}

	/**
	 * Registers six inputs, all marked required; the first four match CallSVsJob's, apart from the
	 * SV calling parameters input that job also has.
	 */
	@Override
	protected void createInputs()
	{
    	// -r
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableType.File, VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);
	        
        // -sbam
        VariableDescriptor sortedBam = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM, VariableType.File, VariableRole.Input);
        sortedBam.isRequired = true;
        sortedBam.setVariableName("Sorted BAM");
        sortedBam.setHelpMsg("Sorted BAM file from alignment.");
        sortedBam.setCommandParamater("-sbam");
        sortedBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBam);
        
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

        // --regions_SVsimulations REGIONS_SVSIMULATIONS
        VariableDescriptor regionsSvSim = VariableDescriptor.createDescriptorFor(INPUT_REGIONS_SV_SIM, VariableType.String, VariableRole.Input);
        regionsSvSim.isRequired = true;
        regionsSvSim.setVariableName("SV Simulation Regions");
        regionsSvSim.setHelpMsg("A .bedpe file with regions for SV simulation, or 'random' to use random regions.");
        regionsSvSim.setDefaultValue("random");
        regionsSvSim.setCommandParamater("--regions_SVsimulations");
        jobDesc.addVariable(regionsSvSim);

        // --simulation_ploidies SIMULATION_PLOIDIES
        VariableDescriptor simPloidies = VariableDescriptor.createDescriptorFor(INPUT_SIM_PLOIDIES, VariableType.String, VariableRole.Input);
        // Required with no preset value, unlike the repeats and regions inputs, so a ploidy list
        // must always be given; for example '1,2' asks for simulations at both ploidy 1 and ploidy
        // 2.
        simPloidies.isRequired = true;
        simPloidies.setVariableName("Simulation Ploidies");
        simPloidies.setHelpMsg("Comma-separated ploidies to simulate (e.g., '1', '2', '1,2').");
        simPloidies.setCommandParamater("--simulation_ploidies");
        jobDesc.addVariable(simPloidies);
    }

	/**
	 * No command parameter is set on either output; their file names come from generateCommand.
	 */
	@Override
	protected void createOutputs()
	{
    	// outdir/optimized_parameters.json
        VariableDescriptor optParams = VariableDescriptor.createDescriptorFor(OUTPUT_OPT_PARAMS, VariableType.File, VariableRole.Output);
        optParams.setVariableName("Optimized Parameters");
        optParams.setHelpMsg("JSON file with optimized SV calling parameters (optimized_parameters.json).");
        jobDesc.addVariable(optParams);

        // outdir/optimized_parameters_accuracy.tab
        VariableDescriptor accuracy = VariableDescriptor.createDescriptorFor(OUTPUT_ACCURACY, VariableType.File, VariableRole.Output);
        accuracy.setVariableName("Accuracy Report");
        accuracy.setHelpMsg("Tab-separated file with parameter accuracy on simulations (optimized_parameters_accuracy.tab).");
        jobDesc.addVariable(accuracy);
    }

	/**
	 * As in CallSVsJob, every option uses "auto" as its identifier, so none is looked up by key in
	 * this class; each is bound only by its flag.
	 */
	@Override
	protected void createOptions()
	{
    	// --threads THREADS
		IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
		threads.setVariableName("Threads");
		threads.setHelpMsg("Number of threads. Default: 16");
		// The default in the help text is kept separately from setDefaultValue; both say 16 and
		// must be changed together.
		threads.setDefaultValue("16");
		threads.setCommandParamater("--threads");
		threads.setMinValue(1);
		jobDesc.addVariable(threads);
		
		// --simulation_chromosomes SIMULATION_CHROMOSOMES
		VariableDescriptor simChrs = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		simChrs.setVariableName("Simulation Chromosomes");
		simChrs.setHelpMsg("Comma-separated chromosome names for simulations. Default: all chromosomes.");
		simChrs.setCommandParamater("--simulation_chromosomes");
		jobDesc.addVariable(simChrs);
		
		// --nvars NVARS
		IntVariableDescriptor nvars = VariableDescriptor.Int("auto", VariableRole.Option);
		nvars.setVariableName("Number of Variants");
		nvars.setHelpMsg("Number of variants to simulate per SV type. Default: 50");
		nvars.setDefaultValue("50");
		nvars.setCommandParamater("--nvars");
		nvars.setMinValue(1);
		jobDesc.addVariable(nvars);
		
		// --nsimulations NSIMULATIONS
		IntVariableDescriptor nsims = VariableDescriptor.Int("auto", VariableRole.Option);
		nsims.setVariableName("Number of Simulations");
		nsims.setHelpMsg("Number of replicate simulations. Default: 2");
		nsims.setDefaultValue("2");
		nsims.setCommandParamater("--nsimulations");
		nsims.setMinValue(1);
		jobDesc.addVariable(nsims);
		
	    // --range_filtering_benchmark RANGE_FILTERING_BENCHMARK theoretically_meaningful
		VariableDescriptor rangeFilt = VariableDescriptor.createDescriptorFor("auto",  VariableType.String, VariableRole.Option);
		rangeFilt.setVariableName("Range Filtering Benchmark");
		rangeFilt.setHelpMsg("Parameter range to test. Default: 'theoretically_meaningful'");
		rangeFilt.setDefaultValue("theoretically_meaningful");
		rangeFilt.setCommandParamater("--range_filtering_benchmark");
		jobDesc.addVariable(rangeFilt);
		
		// --aligner {bwa_mem,hisat2,hisat2_no_spliced,segemehl,bowtie2,bowtie2_local}
		SelectionListVariableDescriptor aligner = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		aligner.setVariableName("Aligner");
		aligner.setHelpMsg("The aligner algorithm for the short reads. Default: bwa_mem");
		aligner.addOptionValue("bwa_mem");
		aligner.addOptionValue("hisat2");
		aligner.addOptionValue("hisat2_no_spliced");
		aligner.addOptionValue("segemehl");
		aligner.addOptionValue("bowtie2");
		aligner.addOptionValue("bowtie2_local");
		aligner.setCommandParamater("--aligner");
		jobDesc.addVariable(aligner);
		
		// --keep_simulation_files
		VariableDescriptor keepSim = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		keepSim.setVariableName("Keep Simulation Files");
		keepSim.setHelpMsg("Keep simulation files.");
		keepSim.setCommandParamater("--keep_simulation_files");
		jobDesc.addVariable(keepSim);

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
		
		// --tmpdir TMPDIR
        VariableDescriptor tmpdir = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
        tmpdir.setVariableName("Temp Directory");
        tmpdir.setHelpMsg("A full path to a directory where to write intermediate files.");
        tmpdir.setCommandParamater("--tmpdir");
        jobDesc.addVariable(tmpdir);
        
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
	 * Left empty, so no rules are added between this job's variables.
	 */
	@Override
	protected void createRules()
	{	
	}

	@Override
	protected void generateCommand(StringBuilder cmd)
	{
		// After the option string, the arguments come in pairs of output key and file name:
		// OUTPUT_OPT_PARAMS with optimized_parameters.json, and OUTPUT_ACCURACY with
		// optimized_parameters_accuracy.tab. The helper's returned string is appended to cmd
		// unchanged.
		cmd.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_OPT_PARAMS, "optimized_parameters.json", OUTPUT_ACCURACY, "optimized_parameters_accuracy.tab"));
	}
}
