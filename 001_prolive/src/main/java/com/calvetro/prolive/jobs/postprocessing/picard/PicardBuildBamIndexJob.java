/*
 * Runs Picard BuildBamIndex on each input BAM in one parallel batch and writes one .bai index per
 * input into the output folder. The output array is filled per input and then read back by the
 * same index as each command's O= argument.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class PicardBuildBamIndexJob extends ISWFJob {
    public static final String JOB_ID = "picardBuildBamIndex";
    public static final String JOB_NAME = "Picard tools : BuildBamIndex";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    /**
     * Public, so downstream jobs can bind the index files by this key.
     */
    public static final String OUTPUT_BAI_FILES = "OUTPUT_BAI_FILES";

    public PicardBuildBamIndexJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc(PicardHelper.getDesc("BuildBamIndex : Generates a BAM index \".bai\" file for a coordinate-sorted BAM file."));
        PicardHelper.getCitation(jobDesc);
        jobDesc.addLink(PicardHelper.getManualLink("BuildBamIndex"));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
        varReadInputFile.setHelpMsg("Input coordinate-sorted Bam Files.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor baiOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAI_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        baiOutputFile.setVariableName("Bam index Files");
        baiOutputFile.setHelpMsg("Bam index (.bai) Files");
        jobDesc.addVariable(baiOutputFile);
    }

    @Override
    protected void createOptions() {

    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // Unlike the other Picard jobs here, no temp-dir option is added to the prefix.
        String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " BuildBamIndex ";

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outputBaiFilesVar = (FilesVariable) getVariable(OUTPUT_BAI_FILES);

        // If the input /data/s1.bam has base name s1, its entry becomes ${outputFolder}/s1.bai and
        // the command ends with "I=/data/s1.bam O=" followed by that path.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputBamFilesVar
                , st(BashHelper.arrayAdd(outputBaiFilesVar, "${outputFolder}/${inputFileBaseName}.bai"))
                , cmdPrefix + getOptionParamatersStrAs$() + " I=${_inputFile} O=" + outputBaiFilesVar.$("${_i}")
                , "BuildBamIndex"));
    }
}
