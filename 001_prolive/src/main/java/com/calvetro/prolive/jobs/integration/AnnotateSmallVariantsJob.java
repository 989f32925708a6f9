/*
 * Defines the workflow step that annotates merged small-variant calls with VEP through perSVade.
 * The constructor registers the id, name, description, citation and link on jobDesc. The create
 * methods then add input, output and option descriptors, and each input and option is tied to a
 * command-line flag. generateCommand passes this job, its option string, the output key and
 * "annotated_variants.tab" to PerSVadeHelper.command and appends what it returns. Its inputs and
 * options mirror those of the SV annotation step; only the VCF input differs.
 */
package com.calvetro.prolive.jobs.integration;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Functional annotation of small variants (VEP). Outputs:
 * annotated_variants.tab with additional fields is_snp and is_protein_altering.
 */
public class AnnotateSmallVariantsJob extends ISWFJob {
    /**
     * Both constants go to the superclass constructor as the step's identifier and display label.
     */
    public static final String JOB_ID = "annotate_small_vars";
    public static final String JOB_NAME = "Annotate Small Variants";

    /**
     * These are the keys that createInputs registers. INPUT_MERGED_VCF takes the place of the
     * SV/CNV VCF key used by the SV annotation step.
     */
    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
    public static final String INPUT_MERGED_VCF = "INPUT_MERGED_VCF";
    public static final String INPUT_GFF = "INPUT_GFF";
    public static final String INPUT_MITO_CODE = "INPUT_MITO_CODE";
    public static final String INPUT_GDNA_CODE = "INPUT_GDNA_CODE";

    /**
     * This key must be the same in createOutputs and generateCommand for the helper to bind the
     * output descriptor to its file name.
     */
    public static final String OUTPUT_ANNOTATED = "OUTPUT_ANNOTATED";

    public AnnotateSmallVariantsJob() {
        // jobDesc is used only after the superclass constructor has run, and that is where the
        // description, citation and link are attached.
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Annotates the functional impact of small variants with VEP. " +
                "Corrects annotations by genetic code and adds fields for SNP identification " +
                "and protein-altering status.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Each input below is required and carries its own flag; for example, the mitochondrial
        // chromosome name goes with -mchr.
        VariableDescriptor ref = VariableDescriptor.createDescriptorFor(INPUT_REF,
                VariableType.File, VariableRole.Input);
        ref.isRequired = true;
        ref.setVariableName("Reference Genome");
        ref.setHelpMsg("Reference genome. It has to end with .fasta.");
        ref.setCommandParamater("-r");
        jobDesc.addVariable(ref);

        VariableDescriptor mitoChr = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR,
                VariableType.String, VariableRole.Input);
        mitoChr.isRequired = true;
        mitoChr.setVariableName("Mitochondrial Chromosome");
        mitoChr.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChr.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChr);

        // The merged VCF is restricted to the VCF format and passed with --merged_vcf.
        VariableDescriptor mergedVcf = VariableDescriptor.createDescriptorFor(INPUT_MERGED_VCF,
                VariableType.File, VariableRole.Input);
        mergedVcf.isRequired = true;
        mergedVcf.setVariableName("Merged Small Variants VCF");
        mergedVcf.setHelpMsg("VCF file with merged small variant calls (output of call_small_variants).");
        mergedVcf.setCommandParamater("--merged_vcf");
        mergedVcf.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(mergedVcf);

        // The GFF input has no accepted format set, so only the reference and the help text
        // describe what is expected.
        VariableDescriptor gff = VariableDescriptor.createDescriptorFor(INPUT_GFF,
                VariableType.File, VariableRole.Input);
        gff.isRequired = true;
        gff.setVariableName("GFF Annotation File");
        gff.setHelpMsg("GFF3 annotation file for the reference genome.");
        gff.setCommandParamater("-gff");
        jobDesc.addVariable(gff);

        // The mitochondrial and genomic genetic codes are integers with a minimum of 1. They are
        // passed as -mcode and -gcode.
        IntVariableDescriptor mitoCode = VariableDescriptor.Int(INPUT_MITO_CODE, VariableRole.Input);
        mitoCode.isRequired = true;
        mitoCode.setVariableName("Mitochondrial Genetic Code");
        mitoCode.setHelpMsg("NCBI mitochondrial genetic code number.");
        mitoCode.setCommandParamater("-mcode");
        mitoCode.setMinValue(1D);
        jobDesc.addVariable(mitoCode);

        IntVariableDescriptor gdnaCode = VariableDescriptor.Int(INPUT_GDNA_CODE, VariableRole.Input);
        gdnaCode.isRequired = true;
        gdnaCode.setVariableName("Genomic DNA Genetic Code");
        gdnaCode.setHelpMsg("NCBI genomic DNA genetic code number.");
        gdnaCode.setCommandParamater("-gcode");
        gdnaCode.setMinValue(1D);
        jobDesc.addVariable(gdnaCode);
    }

    @Override
    protected void createOutputs() {
        // The output is neither required nor bound to a flag. Its file name reaches the command
        // through generateCommand.
        VariableDescriptor annotated = VariableDescriptor.createDescriptorFor(OUTPUT_ANNOTATED,
                VariableType.File, VariableRole.Output);
        annotated.setVariableName("Annotated Variants");
        annotated.setHelpMsg("VEP-annotated small variants with is_snp and is_protein_altering fields (annotated_variants.tab).");
        jobDesc.addVariable(annotated);
    }

    @Override
    protected void createOptions() {
        // Every option uses the id "auto", so each is identified by its flag. Threads defaults to
        // "16", and a value below 1 is outside its declared range.
        IntVariableDescriptor threads = VariableDescriptor.Int("auto", VariableRole.Option);
        threads.setVariableName("Threads");
        threads.setHelpMsg("Number of threads. Default: 16");
        threads.setDefaultValue("16");
        threads.setCommandParamater("--threads");
        threads.setMinValue(1D);
        jobDesc.addVariable(threads);

        // Defaults to "100000", with 1 as the lowest allowed value.
        IntVariableDescriptor minChromLen = VariableDescriptor.Int("auto", VariableRole.Option);
        minChromLen.setVariableName("Min Chromosome Length");
        minChromLen.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLen.setDefaultValue("100000");
        minChromLen.setCommandParamater("--min_chromosome_len");
        minChromLen.setMinValue(1D);
        jobDesc.addVariable(minChromLen);

        // This fraction has no default, while fractionRAM below defaults to "0.5".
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

        // Replace and Verbose are Checked options with a flag and no default.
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
        // Builds the perSVade command from this job, the option parameters, OUTPUT_ANNOTATED and
        // "annotated_variants.tab", then appends it to sb.
        sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_ANNOTATED, "annotated_variants.tab"));
    }
}
