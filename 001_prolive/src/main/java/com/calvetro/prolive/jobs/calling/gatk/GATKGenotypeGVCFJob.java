/*
 * Describes a workflow job that runs GATK GenotypeGVCFs separately on each input GVCF and writes
 * the bash for it. The create methods register the reference, the required GVCF inputs, the output
 * VCF list and the shared GATK options on jobDesc. generateCommand reads them back by id, writes
 * the reference preparation first, and then emits a parallel batch with one command per input
 * file.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKGenotypeGVCFJob extends ISWFJob {
    public static final String JOB_ID = "genotypeGVCFs";
    public static final String JOB_NAME = "GATK - GenotypeGVCFs";

    /**
     * Same id string as the CombineGVCFs input, and generateCommand fetches the files under it.
     */
    public static final String INPUT_GVCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;

    public GATKGenotypeGVCFJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Perform joint genotyping on one or more samples pre-called with HaplotypeCaller");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("GenotypeGVCFs", "org_broadinstitute_hellbender_tools_walkers_GenotypeGVCFs.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_GVCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input GVCF Files");
        varReadInputFile.setHelpMsg("Input GVCF Files.");
        varReadInputFile.addAcceptedFileFormat("GVCF");
        jobDesc.addVariable(varReadInputFile);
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
        // Unlike CombineGVCFs, this list also offers the BAM MD5 switch.
        GATKHelper.createSharedOptions(jobDesc, new String[]{
                GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
                GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
                GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY
                });
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String genotypeGVCFsPrefix = GATKHelper.getGATKCmdPrefix() + " GenotypeGVCFs " + GATKHelper.getTmpOption();

        FilesVariable inputGVCFFilesVar = (FilesVariable) getVariable(INPUT_GVCF_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        // Written before the batch, so the reference is prepared before any genotyping command
        // starts.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // genotype each input GVCF in parallel, one output vcf per input
        builder.append(BashHelper.BatcherParallelSingleton(inputGVCFFilesVar, st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")), genotypeGVCFsPrefix + getOptionParamatersStrAs$() + " -V ${_inputFile}  -O " + outFilesVar.$("${_i}"), "GenotypeGVCFs"));
    }
}
