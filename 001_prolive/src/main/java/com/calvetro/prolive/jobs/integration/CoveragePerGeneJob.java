/*
 * Defines the workflow step that computes per-gene coverage through perSVade from a reference, a
 * sorted BAM and a GFF file. The constructor registers the id, name, description, citation and
 * link on jobDesc. The create methods add three required inputs, one file output and the same
 * option set as the annotation steps. generateCommand passes this job, its option string,
 * OUTPUT_COVERAGE and "genes_and_regions_coverage.tab" to PerSVadeHelper.command and appends the
 * result. Unlike the annotation steps, this one takes no mitochondrial or genetic-code inputs.
 */
package com.calvetro.prolive.jobs.integration;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Coverage per gene. Outputs: genes_and_regions_coverage.tab, computed for the
 * genes of a provided gff file and their flanking regions.
 */
public class CoveragePerGeneJob extends ISWFJob {
    /**
     * Both constants are passed to the superclass constructor as the step's identifier and label.
     */
    public static final String JOB_ID = "get_cov_genes";
    public static final String JOB_NAME = "Coverage Per Gene";

    /**
     * These are the three keys createInputs registers, each marked as required.
     */
    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
    public static final String INPUT_GFF = "INPUT_GFF";

    /**
     * This key is shared by createOutputs and generateCommand and must stay identical in both.
     */
    public static final String OUTPUT_COVERAGE = "OUTPUT_COVERAGE";

    public CoveragePerGeneJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Calculates coverage for each gene in a provided gff file, including coverage " +
                "relative to 5' and 3' regions. Useful for coverage-based CNV calling per gene.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // The reference is passed with -r, and its expected extension is stated only in the help
        // text.
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF,
                VariableType.File, VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        // The sorted BAM is the only input here restricted to an accepted format, and it is passed
        // with -sbam.
        VariableDescriptor sortedBam = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM,
                VariableType.File, VariableRole.Input);
        sortedBam.isRequired = true;
        sortedBam.setVariableName("Sorted BAM");
        sortedBam.setHelpMsg("Sorted BAM file from alignment.");
        sortedBam.setCommandParamater("-sbam");
        sortedBam.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBam);

        VariableDescriptor gff = VariableDescriptor.createDescriptorFor(INPUT_GFF,
                VariableType.File, VariableRole.Input);
        gff.isRequired = true;
        gff.setVariableName("GFF Annotation File");
        gff.setHelpMsg("GFF3 annotation file for the reference genome.");
        gff.setCommandParamater("-gff");
        jobDesc.addVariable(gff);
    }

    @Override
    protected void createOutputs() {
        // No flag is set on the output; its file name is given in generateCommand.
        VariableDescriptor coverage = VariableDescriptor.createDescriptorFor(OUTPUT_COVERAGE,
                VariableType.File, VariableRole.Output);
        coverage.setVariableName("Gene Coverage Table");
        coverage.setHelpMsg("Coverage for genes and flanking regions (genes_and_regions_coverage.tab).");
        jobDesc.addVariable(coverage);
    }

    @Override
    protected void createOptions() {
        // Options all use the id "auto" and differ by flag. Threads defaults to "16" and Min
        // Chromosome Length to "100000", both with a minimum of 1.
        IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1D);
        jobDesc.addVariable(threads);

        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1D);
        jobDesc.addVariable(minChromLen);

        // Only fractionRAM below gets a default ("0.5"); this fraction has none.
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto",
                VariableType.Double, VariableRole.Option);
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto",
                VariableType.Double, VariableRole.Option);
        fractionRAM.setVariableName("Fraction RAM to dedicate");
        fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        // Replace and Verbose are Checked options without defaults.
        VariableDescriptor replace = VariableDescriptor.createDescriptorFor("auto",
                VariableType.Checked, VariableRole.Option);
        replace.setVariableName("Replace");
        replace.setHelpMsg("Re-run all steps by deleting the output directory.");
        replace.setCommandParamater("--replace");
        jobDesc.addVariable(replace);

        VariableDescriptor verbose = VariableDescriptor.createDescriptorFor("auto",
                VariableType.Checked, VariableRole.Option);
        verbose.setVariableName("Verbose");
        verbose.setHelpMsg("Print a verbose log.");
        verbose.setCommandParamater("--verbose");
        jobDesc.addVariable(verbose);
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder sb) {
        // Appends the helper's command, built from this job, the option parameters, the coverage
        // output key and its file name.
        sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_COVERAGE, "genes_and_regions_coverage.tab"));
    }
}
