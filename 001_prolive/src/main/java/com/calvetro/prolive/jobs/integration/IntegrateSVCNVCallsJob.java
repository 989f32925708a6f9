/*
 * Describes a workflow job that merges structural-variant and copy-number calls into one VCF. It
 * declares the job's inputs, output and options as variable descriptors registered on the
 * inherited jobDesc, then builds the command line from them. Each descriptor pairs a display name
 * and help text with the command flag it is tied to. Inputs and the output use the string
 * constants below as their ids, while every option is created with the id "auto". generateCommand
 * passes this job, its option parameter string, the output id and a fixed output file name to
 * PerSVadeHelper.command and appends the result.
 */
package com.calvetro.prolive.jobs.integration;

import com.calvetro.prolive.jobs.PerSVadeHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * Integrate SV and CNV calls job.
 * Integrates the calls of structural variants (SVs) and copy number variants (CNVs) into a single .vcf file.
 */
public class IntegrateSVCNVCallsJob extends ISWFJob {

    /**
     * JOB_ID and JOB_NAME go to the superclass constructor. The input and output keys are the ids
     * their descriptors are registered under, and OUTPUT_VCF is also passed to the command
     * builder, so a changed value must agree in both places.
     */
    public static final String JOB_ID = "integrate_SV_CNV_calls";
    public static final String JOB_NAME = "Integrate SV && CNV Calls";
    public static final String INPUT_REF = "INPUT_REF";
    public static final String INPUT_SORTED_BAM = "INPUT_SORTED_BAM";
    public static final String INPUT_MITO_CHR = "INPUT_MITO_CHR";
    public static final String INPUT_REPEATS_FILE = "INPUT_REPEATS_FILE";
    public static final String INPUT_PLOIDY = "INPUT_PLOIDY";
    public static final String OUTPUT_VCF = "OUTPUT_VCF";


    /**
     * Sets the id and name through the superclass, then adds the description to jobDesc, along
     * with the citation and wiki link taken from PerSVadeHelper.
     */
    public IntegrateSVCNVCallsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Takes the output of call_SVs and/or call_CNVs and integrates them into a single .vcf file. " +
                "Removes redundant CNV calls that overlap equivalent SV calls. " +
                "Encodes how each variant affects genomic regions for functional annotation.");
        jobDesc.addPublication(PerSVadeHelper.getCitation());
        jobDesc.addLink(PerSVadeHelper.getWikiLink());
    }

    @Override
    protected void createInputs() {
        // Each input below is marked required and registered in the order written, and the string
        // given to setCommandParamater names the flag that goes with its value.
        VariableDescriptor refVar = VariableDescriptor.createDescriptorFor(INPUT_REF, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input);
        refVar.isRequired = true;
        refVar.setVariableName("Reference Genome");
        // The .fasta ending is stated only in the help text, and no accepted file format is added
        // for this file, unlike the sorted BAM input that follows.
        refVar.setHelpMsg("Reference genome. It has to end with .fasta.");
        refVar.setCommandParamater("-r");
        jobDesc.addVariable(refVar);

        VariableDescriptor sbamVar = VariableDescriptor.createDescriptorFor(INPUT_SORTED_BAM, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Input);
        sbamVar.isRequired = true;
        sbamVar.setVariableName("Sorted BAM");
        sbamVar.setHelpMsg("Sorted BAM file from alignment.");
        sbamVar.setCommandParamater("-sbam");
        sbamVar.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(sbamVar);

        // The mitochondrial chromosome is typed String rather than File, because it is a sequence
        // name inside the reference and not a path.
        VariableDescriptor mitoChrVar = VariableDescriptor.createDescriptorFor(INPUT_MITO_CHR, VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Input);
        mitoChrVar.isRequired = true;
        mitoChrVar.setVariableName("Mitochondrial Chromosome");
        mitoChrVar.setHelpMsg("Name of the mitochondrial chromosome in the reference genome.");
        mitoChrVar.setCommandParamater("-mchr");
        jobDesc.addVariable(mitoChrVar);

        // This is typed String rather than File so the literal value skip can be given. It is
        // required, yet it also has the default skip.
        VariableDescriptor repeatsVar = VariableDescriptor.createDescriptorFor(INPUT_REPEATS_FILE, VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Input);
        repeatsVar.isRequired = true;
        repeatsVar.setVariableName("Repeats File");
        repeatsVar.setHelpMsg("Path to repeats file or 'skip' to skip repeat masking.");
        repeatsVar.setDefaultValue("skip");
        repeatsVar.setCommandParamater("--repeats_file");
        jobDesc.addVariable(repeatsVar);

        // Ploidy uses the Int descriptor factory with its minimum set to 1 and its maximum set to
        // 2, matching the help text, so a value such as 3 falls above the maximum.
        IntVariableDescriptor ploidyVar = VariableDescriptor.Int(INPUT_PLOIDY, VariableDescriptor.VariableRole.Input);
        ploidyVar.isRequired = true;
        ploidyVar.setVariableName("Ploidy");
        ploidyVar.setHelpMsg("Ploidy of the organism (1 or 2).");
        ploidyVar.setCommandParamater("-p");
        ploidyVar.setMinValue(1);
        ploidyVar.setMaxValue(2);
        jobDesc.addVariable(ploidyVar);
    }

    @Override
    protected void createOutputs() {
        // The single output sets neither isRequired nor a command flag. The file name
        // SV_and_CNV_variant_calling.vcf in its help text is the same name passed to the command
        // builder in generateCommand.
        VariableDescriptor vcfVar = VariableDescriptor.createDescriptorFor(OUTPUT_VCF, VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Output);
        vcfVar.setVariableName("Integrated VCF");
        vcfVar.setHelpMsg("Integrated SV and CNV calls in VCF format (SV_and_CNV_variant_calling.vcf).");
        vcfVar.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(vcfVar);
    }

    @Override
    protected void createOptions() {
        // Options carry the id "auto" instead of a constant, and none of them sets isRequired.
        // Where a default is set it is given as a string, such as "16" threads here.
        IntVariableDescriptor threadsVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        threadsVar.setVariableName("Threads");
        threadsVar.setHelpMsg("Number of threads. Default: 16");
        threadsVar.setDefaultValue("16");
        threadsVar.setCommandParamater("--threads");
        threadsVar.setMinValue(1);
        jobDesc.addVariable(threadsVar);

        // Both directory options are typed File and have no default value set here, so the SV and
        // CNV call directories appear only as user-set options.
        VariableDescriptor outdirSVOptVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Option);
        outdirSVOptVar.setVariableName("Call SVs Output Dir");
        outdirSVOptVar.setHelpMsg("Path to call_SVs output directory.");
        outdirSVOptVar.setCommandParamater("--outdir_callSVs");
        jobDesc.addVariable(outdirSVOptVar);

        VariableDescriptor outdirCNVOptVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Option);
        outdirCNVOptVar.setVariableName("Call CNVs Output Dir");
        outdirCNVOptVar.setHelpMsg("Path to call_CNVs output directory.");
        outdirCNVOptVar.setCommandParamater("--outdir_callCNVs");
        jobDesc.addVariable(outdirCNVOptVar);

        IntVariableDescriptor minChromLenVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        minChromLenVar.setVariableName("Min Chromosome Length");
        minChromLenVar.setHelpMsg("The minimum length to consider chromosomes for calculating the window length. Default: 100000");
        minChromLenVar.setDefaultValue("100000");
        minChromLenVar.setCommandParamater("--min_chromosome_len");
        minChromLenVar.setMinValue(1);
        jobDesc.addVariable(minChromLenVar);

        // This memory fraction has no default, while the RAM fraction below defaults to "0.5".
        // Neither descriptor sets a minimum or maximum, so the 0.95 cap appears only in the help
        // text.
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

        // Replace and Verbose are Checked options, each tied to a bare flag, and neither sets a
        // default.
        VariableDescriptor replaceOptVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        replaceOptVar.setVariableName("Replace");
        replaceOptVar.setHelpMsg("Re-run all steps by deleting the output directory.");
        replaceOptVar.setCommandParamater("--replace");
        jobDesc.addVariable(replaceOptVar);

        VariableDescriptor verboseOptVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        verboseOptVar.setVariableName("Verbose");
        verboseOptVar.setHelpMsg("Print a verbose log.");
        verboseOptVar.setCommandParamater("--verbose");
        jobDesc.addVariable(verboseOptVar);
    }

    /**
     * Beyond the required flags and the min and max bounds set above, no constraints between
     * variables are declared.
     */
    @Override
    protected void createRules() {
        // No rules needed
    }

    /**
     * Appends the string returned by PerSVadeHelper.command to the caller's builder. The helper
     * receives this job, the option string from getOptionParamatersStrAs$, the output id and the
     * name SV_and_CNV_variant_calling.vcf, which must stay in step with the output's help text.
     */
    @Override
    protected void generateCommand(StringBuilder sb) {
        sb.append(PerSVadeHelper.command(this, getOptionParamatersStrAs$(), OUTPUT_VCF, "SV_and_CNV_variant_calling.vcf"));
    }
}
