/*
 * Declares a workflow job that builds a Mutect2 panel of normals with GATK
 * CreateSomaticPanelOfNormals, from either normal VCFs or normal BAMs. A required mode selection
 * chooses the input type, and two rules enable the BAM list or the VCF list according to that
 * choice. generateCommand writes bash text in this order: reference preparation, a fixed output
 * path, then, only when the mode is BAM, a parallel Mutect2 tumor-only run per BAM that appends
 * each result to the VCF list, and finally one panel call over that list.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKCreateSomaticPanelOfNormalsJob extends ISWFJob {

    static public final String JOB_ID = "createSomaticPON";
    static public final String JOB_NAME = "GATK - CreateSomaticPanelOfNormals";

    static public final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    /**
     * Shares its id string with the VCF inputs of the ApplyVQSR and FilterMutectCalls jobs; in BAM
     * mode the same variable also receives the Mutect2 outputs.
     */
    static public final String INPUT_NORMAL_VCF_FILES = "INPUT_VARIANTS_VCF";

    static public final String OUTPUT_PON_FILE = "PONsFile";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;
    /**
     * Id of the mode variable; the BAM and VCF values below serve both as option keys and as the
     * strings that the rules and the bash If compare against.
     */
    public static final String CREATE_MODE = "createMode";
    public static final String CREATE_MODE_BAM = "BAM";
    public static final String CREATE_MODE_VCF = "VCF";

    public GATKCreateSomaticPanelOfNormalsJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);

        jobDesc.setDesc("Make a panel of normals for use with Mutect2");

        GATKHelper.getCitation(jobDesc);
        jobDesc.addPublication(GATKHelper.getCitationNBT2514());

        jobDesc.addLink(GATKHelper.getManualLink("CreateSomaticPanelOfNormals", "org_broadinstitute_hellbender_tools_walkers_mutect_CreateSomaticPanelOfNormals.php"));

    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        SelectionListVariableDescriptor modeVar = VariableDescriptor.SelectionList(CREATE_MODE, VariableDescriptor.VariableRole.Input);
        modeVar.isRequired = true;
        modeVar.setVariableName("Input File Type");
        modeVar.setHelpMsg("If the input files are Bam, first run Mutect2 in Tumor Only mode with the default parameters, otherwise you can run mutect2 separately and provide here VCF files.");
        modeVar.addOptionValue(CREATE_MODE_VCF, "VCF", "Normal Input to CreateSomaticPanelOfNormals");
        modeVar.addOptionValue(CREATE_MODE_BAM, "BAM", "If provided BAM Input, will run Mutect2's tumor-only mode first then CreateSomaticPanelOfNormals");
        // Index 0 is the first option added, VCF, so VCF mode is selected unless the user changes
        // it.
        modeVar.setDefaultIndexValue(0);
        jobDesc.addVariable(modeVar);


        VariableDescriptor varReadInputFile;
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_NORMAL_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Normal Files");
        varReadInputFile.setHelpMsg("Input Files of normal samples. (VCF or BAM formats)");
        jobDesc.addVariable(varReadInputFile);

        // Marked required like the VCF input; the rules in createRules enable one of the two lists
        // depending on the mode.
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_NORMAL_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Normal Files");
        varReadInputFile.setHelpMsg("Input Files of normal samples. (VCF or BAM formats)");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {

        VariableDescriptor variantOutputFile;
        // Not marked required, unlike the inputs; generateCommand assigns it a single path rather
        // than one path per sample.
        variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_PON_FILE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Filtered Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        SelectionListVariableDescriptor optionVarSelectionList;
        VariableDescriptor optionVar;
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Duplicate Sample Strategy");
        optionVarSelectionList.setHelpMsg("How to handle duplicate sample");
        optionVarSelectionList.addOptionValue("THROW_ERROR", "THROW_ERROR", "Throw error to fail");
        optionVarSelectionList.addOptionValue("CHOOSE_FIRST", "CHOOSE_FIRST", "Use the first vcf with each sample name");
        optionVarSelectionList.addOptionValue("ALLOW_ALL", "ALLOW_ALL", "Use all samples regardless of duplicate sample names");
        optionVarSelectionList.setCommandParamater("--duplicate-sample-strategy");
        jobDesc.addVariable(optionVarSelectionList);

        // Integer passed as --min-sample-count; no default value is set on this descriptor, so the
        // 2 in the help text is not supplied by this code.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Min Sample Count");
        optionVar.setHelpMsg("Number of samples containing a variant site required to include it in the panel of normals. Default is 2");
        optionVar.setCommandParamater("--min-sample-count");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {

        // Each rule enables one input list when the mode equals the given value: BAM mode enables
        // the normal BAM list, and VCF mode enables the normal VCF list.
        new VariablesRule(getVariable(CREATE_MODE), getVariable(INPUT_NORMAL_BAM_FILES), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, CREATE_MODE_BAM, true);
        new VariablesRule(getVariable(CREATE_MODE), getVariable(INPUT_NORMAL_VCF_FILES), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, CREATE_MODE_VCF, true);

    }

    @Override
    protected void generateCommand(StringBuilder sb) {
        String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " CreateSomaticPanelOfNormals " + GATKHelper.getTmpOption();
        // Second prefix for the Mutect2 step; it uses the same GATK command and temp option as the
        // panel tool.
        String mutect2CmdPrefix = GATKHelper.getGATKCmdPrefix() + " Mutect2 " + GATKHelper.getTmpOption();
        // In BAM mode each BAM at index ${_i} is also passed to getSamRG, and that output becomes
        // the -tumor sample name for its Mutect2 run.
        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
        FilesVariable vcfFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_VCF_FILES);
        FilesVariable ponFileVar = (FilesVariable) getVariable(OUTPUT_PON_FILE);


        // Besides preparation, this reference is passed to Mutect2 as -R in BAM mode.
        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
        GATKHelper.checkPrepareReference(sb, refFileVar);

        // The same path is written here and again as the -O argument of the panel call, so both
        // strings must change together; the BAM branch is appended after this line and before the
        // panel command, so its VCFs are in the list before the panel step reads it.
        sb.append(st(BashHelper.assign(ponFileVar, "${outputFolder}/pon.vcf")));
        // In BAM mode, run Mutect2 tumor-only on each normal BAM to produce the VCFs for the panel
        sb.append(BashHelper.If(BashConditions.Equal(getVariable(CREATE_MODE), CREATE_MODE_BAM)).
                Then(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
                        st(BashHelper.arrayAdd(vcfFilesVar, "${outputFolder}/${inputFileBaseName}_pon.vcf")),
                                st(BashHelper.assign("sampleTumorName", "$(getSamRG " + inputBamFilesVar.$("${_i}") + " )")) +
                                mutect2CmdPrefix + "-R " + refFileVar.$() + " -I ${_inputFile} -tumor ${sampleTumorName}  -O " + vcfFilesVar.$("${_i}")
                        ,
                        "Mutect2 Tumor-Mode Only")));

        // Runs once, after the optional BAM branch; the comma-joined list from hlpArrAppend is
        // passed to command_withTrack, and hlpCmdSwitchAppend turns the list into -vcfs arguments;
        // e.g. if a BAM's base name is normal1, its entry is ${outputFolder}/normal1_pon.vcf.
        sb.append(BashHelper.command_withTrack(BashHelper.hlpArrAppend(vcfFilesVar, ","),
                cmdPrefix + getOptionParamatersStrAs$() + BashHelper.hlpCmdSwitchAppend(vcfFilesVar, "-vcfs", " ") + " -O ${outputFolder}/pon.vcf"
                , "CreateSomaticPanelOfNormals"));


    }
}
