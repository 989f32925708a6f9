package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class GATKGermlineCNVCallerJob extends ISWFJob {
    public static final String JOB_ID = "germlineCNVCaller";
    public static final String JOB_NAME = "Call CNVs with Germline CNV Caller";

    static String cmdPrefix = Constants.PIPELINE_BASE_PATH + "gatk --java-options \"-Xmx4g\" GermlineCNVCaller ";

    public GATKGermlineCNVCallerJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("GermlineCNVCaller : Calls copy-number variants in germline samples");
        jobDesc.setRef(GATKHelper.getCitation("GermlineCNVCaller : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_copynumber_GermlineCNVCaller.php\">Manual Page</a>"));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Count Files");
        varReadInputFile.setHelpMsg("Input Count Files.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor("OUTPUT_VARIANTS_VCF", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

    }
}
