/*
 * Describes the GATK VariantRecalibrator step and emits bash that builds one recalibration model
 * per input VCF. Besides the reference and the input VCFs, it takes a required list of resource
 * VCFs. generateCommand prepares the reference and the resource files, then folds every resource
 * into one shell string of --resource arguments. It runs the tool per input with that string,
 * writing a .recal table and a .tranches file side by side in the output folder.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKVariantRecalibratorJob extends ISWFJob {
    public static final String JOB_ID = "variantRecalibrator";
    public static final String JOB_NAME = "GATK - VariantRecalibrator";
    /**
     * Same id string as the filtration job's input, so both expose their VCF input under one key.
     */
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String OUTPUT_RECAL_TABLE = "OUTPUT_RECAL_TABLE";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;
    /**
     * Each file in this list becomes one --resource argument in generateCommand, labelled with
     * that file's base name.
     */
    public static final String INPUT_RESOURCE_FILES = "RESOURCE_FILES";
    public static final String ANNOTATIONS = "ANNOTATIONS";

    public GATKVariantRecalibratorJob() {
        super(JOB_ID, JOB_NAME);

        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Build a recalibration model to score variant quality for filtering purposes");
        jobDesc.setRef(
                GATKHelper.getCitation(
                        GATKHelper.getManualPage(
                                "VariantRecalibrator",
                                "org_broadinstitute_hellbender_tools_walkers_vqsr_VariantRecalibrator.php"
                        )
                )
        );

    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = null;
        varReferenceFasta = GATKHelper.createReferenceVar();
        // Unlike the filtration job, the required flag here is left as createReferenceVar sets it.
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = null;
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varResources = VariableDescriptor.createDescriptorFor(INPUT_RESOURCE_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varResources.isRequired = true;
        varResources.setVariableName("Training and truth sites");
        // The "prior Q10" in the help matches the fixed prior=10.0 that generateCommand writes for
        // every resource. All resources are also marked training and truth and not known.
        varResources.setHelpMsg("VCF files of known true variants, used as training and truth sites (prior Q10), each named after its file.");
        varResources.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varResources);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = null;
        variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_RECAL_TABLE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Output recalibration tables");
        variantOutputFile.setHelpMsg("Output recalibration tables");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        GATKHelper.createSharedOptions(
                jobDesc
        );

        // Required Strings option passed with -an. Its default holds three annotations in one
        // comma-separated string.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(ANNOTATIONS, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Annotations to use");
        optionVar.setHelpMsg("The INFO annotations of the input VCF files the model is built on.");
        optionVar.setDefaultValue("QD,MQ,FS");
        optionVar.setCommandParamater("-an");
        jobDesc.addVariable(optionVar);

        // Offers exactly two modes. Per the help text, SNP applies when none is chosen.
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Recalibration mode");
        optionVarSelectionList.setHelpMsg("Recalibration mode to employ. Default SNP");
        optionVarSelectionList.addOptionValue("SNP", "SNP", "Recalibrating only SNPs");
        optionVarSelectionList.addOptionValue("INDEL", "INDEL", "Recalibrating only INDELs");
        optionVarSelectionList.setCommandParamater("--mode");
        jobDesc.addVariable(optionVarSelectionList);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum Gaussians");
        optionVar.setHelpMsg("Maximum number of Gaussians of the positive model (fewer for small call sets). Default 8");
        optionVar.setCommandParamater("--max-gaussians");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // Options are concatenated straight after this prefix in the batch command, followed by
        // -V, the resource string, -O and --tranches-file.
        String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " VariantRecalibrator " + GATKHelper.getTmpOption();

        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);

        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_RECAL_TABLE);

        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        // Reference and resource preparation are appended first, so both run before the loops that
        // reference these files.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        FilesVariable resourcesFilesVar = (FilesVariable) getVariable(INPUT_RESOURCE_FILES);
        // Prepared before the resource loop below, so the resource VCFs are set up before the
        // script names them in --resource arguments.
        GATKHelper.checkPrepareKnownSitesIndex(builder, resourcesFilesVar);

        // one --resource argument per resource file; the tranches file sits beside each recalibration table
        String resourceCMDStr = "resourceCMDStr";
        // Reset to empty first, so the appends below start from a known value rather than anything
        // already in the shell.
        builder.append(st(BashHelper.assign(resourceCMDStr, "")));
        // With resources whose base names are hapmap and omni, the string ends up as "
        // --resource:hapmap,known=false,training=true,truth=true,prior=10.0 <hapmap path>
        // --resource:omni,... <omni path>", one argument per file.
        builder.append(BashHelper.Batcher_noLog(resourcesFilesVar, st(BashHelper.strAppend(resourceCMDStr,
                " --resource:${inputFileBaseName},known=false,training=true,truth=true,prior=10.0 ${_inputFile}")), true));

        // Appended after the resource loop because every run expands the finished resource string.
        // An input with base name calls gets ${outputFolder}/calls.recal added to the output list.
        // Its tranches go to ${outputFolder}/calls.tranches in the same folder.
        builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar,
                st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.recal")),
                cmdPrefix + getOptionParamatersStrAs$() + " -V ${_inputFile} " + $(resourceCMDStr) + " -O " + outFilesVar.$("${_i}")
                        + " --tranches-file ${outputFolder}/${inputFileBaseName}.tranches",
                "VariantRecalibrator"));
    }
}
