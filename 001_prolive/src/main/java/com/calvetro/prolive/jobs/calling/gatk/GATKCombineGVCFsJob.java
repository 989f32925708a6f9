/*
 * Describes a workflow job that merges several GVCF files into one with GATK CombineGVCFs and
 * writes the bash that runs it. The constructor sets the description and citation. The create
 * methods register the reference, the GVCF inputs, a samples-group string list, the output VCF and
 * a chosen set of shared GATK options on jobDesc. generateCommand later reads those variables back
 * by the same ids and assembles a single command line.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKCombineGVCFsJob extends ISWFJob {
    public static final String JOB_ID = "combineGVCFs";
    public static final String JOB_NAME = "GATK - CombineGVCFs";

    /**
     * The variable id is the string INPUT_VARIANTS_VCF, not the constant's name, and
     * GATKGenotypeGVCFJob registers its input under the same id; generateCommand looks the files
     * up by this id.
     */
    public static final String INPUT_GVCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    /**
     * generateCommand fetches the reference variable under this id, so it has to stay equal to the
     * bag's reference id.
     */
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;

    /**
     * Registered as an optional list of strings; unlike the GVCF input it is not marked required.
     */
    private static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";

    public GATKCombineGVCFsJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Merges HaplotypeCaller GVCF files into a single GVCF with appropriate annotations");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("CombineGVCFs", "org_broadinstitute_hellbender_tools_walkers_CombineGVCFs.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_GVCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        // Required, because the command line is built from these files: each one becomes a -V
        // argument.
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input GVCF Files");
        varReadInputFile.setHelpMsg("Input GVCF Files.");
        varReadInputFile.addAcceptedFileFormat("GVCF");
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_GROUP, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.setVariableName("Samples groups");
        varInput.setHelpMsg("Samples groups.");
        jobDesc.addVariable(varInput);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        // Only the listed shared switches are offered for this tool; their values reach the
        // command line through getOptionParamatersStrAs$ in generateCommand.
        GATKHelper.createSharedOptions(jobDesc, new String[]{
                GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
                GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY});
    }

    /**
     * No rules between variables are defined for this job.
     */
    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The temp-directory option comes straight after the tool name, and every later switch is
        // appended after it.
        String combineGVCFsPrefix = GATKHelper.getGATKCmdPrefix() + " CombineGVCFs " + GATKHelper.getTmpOption();

        FilesVariable inputGVCFFilesVar = (FilesVariable) getVariable(INPUT_GVCF_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        // The reference preparation text goes into the builder before the merge command, so it
        // runs first in the generated script.
        GATKHelper.checkPrepareReference(builder, refFileVar);
        // This must be set before the next two statements, which expand ${sampleName}; with this
        // value the merged file is ${outputFolder}/allSamples.merged.g.vcf.
        builder.append(st(BashHelper.assign("sampleName", "allSamples")));

        // all input GVCFs are merged into a single output file
        builder.append(st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${sampleName}.merged.g.vcf")));
        // The comma-joined input list is the tracked argument, and each input gets its own -V
        // switch, so inputs a.g.vcf and b.g.vcf give -V a.g.vcf -V b.g.vcf. The -O path has to
        // match the path added to the output array just above.
        builder.append(BashHelper.command_withTrack(BashHelper.hlpArrAppend(inputGVCFFilesVar, ","), combineGVCFsPrefix + getOptionParamatersStrAs$() + BashHelper.hlpCmdSwitchAppend(inputGVCFFilesVar, "-V", " ") + " -O ${outputFolder}/${sampleName}.merged.g.vcf", "CombineGVCFs"));
    }
}
