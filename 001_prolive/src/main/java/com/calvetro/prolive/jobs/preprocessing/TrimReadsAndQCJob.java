/*
 * Describes perSVade's read trimming and quality-control step as a workflow job. It has two
 * required paired FASTQ inputs, two trimmed FASTQ outputs and five tuning options, each bound to a
 * command-line flag through setCommandParamater. The constructor attaches the shared perSVade
 * citation and link, and the create methods fill the inherited jobDesc. generateCommand hands the
 * job, its option flag string and the output file names to PerSVadeHelper.command, which builds
 * the command line, so no argument string is written by hand here.
 */
package com.calvetro.prolive.jobs.preprocessing;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class TrimReadsAndQCJob extends ISWFJob {

    // Job ID & NAME
    public static final String JOB_ID = "trim_reads_and_QC";
    public static final String JOB_NAME = "Trim Reads && QC";

    // Required Inputs
    public static final String INPUT_FASTQ1 = "INPUT_FASTQ1";
    public static final String INPUT_FASTQ2 = "INPUT_FASTQ2";

    // Outputs
    public static final String OUTPUT_TRIMMED_FASTQ1 = "OUTPUT_TRIMMED_FASTQ1";
    public static final String OUTPUT_TRIMMED_FASTQ2 = "OUTPUT_TRIMMED_FASTQ2";


    public TrimReadsAndQCJob() {
        // Uses the two-argument super constructor. The citation and wiki link come from
        // PerSVadeHelper, so both perSVade jobs show the same ones.
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Runs trimmomatic to trim reads and fastqc to perform quality control.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Paired sequencing reads (forward)
        VariableDescriptor fastq1 = VariableDescriptor.createDescriptorFor(
                INPUT_FASTQ1,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input
        );
        fastq1.isRequired = true;
        fastq1.setVariableName("Forward Reads (fastq1)");
        fastq1.setHelpMsg("The forward reads in fastq.gz format.");
        // perSVade receives the forward reads under -f1 and the reverse reads under -f2. Both
        // inputs are required, so a run needs the full read pair.
        fastq1.setCommandParamater("-f1");
        fastq1.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(fastq1);

        // Paired sequencing reads (reverse)
        VariableDescriptor fastq2 = VariableDescriptor.createDescriptorFor(
                INPUT_FASTQ2,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input
        );
        fastq2.isRequired = true;
        fastq2.setVariableName("Reverse Reads (fastq2)");
        fastq2.setHelpMsg("The reverse reads in fastq.gz format.");
        fastq2.setCommandParamater("-f2");
        fastq2.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(fastq2);
    }

    /**
     * The output descriptors carry no command flag; their paths are tied to file names only in
     * generateCommand.
     */
    @Override
    protected void createOutputs() {
        // Outputs: trimmed_reads1.fastq.gz and trimmed_reads2.fastq.gz
        VariableDescriptor out1 = VariableDescriptor.createDescriptorFor(
                OUTPUT_TRIMMED_FASTQ1,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Output
        );
        out1.setVariableName("Trimmed Forward Reads");
        out1.setHelpMsg("Trimmed forward reads in fastq.gz format (trimmed_reads1.fastq.gz).");
        out1.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(out1);

        VariableDescriptor out2 = VariableDescriptor.createDescriptorFor(
                OUTPUT_TRIMMED_FASTQ2,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Output
        );
        out2.setVariableName("Trimmed Reverse Reads");
        out2.setHelpMsg("Trimmed reverse reads in fastq.gz format (trimmed_reads2.fastq.gz).");
        out2.addAcceptedFileFormat("FASTQ");
        jobDesc.addVariable(out2);
    }

    @Override
    protected void createOptions() {
        // --threads (Type: Int)
        IntVariableDescriptor threads = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // Every option in this method is created with the ID "auto" rather than a named constant.
        // Each one differs from the others only in its display name, type and flag.
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        // Defaults are given as strings, and the help text repeats 16 by hand, so change both
        // together. setMinValue(1) makes 1 the lowest thread count allowed.
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1);
        jobDesc.addVariable(threads);

        // --fraction_available_mem (Type: Double)
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option
        );
        // No default is set here, which matches the case described in the help text where the
        // value is not provided.
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        // --fractionRAM_to_dedicate (Type: Double)
        VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option
        );
        fractionRAM.setVariableName("Fraction RAM to dedicate");
        fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        // Default 0.5, kept as a string like the thread default.
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        // --replace (Type: Checked)
        VariableDescriptor replace = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option
        );
        // The two Checked options that follow are plain on/off switches, and neither sets a
        // default.
        replace.setVariableName("Replace");
        replace.setHelpMsg("Re-run all steps by deleting the output directory.");
        replace.setCommandParamater("--replace");
        jobDesc.addVariable(replace);

        // --verbose (Type: Checked)
        VariableDescriptor verbose = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option
        );
        verbose.setVariableName("Verbose");
        verbose.setHelpMsg("Print a verbose log.");
        verbose.setCommandParamater("--verbose");
        jobDesc.addVariable(verbose);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // Each output ID is followed by the file name it maps to, the same names the output help
        // texts give. A new output needs both a descriptor in createOutputs and a pair here.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_TRIMMED_FASTQ1, "trimmed_reads1.fastq.gz", OUTPUT_TRIMMED_FASTQ2, "trimmed_reads2.fastq.gz"));
    }
}
