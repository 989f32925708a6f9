/*
 * Describes perSVade's homologous-region search as a workflow job. It has one required reference
 * genome, one BEDPE output and eleven options covering threads, BLAST thresholds, window limits,
 * memory fractions and two switches, each tied to a perSVade flag. The constructor adds the shared
 * perSVade citation and link, and the create methods fill the inherited jobDesc. generateCommand
 * passes the job, its option flag string and the single output name to PerSVadeHelper.command. No
 * rules are declared, so the only limits on values are the min and max set on the integer
 * descriptors.
 */
package com.calvetro.prolive.jobs.refgenome;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FindHomologousRegionsJob extends ISWFJob {

    // Job ID & NAME
    public static final String JOB_ID = "find_homologous_regions";
    public static final String JOB_NAME = "Find Homologous Regions";

    // Required Inputs
    public static final String INPUT_REF = "INPUT_REF";

    // Outputs
    public static final String OUTPUT_BEDPE = "OUTPUT_BEDPE";


    public FindHomologousRegionsJob() {
        super(JOB_ID, JOB_NAME);
        // The description states 500 bp, 1e-5 and 50% as literal text. These match the defaults
        // set in createOptions but will not follow them if those defaults change.
        jobDesc.setDesc("Finds regions with pairwise homology in a genome. Generates windows of 500 bp and runs blastn against the genome. Hits with e-value < 1e-5 covering > 50% of query are defined as homologous regions, written into a .bedpe file for SV simulation.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Reference genome fasta file
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(
                INPUT_REF,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input
        );
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        // The reference is passed to perSVade under -r; the .fasta ending is stated only in the
        // help message.
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

    }

    @Override
    protected void createOutputs() {
        // Output: Breakpoint file containing breakpoints located around homologous regions
        VariableDescriptor bedpe = VariableDescriptor.createDescriptorFor(
                OUTPUT_BEDPE,
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Output
        );
        // The BEDPE output has no flag and no accepted format; its path comes only from the name
        // given in generateCommand.
        bedpe.setVariableName("Homologous Regions BEDPE");
        bedpe.setHelpMsg("BEDPE file containing breakpoints around homologous regions for SV simulation.");
        jobDesc.addVariable(bedpe);
    }

    @Override
    protected void createOptions() {
        // --threads (Type: Int)
        IntVariableDescriptor threads = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // The threads, both memory fractions, --replace and --verbose repeat the trimming job's
        // options word for word, so edit both classes to keep the two jobs alike.
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1);
        jobDesc.addVariable(threads);

        // --max_evalue (Type: Double)
        VariableDescriptor maxEvalue = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option
        );
        maxEvalue.setVariableName("Max E-value");
        maxEvalue.setHelpMsg("The maximum e-value by which two regions will be said to be homologous. Default: 1e-5");
        // Written as 0.00001, the decimal form of the 1e-5 quoted in the help text and the
        // description.
        maxEvalue.setDefaultValue("0.00001");
        maxEvalue.setCommandParamater("--max_evalue");
        jobDesc.addVariable(maxEvalue);

        // --min_pct_overlap (Type: Int)
        IntVariableDescriptor minPctOverlap = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // setMinValue and setMaxValue limit the percentage to 1 through 100, so 0 or 150 fall
        // outside the allowed range while the default 50 sits inside it.
        minPctOverlap.setVariableName("Min % Overlap");
        minPctOverlap.setHelpMsg("The minimum percentage of overlap between two homologous regions. Default: 50");
        minPctOverlap.setDefaultValue("50");
        minPctOverlap.setCommandParamater("--min_pct_overlap");
        minPctOverlap.setMinValue(1);
        minPctOverlap.setMaxValue(100);
        jobDesc.addVariable(minPctOverlap);

        // --query_window_size (Type: Int)
        IntVariableDescriptor queryWindowSize = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // Window size in base pairs, matching the 500 bp in the description; only a lower limit of
        // 1 is set.
        queryWindowSize.setVariableName("Query Window Size");
        queryWindowSize.setHelpMsg("The window size used for finding regions with homology. Default: 500");
        queryWindowSize.setDefaultValue("500");
        queryWindowSize.setCommandParamater("--query_window_size");
        queryWindowSize.setMinValue(1);
        jobDesc.addVariable(queryWindowSize);

        // --max_n_query_windows (Type: Int)
        IntVariableDescriptor maxQueryWindows = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // Caps how many query windows are subsampled for blast. The default is 1000000, with a
        // minimum of 1 and no maximum.
        maxQueryWindows.setVariableName("Max Query Windows");
        maxQueryWindows.setHelpMsg("The maximum number of randomly subsampled query windows for blast. Useful if you expect many homologous regions. Default: 1000000");
        maxQueryWindows.setDefaultValue("1000000");
        maxQueryWindows.setCommandParamater("--max_n_query_windows");
        maxQueryWindows.setMinValue(1);
        jobDesc.addVariable(maxQueryWindows);

        // --max_n_blast_hits (Type: Int)
        IntVariableDescriptor maxBlastHits = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // Default 625000, given as a string; like the other count limits it has a minimum but no
        // maximum.
        maxBlastHits.setVariableName("Max BLAST Hits");
        maxBlastHits.setHelpMsg("The maximum number of randomly subsampled blast hits for defining homologous regions. Default: 625000");
        maxBlastHits.setDefaultValue("625000");
        maxBlastHits.setCommandParamater("--max_n_blast_hits");
        maxBlastHits.setMinValue(1);
        jobDesc.addVariable(maxBlastHits);

        // --min_chromosome_len (Type: Int)
        IntVariableDescriptor minChromLen = VariableDescriptor.Int(
                "auto", VariableDescriptor.VariableRole.Option
        );
        // Default 100000 bp, with only a lower limit of 1 set.
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1);
        jobDesc.addVariable(minChromLen);

        // --fraction_available_mem (Type: Double)
        VariableDescriptor fractionMem = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option
        );
        // No default is set here, unlike fractionRAM's 0.5; the two are separate perSVade flags.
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
        fractionRAM.setDefaultValue("0.5");
        fractionRAM.setCommandParamater("--fractionRAM_to_dedicate");
        jobDesc.addVariable(fractionRAM);

        // --replace (Type: Checked)
        VariableDescriptor replace = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option
        );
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
        // Only one output ID and name pair follows the option string. Its name holds a * where the
        // trimming job passes fixed names, so this class does not fix the exact BEDPE file name.
        builder.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_BEDPE, "breakpoints_aroundHomRegions_*.bedpe"));
    }
}
