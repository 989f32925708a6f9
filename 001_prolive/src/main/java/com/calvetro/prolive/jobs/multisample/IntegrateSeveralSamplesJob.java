/*
 * Describes a perSVade workflow step that merges per-sample variant calls into cross-sample
 * tables. It takes five required inputs: a reference genome, a paths table of samples, a
 * mitochondrial chromosome name, a repeats file or the word skip, and a ploidy of 1 or 2. The
 * constructor sets the description, citation and link on jobDesc. createInputs, createOutputs and
 * createOptions then register descriptors on that shared jobDesc, most bound to a command flag.
 * generateCommand passes two output keys, each followed by its file name, to
 * PerSVadeHelper.command.
 */
package com.calvetro.prolive.jobs.multisample;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class IntegrateSeveralSamplesJob extends ISWFJob {

    /**
     * Identifier and display name handed to the ISWFJob constructor.
     */
    public static final String JOB_ID = "integrate_several_samples";

    public static final String JOB_NAME = "Integrate Several Samples";

    /**
     * Keys of the five required inputs; INPUT_REF and INPUT_MITO_CHR reuse the same strings as in
     * the stats-optimization job.
     */
    public static final String INPUT_REF = "INPUT_REF";

    public static final String INPUT_PATHS_TABLE = "INPUT_PATHS_TABLE";

    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";

    public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";

    public static final String INPUT_PLOIDY = "INPUT_PLOIDY";

    /**
     * Keys of the two outputs, which generateCommand pairs with integrated_small_variants.tab and
     * integrated_SVs_CNVs.tab respectively.
     */
    public static final String OUTPUT_SMALL_VARIANTS = "OUTPUT_SMALL_VARIANTS";

    public static final String OUTPUT_SVS_CNVS = "OUTPUT_SVS_CNVS";

    public IntegrateSeveralSamplesJob() {
        super(JOB_ID, JOB_NAME);

        // The two literals are concatenated into one description string; the trailing space before
        // the plus keeps the words apart.
        jobDesc.setDesc("Integrates variant calls across multiple samples. Generates unified tables for small variants " +
                "and SVs/CNVs with cross-sample variant IDs. Identifies gained/lost SVs between target and background samples.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        // Besides sampleID and sorted_bam, the help text allows optional per-step output
        // directories as extra columns.
        VariableDescriptor pathsTable = VariableDescriptor.createDescriptorFor(INPUT_PATHS_TABLE,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        pathsTable.isRequired = true;
        pathsTable.setVariableName("Paths Table");
        pathsTable.setHelpMsg("Tab-separated table with columns: sampleID, sorted_bam, and optional output directories for each analysis step.");
        pathsTable.setCommandParamater("--paths_table");
        jobDesc.addVariable(pathsTable);

        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR,
                VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);

        // Typed as String rather than File so the value can be either a path or the word skip. It
        // is required, but its default of skip fills it unless the user changes it.
        VariableDescriptor repeatsFile = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE,
                VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        repeatsFile.isRequired = true;
        repeatsFile.setVariableName("Repeats File");
        repeatsFile.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
        repeatsFile.setDefaultValue("skip");
        repeatsFile.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsFile);

        // The range is 1 to 2, matching the help text. Ploidy is declared as an input rather than
        // an option, so it sits with the other required values.
        IntVariableDescriptor ploidy = VariableDescriptor.Int(INPUT_PLOIDY,
                VariableDescriptor.VariableRole.Input);
        ploidy.isRequired = true;
        ploidy.setVariableName("Ploidy");
        ploidy.setHelpMsg("Ploidy of the organism (1 or 2).");
        ploidy.setCommandParamater("-p");
        ploidy.setMinValue(1.0);
        ploidy.setMaxValue(2.0);
        jobDesc.addVariable(ploidy);
    }

    @Override
    protected void createOutputs() {
        // Neither output gets a command flag. Both help texts name the same files that
        // generateCommand passes, so a file rename has to be made in both places.
        VariableDescriptor smallVars = VariableDescriptor.createDescriptorFor(OUTPUT_SMALL_VARIANTS,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        smallVars.setVariableName("Integrated Small Variants");
        smallVars.setHelpMsg("Concatenated small variants across samples (integrated_small_variants.tab).");
        jobDesc.addVariable(smallVars);

        VariableDescriptor svsCnvs = VariableDescriptor.createDescriptorFor(OUTPUT_SVS_CNVS,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        svsCnvs.setVariableName("Integrated SVs/CNVs");
        svsCnvs.setHelpMsg("Integrated SVs/CNVs with variantID_across_samples (integrated_SVs_CNVs.tab).");
        jobDesc.addVariable(svsCnvs);
    }

    @Override
    protected void createOptions() {
        // Thread count defaults to 16 with a minimum of 1, as in the stats-optimization job.
        IntVariableDescriptor threads = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1.0);
        jobDesc.addVariable(threads);

        // The only File among the options; it is optional and has no default value.
        VariableDescriptor comparisons = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        comparisons.setVariableName("Comparisons Table");
        comparisons.setHelpMsg("Tab-separated table with sample comparisons for identifying gained/lost SVs.");
        comparisons.setCommandParamater("--table_comparisons");
        jobDesc.addVariable(comparisons);

        // Default 50 with a minimum of 0 and no maximum. Per the help text, breakends 40 bp apart
        // count as the same across samples under the default, while breakends 60 bp apart do not.
        IntVariableDescriptor tolBp = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        tolBp.setVariableName("Tolerance (bp)");
        tolBp.setHelpMsg("Maximum distance in bp for defining same breakends across samples. Default: 50");
        tolBp.setDefaultValue("50");
        tolBp.setCommandParamater("--tol_bp");
        tolBp.setMinValue(0.0);
        jobDesc.addVariable(tolBp);

        // Range 0 to 100, default 75. For example, two 1000 bp SVs sharing 800 bp overlap each
        // other by 80%, which meets 75 and so they match.
        IntVariableDescriptor pctOverlap = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        pctOverlap.setVariableName("% Overlap");
        pctOverlap.setHelpMsg("Minimum reciprocal overlap percentage for matching SVs across samples. Default: 75");
        pctOverlap.setDefaultValue("75");
        pctOverlap.setCommandParamater("--pct_overlap");
        pctOverlap.setMinValue(0.0);
        pctOverlap.setMaxValue(100.0);
        jobDesc.addVariable(pctOverlap);

        // Both field selectors default to all; any other value is a comma-separated list of field
        // names.
        VariableDescriptor fieldsSmall = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        fieldsSmall.setVariableName("Small Variant Fields");
        fieldsSmall.setHelpMsg("Comma-separated fields to keep from small variants table, or 'all'. Default: all");
        fieldsSmall.setDefaultValue("all");
        fieldsSmall.setCommandParamater("--fields_small_variants");
        jobDesc.addVariable(fieldsSmall);

        VariableDescriptor fieldsSV = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        fieldsSV.setVariableName("SV/CNV Fields");
        fieldsSV.setHelpMsg("Comma-separated fields to keep from SV/CNV table, or 'all'. Default: all");
        fieldsSV.setDefaultValue("all");
        fieldsSV.setCommandParamater("--fields_SV_CNVs");
        jobDesc.addVariable(fieldsSV);

        // A switch that, per its help text, drops the bp tolerance for CNVs so that only the
        // percentage overlap decides a match.
        VariableDescriptor cnvOverlapPct = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        cnvOverlapPct.setVariableName("CNV Overlap by % Only");
        cnvOverlapPct.setHelpMsg("CNV overlap based only on percentage overlap, ignoring breakpoint tolerance.");
        cnvOverlapPct.setCommandParamater("--CNV_overlap_only_based_on_pct");
        jobDesc.addVariable(cnvOverlapPct);

        // Default 100000 with a minimum of 1, identical to the stats-optimization job.
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1.0);
        jobDesc.addVariable(minChromLen);

        // No default is set here, unlike the next option, which defaults to 0.5.
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        fractionRAM.setVariableName("Fraction RAM to dedicate");
        fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        // Checked switches without values; replace, per its help text, deletes the output
        // directory before re-running.
        VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        replace.setVariableName("Replace");
        replace.setHelpMsg("Re-run all steps by deleting the output directory.");
        replace.setCommandParamater("--replace");
        jobDesc.addVariable(replace);

        VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        verbose.setVariableName("Verbose");
        verbose.setHelpMsg("Print a verbose log.");
        verbose.setCommandParamater("--verbose");
        jobDesc.addVariable(verbose);
    }

    /**
     * Adds no rules, so the declared min and max values are the only limits on inputs and options.
     */
    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The arguments after the option string come in key/file-name pairs, so their order must
        // keep each output key directly before its own file name.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_SMALL_VARIANTS, "integrated_small_variants.tab", OUTPUT_SVS_CNVS, "integrated_SVs_CNVs.tab"));
    }
}
