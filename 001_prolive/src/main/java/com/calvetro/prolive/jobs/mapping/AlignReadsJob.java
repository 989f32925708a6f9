/*
 * Describes a workflow job that aligns a pair of fastq.gz read files against a reference and
 * yields a sorted BAM. The constructor fills the inherited jobDesc with the description, citation
 * and link. The create methods then register three required inputs, one output and a set of
 * options as variable descriptors, each tied to a command flag. Inputs and the output use the
 * string constants below as ids, while options use the id "auto". generateCommand gets the command
 * string from PerSVadeHelper.command, passing the option parameter string, the output id and the
 * file name aligned_reads.bam.sorted, and appends it.
 */
package com.calvetro.prolive.jobs.mapping;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * Align reads job.
 * Aligns paired fastq.gz reads with bwa mem.
 */
public class AlignReadsJob extends ISWFJob {

    /**
     * The input keys are descriptor ids. OUTPUT_SORTED_BAM is also passed to the command builder,
     * so both uses must agree if its value changes.
     */
    public static final String JOB_ID = "align_reads";
    public static final String JOB_NAME = "Align Reads";
    public static final String INPUT_FASTQ1 = "INPUT_FASTQ1";
    public static final String INPUT_FASTQ2 = "INPUT_FASTQ2";
    public static final String INPUT_REF = "INPUT_REF";
    public static final String OUTPUT_SORTED_BAM = "OUTPUT_SORTED_BAM";


    /**
     * Registers the id and name through the superclass, then adds the description plus the
     * citation and wiki link from PerSVadeHelper, the same ones the integration job uses.
     */
    public AlignReadsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Aligns paired fastq.gz reads with bwa mem and marks duplicates (with gatk MarkDuplicatesSpark or picard MarkDuplicates), resulting in a sorted .bam file.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // The two read files are separate required File inputs that both accept FASTQ. Forward
        // reads are tied to -f1 and reverse reads to -f2, so swapping the descriptors swaps the
        // flags.
        VariableDescriptor fastq1Var = VariableDescriptor.createDescriptorFor(INPUT_FASTQ1, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input);
        fastq1Var.isRequired = true;
        fastq1Var.setVariableName("Forward Reads (fastq1)");
        fastq1Var.setHelpMsg("The forward reads in fastq.gz format.");
        fastq1Var.setCommandParamater("-f1");
        fastq1Var.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(fastq1Var);

        VariableDescriptor fastq2Var = VariableDescriptor.createDescriptorFor(INPUT_FASTQ2, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input);
        fastq2Var.isRequired = true;
        fastq2Var.setVariableName("Reverse Reads (fastq2)");
        fastq2Var.setHelpMsg("The reverse reads in fastq.gz format.");
        fastq2Var.setCommandParamater("-f2");
        fastq2Var.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(fastq2Var);

        // The reference adds no accepted file format, and its .fasta ending is stated only in the
        // help text.
        VariableDescriptor refVar = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input);
        refVar.isRequired = true;
        refVar.setVariableName("Reference Genome");
        refVar.setHelpMsg("Reference genome. It has to end with .fasta.");
        refVar.setCommandParamater("-r");
        jobDesc.addVariable(refVar);
    }

    @Override
    protected void createOutputs() {
        // The file name aligned_reads.bam.sorted in the help text is the one given to the command
        // builder. The output accepts BAM, the same format the integration job's sorted BAM input
        // accepts, so this output can feed that input.
        VariableDescriptor sortedBamVar = VariableDescriptor.createDescriptorFor(OUTPUT_SORTED_BAM, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Output);
        sortedBamVar.setVariableName("Sorted BAM");
        sortedBamVar.setHelpMsg("Sorted BAM file with aligned reads (aligned_reads.bam.sorted).");
        sortedBamVar.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sortedBamVar);
    }

    @Override
    protected void createOptions() {
        // Options use the id "auto" and none is required. Threads defaults to the string "16" with
        // a minimum of 1.
        IntVariableDescriptor threadsVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        threadsVar.setVariableName("Threads");
        threadsVar.setHelpMsg("Number of threads. Default: 16");
        threadsVar.setDefaultValue("16");
        threadsVar.setCommandParamater("--threads");
        threadsVar.setMinValue(1);
        jobDesc.addVariable(threadsVar);

        // The selection list holds six aligner values added in this order. The descriptor sets no
        // default, while the help text names bwa_mem.
        SelectionListVariableDescriptor alignerVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        alignerVar.setVariableName("Aligner");
        alignerVar.setHelpMsg("The aligner algorithm for the short reads. Options: bwa_mem, hisat2, hisat2_no_spliced, segemehl, bowtie2, bowtie2_local. Default: bwa_mem");
        alignerVar.addOptionValue("bwa_mem");
        alignerVar.addOptionValue("hisat2");
        alignerVar.addOptionValue("hisat2_no_spliced");
        alignerVar.addOptionValue("segemehl");
        alignerVar.addOptionValue("bowtie2");
        alignerVar.addOptionValue("bowtie2_local");
        alignerVar.setCommandParamater("--aligner");
        jobDesc.addVariable(alignerVar);

        // Both length options have a minimum of 1, and only the min chromosome length has a
        // default, "100000". According to the help text, a given window length overrides the min
        // length, but nothing in this class links the two.
        IntVariableDescriptor minChromLenVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        minChromLenVar.setVariableName("Min Chromosome Length");
        minChromLenVar.setHelpMsg("The minimum length to consider chromosomes for calculating the window length used to parallelize across fractions of the genome. Default: 100000");
        minChromLenVar.setDefaultValue("100000");
        minChromLenVar.setCommandParamater("--min_chromosome_len");
        minChromLenVar.setMinValue(1);
        jobDesc.addVariable(minChromLenVar);

        IntVariableDescriptor windowLenVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        windowLenVar.setVariableName("Predefined Window Length");
        windowLenVar.setHelpMsg("Window length to parallelize across fractions of the genome. It overrides --min_chromosome_len if provided.");
        windowLenVar.setCommandParamater("--predefined_window_l");
        windowLenVar.setMinValue(1);
        jobDesc.addVariable(windowLenVar);

        // The two skip options are Checked flags with no default, letting duplicate marking and
        // coverage calculation be turned off one at a time.
        VariableDescriptor skipMarkDupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        skipMarkDupVar.setVariableName("Skip Marking Duplicates");
        skipMarkDupVar.setHelpMsg("Don't mark the duplicate reads in the .bam file. This can save some time.");
        skipMarkDupVar.setCommandParamater("--skip_marking_duplicates");
        jobDesc.addVariable(skipMarkDupVar);

        VariableDescriptor skipCovVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        skipCovVar.setVariableName("Skip Coverage Calculation");
        skipCovVar.setHelpMsg("Don't calculate coverage.");
        skipCovVar.setCommandParamater("--skip_coverage_calculation");
        jobDesc.addVariable(skipCovVar);

        // This memory fraction has no default, while the RAM fraction below defaults to "0.5".
        // Neither sets bounds, so the 0.95 maximum exists only in the help text.
        VariableDescriptor fractionMemVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option);
        fractionMemVar.setVariableName("Fraction of available memory");
        fractionMemVar.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMemVar.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMemVar);

        VariableDescriptor fractionRAMVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option);
        fractionRAMVar.setVariableName("Fraction RAM to dedicate");
        fractionRAMVar.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        fractionRAMVar.setDefaultValue("0.5");
        fractionRAMVar.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAMVar);

        // The temp directory is typed File and has no default, so intermediate files go to a
        // separate path only when one is set.
        VariableDescriptor tmpDirVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Option);
        tmpDirVar.setVariableName("Temp Directory");
        tmpDirVar.setHelpMsg("A full path to a directory where to write intermediate files. Useful on clusters with directories that have higher writing speed.");
        tmpDirVar.setCommandParamater("--tmpdir");
        jobDesc.addVariable(tmpDirVar);

        // Replace and Verbose are Checked options tied to bare flags, and neither sets a default.
        VariableDescriptor replaceVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        replaceVar.setVariableName("Replace");
        replaceVar.setHelpMsg("Re-run all steps by deleting the output directory.");
        replaceVar.setCommandParamater("--replace");
        jobDesc.addVariable(replaceVar);

        VariableDescriptor verboseOptVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        verboseOptVar.setVariableName("Verbose");
        verboseOptVar.setHelpMsg("Print a verbose log.");
        verboseOptVar.setCommandParamater("--verbose");
        jobDesc.addVariable(verboseOptVar);
    }

    /**
     * Left empty, so no rule ties options together, for example the window length and the min
     * chromosome length.
     */
    @Override
    protected void createRules() {

    }

    /**
     * Appends the string returned by PerSVadeHelper.command, built from this job, the option
     * string from getOptionParamatersStrAs$, OUTPUT_SORTED_BAM and the name
     * aligned_reads.bam.sorted, which must match the output's help text.
     */
    @Override
    protected void generateCommand(StringBuilder sb) {
        sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_SORTED_BAM, "aligned_reads.bam.sorted"));
    }
}
