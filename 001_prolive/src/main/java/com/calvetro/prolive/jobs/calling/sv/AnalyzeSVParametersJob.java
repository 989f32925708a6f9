/*
 * Declares the job that wraps perSVade's SV parameter analysis step. The constructor fills the
 * inherited jobDesc with a description, a citation and a link from PerSVadeHelper, and the
 * overridden create methods add input, output and option descriptors to it. It follows the same
 * pattern as CallSmallVariantsJob, with five required inputs, one output and seven options, all
 * created under the identifier "auto". generateCommand passes the job, its option string and one
 * output id with its file name to PerSVadeHelper.command, then appends the result to the builder.
 */
package com.calvetro.prolive.jobs.calling.sv;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class AnalyzeSVParametersJob extends ISWFJob {
    public static final String JOB_ID = "analyze_SV_parameters";
    public static final String JOB_NAME = "Analyze SV Parameters";

    /**
     * INPUT_REF and INPUT_REPEATS_FILE have the same values as the constants in
     * CallSmallVariantsJob. Their descriptors are built the same way, with -r and --repeats_file.
     */
    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_SV_PARAMETERS = "INPUT_SV_PARAMETERS";
    public static final String INPUT_OPT_PARAMS_OUTDIRS = "INPUT_OPT_PARAMS_OUTDIRS";
    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
    public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";

    public static final String OUTPUT_EVALUATION = "OUTPUT_EVALUATION";

    public AnalyzeSVParametersJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Analyzes how different SV calling parameters work on various SV simulations. Generates plots and a set of parameters that work well across all.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // -r (required) - Reference genome
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        // --SV_parameters (required) - File with parameter sets to test
        VariableDescriptor svParams = VariableDescriptor.createDescriptorFor(INPUT_SV_PARAMETERS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        // Both table inputs are File-typed. Their expected columns (parameterID and
        // parameters_json here, sampleID and optimize_parameters_outdir for the next) appear only
        // in the help text, not in any format setting.
        svParams.isRequired = true;
        svParams.setVariableName("SV Parameters File");
        svParams.setHelpMsg("Tab-separated file with columns: parameterID, parameters_json.");
        svParams.setCommandParamater("--SV_parameters");
        jobDesc.addVariable(svParams);

        // --optimize_parameters_outdirs (required) - Parameter optimization output directories per sample
        VariableDescriptor optOutdirs = VariableDescriptor.createDescriptorFor(INPUT_OPT_PARAMS_OUTDIRS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        optOutdirs.isRequired = true;
        optOutdirs.setVariableName("Optimize Parameters Outdirs");
        optOutdirs.setHelpMsg("Tab-separated file with columns: sampleID, optimize_parameters_outdir.");
        optOutdirs.setCommandParamater("--optimize_parameters_outdirs");
        jobDesc.addVariable(optOutdirs);

        // -mchr (required) - Mitochondrial chromosome
        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        // Taken as a plain String; nothing here checks it against the reference given with -r.
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);

        // --repeats_file (required) - Repeats file for mask
        VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        // As in CallSmallVariantsJob, this is a String with default "skip", so either a path or
        // that word may be given.
        repeatsFile.isRequired = true;
        repeatsFile.setVariableName("Repeats File");
        repeatsFile.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
        repeatsFile.setDefaultValue("skip");
        repeatsFile.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsFile);
    }

    /**
     * The single output has no command flag. Its id is paired with the fixed name
     * df_evaluation_unique_parameters.tab in generateCommand.
     */
    @Override
    protected void createOutputs() {
        // df_evaluation_unique_parameters.tab
        VariableDescriptor evaluation = VariableDescriptor.createDescriptorFor(OUTPUT_EVALUATION, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        evaluation.setVariableName("Parameter Evaluation");
        evaluation.setHelpMsg("Tab-separated file with evaluation of each unique parameter set (df_evaluation_unique_parameters.tab).");
        jobDesc.addVariable(evaluation);
    }

    @Override
    protected void createOptions() {
        // --threads
        IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // Threads and Gb_per_thread both take string defaults, "16" and "8", and declare a minimum
        // of 1. With those defaults, 16 threads at 8 Gb each comes to 128 Gb.
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1);
        jobDesc.addVariable(threads);

        // --Gb_per_thread
        IntVariableDescriptor gbPerThread = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // Gb_per_thread is the one option here that CallSmallVariantsJob lacks. That job's
        // freebayes, pooled-sequencing and CNV options are absent here.
        gbPerThread.setVariableName("Gb per Thread");
        gbPerThread.setHelpMsg("Gigabytes per thread for parallel running. Default: 8");
        gbPerThread.setDefaultValue("8");
        gbPerThread.setCommandParamater("--Gb_per_thread");
        gbPerThread.setMinValue(1);
        jobDesc.addVariable(gbPerThread);

        // --min_chromosome_len
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // Same default "100000" and minimum 1 as the matching option in CallSmallVariantsJob.
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1);
        jobDesc.addVariable(minChromLen);

        // Common optional global parameters
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        // The four global options from here on match those in CallSmallVariantsJob flag for flag.
        // This one has no default; its help text says perSVade computes the fraction when it is
        // not given.
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        fractionRAM.setVariableName("Fraction RAM to dedicate");
        fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        replace.setVariableName("Replace");
        replace.setHelpMsg("Re-run all steps by deleting the output directory.");
        replace.setCommandParamater("--replace");
        jobDesc.addVariable(replace);

        VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        verbose.setVariableName("Verbose");
        verbose.setHelpMsg("Print a verbose log.");
        verbose.setCommandParamater("--verbose");
        jobDesc.addVariable(verbose);
    }

    @Override
    protected void createRules() {
        // No specific rules needed for this job
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // Unlike the ploidy patterns in CallSmallVariantsJob, this file name has no wildcard. The
        // call passes a single id and name pair after the option string.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_EVALUATION, "df_evaluation_unique_parameters.tab"));
    }
}
