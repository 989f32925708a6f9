package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKVariantRecalibratorJob extends ISWFJob {
    public static final String JOB_ID = "variantRecalibrator";
    public static final String JOB_NAME = "GATK - VariantRecalibrator";
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String OUTPUT_RECAL_TABLE = "OUTPUT_RECAL_TABLE";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;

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
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = null;
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);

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
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " VariantRecalibrator " + GATKHelper.getTmpOption();

        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);

        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_RECAL_TABLE);

        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        String outputExt = ".vcf";

        GATKHelper.checkPrepareReference(builder, refFileVar);

    }
}
