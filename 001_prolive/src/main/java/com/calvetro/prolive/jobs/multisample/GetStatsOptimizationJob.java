/*
 * Describes one perSVade workflow step that reads a reference genome, a tab-separated list of
 * samples with sorted BAMs and a mitochondrial chromosome name, and yields one table of samples
 * chosen for parameter optimization. The constructor sets the description, citation and link on
 * the inherited jobDesc. The createInputs, createOutputs and createOptions overrides then each
 * register VariableDescriptor entries on that same jobDesc, most of them bound to a command-line
 * flag. generateCommand hands this job, its option string and the output key paired with its file
 * name to PerSVadeHelper.command to build the command line.
 */
package com.calvetro.prolive.jobs.multisample;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class GetStatsOptimizationJob extends ISWFJob {

    /**
     * Passed with JOB_NAME to the ISWFJob constructor; the identifier is distinct from the one
     * used by the integrate_several_samples job.
     */
    public static final String JOB_ID = "get_stats_optimization";

    public static final String JOB_NAME = "Get Stats Optimization";

    /**
     * Keys of the three required inputs registered in createInputs, kept public so other classes
     * can refer to the same keys.
     */
    public static final String INPUT_REF = "INPUT_REF";

    public static final String INPUT_SAMPLES_FILE = "INPUT_SAMPLES_FILE";

    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";

    /**
     * Key of the only output; generateCommand pairs it with the file name
     * samples_parameter_optimization.tab.
     */
    public static final String OUTPUT_SAMPLES_TABLE = "OUTPUT_SAMPLES_TABLE";

    public GetStatsOptimizationJob() {
        super(JOB_ID, JOB_NAME);

        jobDesc.setDesc("Generates a table with median coverage, read length and insert size for multiple BAM files. Proposes a minimal set of samples for parameter optimization that recapitulate most sequencing diversity.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Each input follows the same pattern: create it by key, type and role, mark it required,
        // set its label and help text, bind its command flag, then add it to jobDesc.
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        // The .fasta rule lives only in the help text; no check on the extension is declared on
        // this descriptor.
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        VariableDescriptor samplesFile = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_FILE,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        samplesFile.isRequired = true;
        samplesFile.setVariableName("Samples File");
        // Each line of this file pairs a sample ID with the path of its sorted BAM.
        samplesFile.setHelpMsg("Tab-separated file with columns: sampleID, sorted_bam.");
        samplesFile.setCommandParamater("--samples_file");
        jobDesc.addVariable(samplesFile);

        // Typed as String rather than File because it is a chromosome name inside the reference,
        // not a path.
        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR,
                VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);
    }

    @Override
    protected void createOutputs() {
        // Unlike the inputs, no command flag is set here. generateCommand names this output by the
        // same key together with samples_parameter_optimization.tab, and the help text repeats
        // that file name, so renaming the file means changing both places.
        VariableDescriptor samplesTable = VariableDescriptor.createDescriptorFor(OUTPUT_SAMPLES_TABLE,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        samplesTable.setVariableName("Optimization Samples Table");
        samplesTable.setHelpMsg("Table mapping samples to representative samples for parameter optimization (samples_parameter_optimization.tab).");
        jobDesc.addVariable(samplesTable);
    }

    @Override
    protected void createOptions() {
        // Options are registered under the literal id "auto" instead of a named constant, unlike
        // the inputs. The minimum of 1 keeps the thread count at one or more.
        IntVariableDescriptor threads = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1.0);
        jobDesc.addVariable(threads);

        // The three overlap options share a 0 to 100 range and a default of 10. Per the help text,
        // 10 lets two samples whose coverage differs by at most 10% fall into the same cluster.
        IntVariableDescriptor overlapCov = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        overlapCov.setVariableName("Overlap Coverage (%)");
        overlapCov.setHelpMsg("Maximum coverage difference percentage for clustering samples. Default: 10");
        overlapCov.setDefaultValue("10");
        overlapCov.setCommandParamater("--overlap_coverage");
        overlapCov.setMinValue(0.0);
        overlapCov.setMaxValue(100.0);
        jobDesc.addVariable(overlapCov);

        IntVariableDescriptor overlapInsert = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        overlapInsert.setVariableName("Overlap Insert Size (%)");
        overlapInsert.setHelpMsg("Maximum insert size difference percentage for clustering samples. Default: 10");
        overlapInsert.setDefaultValue("10");
        overlapInsert.setCommandParamater("--overlap_insert_size");
        overlapInsert.setMinValue(0.0);
        overlapInsert.setMaxValue(100.0);
        jobDesc.addVariable(overlapInsert);

        IntVariableDescriptor overlapReadLen = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        overlapReadLen.setVariableName("Overlap Read Length (%)");
        overlapReadLen.setHelpMsg("Maximum read length difference percentage for clustering samples. Default: 10");
        overlapReadLen.setDefaultValue("10");
        overlapReadLen.setCommandParamater("--overlap_read_len");
        overlapReadLen.setMinValue(0.0);
        overlapReadLen.setMaxValue(100.0);
        jobDesc.addVariable(overlapReadLen);

        // Default 100000 with a minimum of 1, so the value can never be zero or negative.
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1.0);
        jobDesc.addVariable(minChromLen);

        // Unlike the next option, no default value is set here, matching the help text's case of
        // the value not being provided.
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        fractionMem.setVariableName("Fraction of available memory");
        fractionMem.setHelpMsg("Fraction of available RAM to use. If not provided, perSVade will calculate it by filling the memory. Set to 1.0 to use all allocated memory.");
        fractionMem.setCommandParamater("--fraction_available_mem");
        jobDesc.addVariable(fractionMem);

        // Double option with a default of 0.5.
        VariableDescriptor fractionRAM = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        fractionRAM.setVariableName("Fraction RAM to dedicate");
        fractionRAM.setHelpMsg("Fraction of available memory for Java programs requiring heap size. Max 0.95. Default: 0.5");
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        // The Checked type makes replace and verbose on/off switches rather than typed values.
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
     * Adds no rules, so value limits come only from the min and max set on each descriptor.
     */
    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The option string and the output key paired with its file name go to
        // PerSVadeHelper.command, and its result is appended to builder as the command.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_SAMPLES_TABLE, "samples_parameter_optimization.tab"));
    }
}
