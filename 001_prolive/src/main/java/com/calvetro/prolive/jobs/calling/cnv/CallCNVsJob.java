/*
 * Describes one perSVade call_CNVs run on a single sorted BAM, computing coverage per window and
 * merging CNV calls into a consensus table. Every input is a single value with its own perSVade
 * switch, and the options add further flags, several with defaults. Unlike the batch jobs,
 * generateCommand builds nothing itself. It hands this job, its option string and the two output
 * keys to PerSVadeHelper.command, naming final_CNVcalling.tab for the CNV call output.
 */
package com.calvetro.prolive.jobs.calling.cnv;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class CallCNVsJob extends ISWFJob {

    public static final String JOB_ID = "call_CNVs";
    public static final String JOB_NAME = "Call CNVs";

    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
    public static final String INPUT_CNV_ALGS = "INPUT_CNV_ALGS";
    public static final String INPUT_PLOIDY = "INPUT_PLOIDY";
    public static final String INPUT_WINDOW_SIZE = "INPUT_WINDOW_SIZE";

    public static final String OUTPUT_CNV_CALLS = "OUTPUT_CNV_CALLS";
    public static final String OUTPUT_DIR = "OUTPUT_DIR";

    public CallCNVsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Calls copy-number variants based on read depth. Calculates coverage per window, corrects by GC content, mappability and distance to telomere. Runs HMMcopy, CONY and/or AneuFinder and merges into a consensus set.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Inputs here are single values (File, String, Int) rather than the Files lists of the
        // per-sample jobs.
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        VariableDescriptor sortedBam = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        sortedBam.isRequired = true;
        sortedBam.setVariableName("Sorted BAM");
        sortedBam.setHelpMsg("Sorted BAM file from alignment.");
        sortedBam.setCommandParamater("-sbam");
        sortedBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBam);

        // A String, not a file: the chromosome name as it appears in the reference, passed after
        // -mchr.
        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);

        // Required but defaulted to all three algorithms. A subset such as HMMcopy,CONY runs fewer
        // of them.
        VariableDescriptor cnvAlgs = VariableDescriptor.createDescriptorFor(INPUT_CNV_ALGS, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        cnvAlgs.isRequired = true;
        cnvAlgs.setVariableName("CNV Calling Algorithms");
        cnvAlgs.setHelpMsg("Comma-separated CNV calling algorithms to use (e.g., 'HMMcopy,CONY,AneuFinder').");
        cnvAlgs.setDefaultValue("HMMcopy,CONY,AneuFinder");
        cnvAlgs.setCommandParamater("--cnv_calling_algs");
        jobDesc.addVariable(cnvAlgs);

        // Bounded to the range 1 to 2 by setMinValue and setMaxValue, so a value such as 3 falls
        // outside what the descriptor allows.
        IntVariableDescriptor ploidy = VariableDescriptor.Int(INPUT_PLOIDY, VariableDescriptor.VariableRole.Input);
        ploidy.isRequired = true;
        ploidy.setVariableName("Ploidy");
        ploidy.setHelpMsg("Ploidy of the organism (1 or 2).");
        ploidy.setCommandParamater("-p");
        ploidy.setMinValue(1);
        ploidy.setMaxValue(2);
        jobDesc.addVariable(ploidy);

        // Only a lower bound of 1 and no default, so the user must supply a window size of at
        // least 1.
        IntVariableDescriptor windowSize = VariableDescriptor.Int(INPUT_WINDOW_SIZE, VariableDescriptor.VariableRole.Input);
        windowSize.isRequired = true;
        windowSize.setVariableName("Window Size");
        windowSize.setHelpMsg("Window size for CNV calling.");
        windowSize.setCommandParamater("--window_size_CNVcalling");
        windowSize.setMinValue(1);
        jobDesc.addVariable(windowSize);
    }

    @Override
    protected void createOutputs() {
        // the consensus set of the CNV calling algorithms
        VariableDescriptor cnvCalls = VariableDescriptor.createDescriptorFor(OUTPUT_CNV_CALLS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        cnvCalls.setVariableName("CNV Calls");
        cnvCalls.setHelpMsg("Consensus CNV calls of the chosen algorithms (final_CNVcalling.tab).");
        jobDesc.addVariable(cnvCalls);

        // outdir, for integrate_SV_CNV_calls' --outdir_callCNVs
        VariableDescriptor outdir = VariableDescriptor.createDescriptorFor(OUTPUT_DIR, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Output);
        outdir.setVariableName("Call CNVs Output Dir");
        outdir.setHelpMsg("The output directory of call_CNVs.");
        jobDesc.addVariable(outdir);
    }

    @Override
    protected void createOptions() {
        // Threads default to 16, with a lower bound of 1.
        IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1);
        jobDesc.addVariable(threads);

        // Optional, so a run can be made without a background BAM.
        VariableDescriptor bgBam = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        bgBam.setVariableName("Background BAM");
        bgBam.setHelpMsg("Background sorted BAM for relative CNV calling.");
        bgBam.setCommandParamater("--bg_sorted_bam_CNV");
        bgBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(bgBam);

        VariableDescriptor mappability = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        mappability.setVariableName("Mappability File");
        mappability.setHelpMsg("Mappability file for coverage correction.");
        mappability.setCommandParamater("--mappability_file");
        jobDesc.addVariable(mappability);

        // Typed String instead of File so it can hold either a path or the literal skip, which is
        // also the default.
        VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        repeatsFile.setVariableName("Repeats File");
        repeatsFile.setHelpMsg("Path to repeats file or 'skip'. Default: skip");
        repeatsFile.setDefaultValue("skip");
        repeatsFile.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsFile);

        // The two Checked options skip the coverage correction or the CNV calling step. Neither
        // has a default value set here.
        VariableDescriptor skipCovCorr = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        skipCovCorr.setVariableName("Skip Coverage Correction");
        skipCovCorr.setHelpMsg("Don't correct coverage by GC content, mappability and distance to telomere.");
        skipCovCorr.setCommandParamater("--skip_coverage_correction");
        jobDesc.addVariable(skipCovCorr);

        VariableDescriptor skipCnvCall = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        skipCnvCall.setVariableName("Skip CNV Calling");
        skipCnvCall.setHelpMsg("Only calculate coverage data without calling CNVs.");
        skipCnvCall.setCommandParamater("--skip_CNV_calling");
        jobDesc.addVariable(skipCnvCall);

        // Two values, with median added first. No default index is set in this job.
        SelectionListVariableDescriptor avgCov = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        avgCov.setVariableName("Average Coverage Measure");
        avgCov.setHelpMsg("Average coverage measure. Default: median");
        avgCov.addOptionValue("median");
        avgCov.addOptionValue("mean");
        avgCov.setCommandParamater("--average_cov_measure");
        jobDesc.addVariable(avgCov);

        // Defaults to 100000, with a lower bound of 1.
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1);
        jobDesc.addVariable(minChromLen);

        // The two memory fractions are both Double with no bounds set here. The first has no
        // default, and the second defaults to 0.5.
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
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

        // Checked flags for rerunning all steps and for printing a verbose log.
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
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        // OUTPUT_CNV_CALLS is paired with the file name final_CNVcalling.tab and OUTPUT_DIR with
        // an empty string. The option string comes from getOptionParamatersStrAs$ called without a
        // sub-program name.
        command.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_CNV_CALLS, "final_CNVcalling.tab", OUTPUT_DIR, ""));
    }
}
