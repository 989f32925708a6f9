/*
 * Builds a workflow job that combines every input BAM into a single file with Picard
 * MergeSamFiles. The create methods register the input list, a required output-name string, one
 * output BAM and the merge options on jobDesc. generateCommand appends one entry, built from that
 * name, to the output array. It then emits a single MergeSamFiles command that takes all inputs
 * and writes to that entry.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class PicardMergeSamFilesJob extends ISWFJob {
    public static final String JOB_ID = "picardMergeSamFiles";
    public static final String JOB_NAME = "Picard - MergeSamFiles";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    /**
     * This key holds the output file name, not a read-group or sample field; generateCommand uses
     * it to build the merged BAM path.
     */
    public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";
    public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;

    public PicardMergeSamFilesJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc(PicardHelper.getDesc("MergeSamFiles : Merges multiple SAM and/or BAM files into a single file."));
        PicardHelper.getCitation(jobDesc);
        jobDesc.addLink(PicardHelper.getManualLink("MergeSamFiles"));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
        varReadInputFile.setHelpMsg("Input Bam Files to merge.");
        jobDesc.addVariable(varReadInputFile);

        // Marked as a required file name with default "merged", so without user input the output
        // becomes ${outputFolder}/merged.bam.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_SAMPLE_NAME, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Output Merged File Name");
        inputVar.setIsFileName(true);
        inputVar.isRequired = true;
        inputVar.setDefaultValue("merged");
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Merged Bam File");
        bamOutputFile.setHelpMsg("Merged Bam File");
        jobDesc.addVariable(bamOutputFile);
    }

    @Override
    protected void createOptions() {
        // Unlike the MarkDuplicates jobs, this does not override CREATE_INDEX, so the helper's
        // default applies.
        PicardHelper.createPicardSharedOptions(jobDesc);

        // SORT_ORDER
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Sort Order");
        optionVarSelectionList.setHelpMsg("Sort order of the output file. Default value: coordinate");
        optionVarSelectionList.addOptionValue("unsorted");
        optionVarSelectionList.addOptionValue("queryname");
        optionVarSelectionList.addOptionValue("coordinate");
        optionVarSelectionList.setCommandParamater("SORT_ORDER");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // ASSUME_SORTED
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Assume Sorted");
        optionVar.setHelpMsg("If true, assume that the input files are in the same sort order as the requested output sort order, even if their headers say otherwise.");
        optionVar.setCommandParamater("ASSUME_SORTED=true");
        jobDesc.addVariable(optionVar);

        // MERGE_SEQUENCE_DICTIONARIES
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Merge Sequence Dictionaries");
        optionVar.setHelpMsg("Merge the sequence dictionaries of the inputs when they differ.");
        optionVar.setCommandParamater("MERGE_SEQUENCE_DICTIONARIES=true");
        jobDesc.addVariable(optionVar);

        // USE_THREADING
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use Threading");
        optionVar.setHelpMsg("Use an extra thread for reading and writing the records.");
        optionVar.setCommandParamater("USE_THREADING=true");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {

    }

    // Merges all the input BAMs into <name>.bam
    @Override
    protected void generateCommand(StringBuilder builder) {
        String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " MergeSamFiles " + PicardHelper.getTmpOption();

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

        // The single output path is appended before the command, so the script defines index 0
        // before the MergeSamFiles line reads it.
        builder.append(st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/" + getVariable(INPUT_SAMPLE_NAME).$() + ".bam")));
        builder.append(BashHelper.command_withTrack(inputBamFilesVar.$("0"),
                cmdPrefix + getOptionParamatersStrAs$() + BashHelper.hlpCmdSwitchAppend(inputBamFilesVar, "I", "=")
                        + " O=" + outputBamFilesVar.$("0"),
                "MergeSamFiles"));
    }
}
