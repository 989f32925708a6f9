/*
 * Declares the job that wraps perSVade's small-variant calling step for the workflow framework.
 * The constructor fills the inherited jobDesc with a description, a citation and a link. The
 * overridden create methods each build VariableDescriptor objects and add them to that same
 * jobDesc as inputs, outputs or options. Inputs carry their own constant identifiers, outputs use
 * the two OUTPUT_ constants, and every option is created under the identifier "auto".
 * generateCommand passes the job, its option parameter string and the output file patterns to
 * PerSVadeHelper.command, and appends the returned value to the builder.
 */
package com.calvetro.prolive.jobs.calling.smallvariant;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * Extends ISWFJob and works through its inherited jobDesc field. None of the methods below keep
 * state of their own; each only adds to jobDesc or to the builder it is given.
 */
public class CallSmallVariantsJob extends ISWFJob {
    /**
     * JOB_ID and JOB_NAME go to the superclass constructor. AnalyzeSVParametersJob follows the
     * same pattern with its own pair.
     */
    public static final String JOB_ID = "call_small_variants";
    public static final String JOB_NAME = "Call Small Variants";

    /**
     * The value of each INPUT_ constant equals its own name and is the identifier given to the
     * matching input descriptor in createInputs.
     */
    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
    public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";
    public static final String INPUT_PLOIDY = "INPUT_PLOIDY";
    public static final String INPUT_CALLERS = "INPUT_CALLERS";
    public static final String INPUT_MIN_AF = "INPUT_MIN_AF";
    public static final String INPUT_MIN_COVERAGE = "INPUT_MIN_COVERAGE";

    /**
     * Each output constant is used both in createOutputs and in generateCommand. Because both uses
     * go through the constant, the descriptor id and the id paired with a file pattern always
     * match.
     */
    public static final String OUTPUT_VARIANT_CALLS = "OUTPUT_VARIANT_CALLS";
    public static final String OUTPUT_MERGED_VCF = "OUTPUT_MERGED_VCF";

    public CallSmallVariantsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Runs GATK HaplotypeCaller, bcftools and/or freebayes to find SNPs and IN/DELs. Filters variants according to best practices and integrates results into merged files.");
        // The citation and link come from PerSVadeHelper, the same calls AnalyzeSVParametersJob
        // makes, so both jobs show the same publication and wiki link.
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

        // -sbam (required) - Sorted BAM
        VariableDescriptor sortedBam = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        sortedBam.isRequired = true;
        sortedBam.setVariableName("Sorted BAM");
        sortedBam.setHelpMsg("Sorted BAM file from alignment.");
        sortedBam.setCommandParamater("-sbam");
        // addAcceptedFileFormat("BAM") is the only format set among the inputs; the reference file
        // input registers none.
        sortedBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBam);

        // --repeats_file (required) - Repeats file for mask
        VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        // Typed as String rather than File, so the value can be either a path or the word "skip".
        // The default is "skip", which according to the help text turns masking off.
        repeatsFile.isRequired = true;
        repeatsFile.setVariableName("Repeats File");
        repeatsFile.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
        repeatsFile.setDefaultValue("skip");
        repeatsFile.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsFile);

        // -p (required) - Ploidy
        IntVariableDescriptor ploidy = VariableDescriptor.Int(INPUT_PLOIDY, VariableDescriptor.VariableRole.Input);
        // VariableDescriptor.Int returns an IntVariableDescriptor, which offers setMinValue and
        // setMaxValue. The bounds 1 and 2 match the two ploidies in the help text, so a value of 3
        // lies outside the declared range.
        ploidy.isRequired = true;
        ploidy.setVariableName("Ploidy");
        ploidy.setHelpMsg("Ploidy of the organism (1 or 2).");
        ploidy.setCommandParamater("-p");
        ploidy.setMinValue(1);
        ploidy.setMaxValue(2);
        jobDesc.addVariable(ploidy);

        // --callers (required) - Comma-separated list of callers
        VariableDescriptor callers = VariableDescriptor.createDescriptorFor(INPUT_CALLERS, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        // A single String holds the whole comma-separated caller list. The default
        // "HaplotypeCaller,bcftools,freebayes" therefore names all three callers, and the names
        // are not checked here.
        callers.isRequired = true;
        callers.setVariableName("Variant Callers");
        callers.setHelpMsg("Comma-separated variant callers to use (e.g., 'HaplotypeCaller,bcftools,freebayes').");
        callers.setDefaultValue("HaplotypeCaller,bcftools,freebayes");
        callers.setCommandParamater("--callers");
        jobDesc.addVariable(callers);

        // --min_AF (required) - Minimum allele fraction
        VariableDescriptor minAF = VariableDescriptor.createDescriptorFor(INPUT_MIN_AF, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Input);
        // Declared as Double. How this threshold is applied is chosen by the --minAF_target option
        // added in createOptions.
        minAF.isRequired = true;
        minAF.setVariableName("Min Allele Fraction");
        minAF.setHelpMsg("Minimum allele fraction (0-1) to consider a variant.");
        minAF.setCommandParamater("--min_AF");
        jobDesc.addVariable(minAF);

        // -c (required) - Minimum coverage
        IntVariableDescriptor minCov = VariableDescriptor.Int(INPUT_MIN_COVERAGE, VariableDescriptor.VariableRole.Input);
        // Only a minimum of 1 is declared, so a coverage of 0 falls below the range, and no
        // maximum is set.
        minCov.isRequired = true;
        minCov.setVariableName("Min Coverage");
        minCov.setHelpMsg("Minimum coverage to consider a variant.");
        minCov.setCommandParamater("-c");
        minCov.setMinValue(1);
        jobDesc.addVariable(minCov);
    }

    /**
     * Outputs register no command flag. Instead, generateCommand pairs each output id with a file
     * name pattern.
     */
    @Override
    protected void createOutputs() {
        // variant_calling_ploidy*.tab
        VariableDescriptor variantCalls = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANT_CALLS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        // The pattern in the help text is the same string passed to PerSVadeHelper.command in
        // generateCommand. The asterisk after "ploidy" leaves the rest of the name open.
        variantCalls.setVariableName("Variant Calls");
        variantCalls.setHelpMsg("Tab-separated file with all variant calls (variant_calling_ploidy*.tab).");
        jobDesc.addVariable(variantCalls);

        // merged_vcfs_allVars_ploidy*.vcf
        VariableDescriptor mergedVcf = VariableDescriptor.createDescriptorFor(OUTPUT_MERGED_VCF, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        mergedVcf.setVariableName("Merged Small Variants VCF");
        mergedVcf.setHelpMsg("VCF file with the merged small variant calls of all callers (merged_vcfs_allVars_ploidy*.vcf).");
        // Only the merged VCF output declares an accepted format; the tab-separated output
        // declares none.
        mergedVcf.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(mergedVcf);
    }

    /**
     * Every option below is created with the identifier "auto" rather than a constant. Options are
     * therefore told apart here only by their names and command flags, and generateCommand passes
     * getOptionParamatersStrAs$() rather than naming any option.
     */
    @Override
    protected void createOptions() {
        // --threads
        IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // Defaults are given as strings even on Int descriptors. For example, "16" here matches
        // the default quoted in the help text.
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1);
        jobDesc.addVariable(threads);

        // --minAF_target
        SelectionListVariableDescriptor minAFTarget = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        // The list offers exactly two values. No default is set on the descriptor; the help text
        // names mean_fractionReadsCov_PASS_algs as the default.
        minAFTarget.setVariableName("Min AF Target");
        minAFTarget.setHelpMsg("How --min_AF is applied. Default: mean_fractionReadsCov_PASS_algs");
        minAFTarget.addOptionValue("mean_fractionReadsCov_PASS_algs");
        minAFTarget.addOptionValue("each_caller_PASS");
        minAFTarget.setCommandParamater("--minAF_target");
        jobDesc.addVariable(minAFTarget);

        // --pooled_sequencing
        VariableDescriptor pooled = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // Checked options such as this one, --replace and --verbose get a command flag but no
        // default value.
        pooled.setVariableName("Pooled Sequencing");
        pooled.setHelpMsg("Enable pooled sequencing mode.");
        pooled.setCommandParamater("--pooled_sequencing");
        jobDesc.addVariable(pooled);

        // --window_freebayes_bp
        IntVariableDescriptor fbWindow = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // This option and the next concern only freebayes, which is one of the names accepted by
        // the --callers input.
        fbWindow.setVariableName("Freebayes Window Size");
        fbWindow.setHelpMsg("Freebayes window size in bp. Default: 10000");
        fbWindow.setDefaultValue("10000");
        fbWindow.setCommandParamater("--window_freebayes_bp");
        fbWindow.setMinValue(1);
        jobDesc.addVariable(fbWindow);

        // --fb_use_best_n_alleles
        IntVariableDescriptor fbAlleles = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        fbAlleles.setVariableName("Freebayes Max Alleles");
        fbAlleles.setHelpMsg("Maximum number of alleles for freebayes. Default: 20");
        fbAlleles.setDefaultValue("20");
        fbAlleles.setCommandParamater("--fb_use_best_n_alleles");
        fbAlleles.setMinValue(1);
        jobDesc.addVariable(fbAlleles);

        // --outdir_callCNVs
        VariableDescriptor outdirCNV = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        // A File-typed option that takes a directory path, so no accepted format is added.
        outdirCNV.setVariableName("Call CNVs Output Dir");
        outdirCNV.setHelpMsg("Path to call_CNVs output directory, for integrating CNV information.");
        outdirCNV.setCommandParamater("--outdir_callCNVs");
        jobDesc.addVariable(outdirCNV);

        // --min_chromosome_len
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        // The same option, with default "100000" and minimum 1, appears in AnalyzeSVParametersJob.
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1);
        jobDesc.addVariable(minChromLen);

        // Common optional global parameters
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        // The four options from here to the end are repeated with the same flags, defaults and
        // help texts in AnalyzeSVParametersJob. This one has no default; its help text says
        // perSVade computes the fraction when it is not given.
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        // The help text gives 0.95 as the maximum, but the descriptor sets only the default "0.5".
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
        // PerSVadeHelper.command takes the job and the option string, followed by output ids and
        // file patterns in alternating pairs. This job passes two pairs, while
        // AnalyzeSVParametersJob passes one. The result is appended, so anything already in the
        // builder stays in front of it.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_VARIANT_CALLS, "variant_calling_ploidy*.tab", OUTPUT_MERGED_VCF, "merged_vcfs_allVars_ploidy*.vcf"));
    }
}
