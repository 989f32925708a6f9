package com.calvetro.prolive.jobs.postprocessing.samtools;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class SAMToolsMpileupJob extends ISWFJob {
    public static final String JOB_ID = "samtools_mpileup";
    public static final String JOB_NAME = "samtools : mpileup";
    public static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_MPILEUP_FILES = "OUTPUT_MPILEUP_FILES";

    public SAMToolsMpileupJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = SamtoolsHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varInput = VariableDescriptor.
                createDescriptorFor(INPUT_SAMPLES_GROUP,
                        VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.setVariableName("Samples groups");
        varInput.setHelpMsg("Samples groups.");
        jobDesc.addVariable(varInput);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_MPILEUP_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("mpileup files");
        variantOutputFile.setHelpMsg("mpileup files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

    }

    @Override
    protected void createRules() {

    }
}
