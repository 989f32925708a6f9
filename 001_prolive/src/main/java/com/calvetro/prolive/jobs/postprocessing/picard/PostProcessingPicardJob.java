/*
 * Builds a workflow job that, for each input BAM, sorts by coordinate and then marks duplicates in
 * one chained shell command. It registers the input list, an output-BAM list, a metrics list and
 * the shared Picard options plus a remove-duplicates flag. generateCommand emits a per-file batch
 * that appends both output paths and runs SortSam into the temp folder, then MarkDuplicates into
 * the output folder.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class PostProcessingPicardJob extends ISWFJob {
    public static final String JOB_ID = "postPicard";
    public static final String JOB_NAME = "Postprocessing picard";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;
    /**
     * This has the same string as PicardMarkDuplicatesJob's private metrics key, but here it is
     * public.
     */
    public static final String OUTPUT_METRICS_FILES = "OUTPUT_METRICS_FILES";


    public PostProcessingPicardJob() {
        super(JOB_ID, JOB_NAME);
        // Unlike the other Picard jobs, this sets a plain description and adds no citation or
        // manual link.
        jobDesc.setDesc("Duplicate marking and sorting Bam files using Picard tools.");
    }


    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Bam Files");
        bamOutputFile.setHelpMsg("Sorted Bam Files with the duplicates marked");
        jobDesc.addVariable(bamOutputFile);

        VariableDescriptor metricsOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_METRICS_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        metricsOutputFile.setVariableName("metrics Files");
        metricsOutputFile.setHelpMsg("Duplication metrics Files");
        jobDesc.addVariable(metricsOutputFile);
    }

    @Override
    protected void createOptions() {
        PicardHelper.createPicardSharedOptions(jobDesc);
        // The shared options must already exist for this lookup to find CREATE_INDEX; it then
        // defaults to true, as in PicardMarkDuplicatesJob.
        jobDesc.getVariableDescByCMDSwitch("CREATE_INDEX").setDefaultValue("true");

        // REMOVE_DUPLICATES
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Remove Duplicates");
        optionVar.setHelpMsg(" do not write duplicates to the output file instead of writing them with appropriate flags set.");
        optionVar.setCommandParamater("REMOVE_DUPLICATES=true");
        jobDesc.addVariable(optionVar);
    }


    @Override
    protected void createRules() {

    }

    // Per input BAM: SortSam by coordinate into the temp folder, then MarkDuplicates into the output folder
    @Override
    protected void generateCommand(StringBuilder builder) {
        // The same executable path starts both chained steps.
        String picard = Constants.PIPELINE_PICARD_EXE;

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
        FilesVariable outputMerticsFilesVar = (FilesVariable) getVariable(OUTPUT_METRICS_FILES);

        // The "&&" makes MarkDuplicates run only if SortSam exits successfully. The intermediate
        // ${tmpFolder}/${inputFileBaseName}.sorted.bam is written by one step and read by the
        // other, so both spellings must stay identical. User options go only to MarkDuplicates.
        // For base name s1, the outputs are ${outputFolder}/s1.bam and s1.metrics.txt, indexed by
        // ${_i}.
        builder.append(BashHelper.BatcherParallelSingleton(
                  inputBamFilesVar
                , st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
                    + st(BashHelper.arrayAdd(outputMerticsFilesVar, "${outputFolder}/${inputFileBaseName}.metrics.txt"))
                , picard + " SortSam " + PicardHelper.getTmpOption() + " VALIDATION_STRINGENCY=LENIENT SORT_ORDER=coordinate"
                        + " I=${_inputFile} O=${tmpFolder}/${inputFileBaseName}.sorted.bam && "
                        + picard + " MarkDuplicates " + PicardHelper.getTmpOption() + getOptionParamatersStrAs$()
                        + " VALIDATION_STRINGENCY=LENIENT"
                        + " I=${tmpFolder}/${inputFileBaseName}.sorted.bam "
                        + " O=" + outputBamFilesVar.$("${_i}")
                        + " M=" + outputMerticsFilesVar.$("${_i}")
                , "SortSam and MarkDuplicates")
        );
    }
}
