/*
 * Builds a workflow job that marks duplicate reads in BAM files with Picard MarkDuplicates. The
 * constructor and the create methods fill the shared jobDesc with a description, inputs, outputs
 * and options. generateCommand then reads the input, output-BAM and metrics variables back by key
 * and appends bash text to the builder. That text first checks and sorts the inputs by coordinate,
 * then runs one MarkDuplicates call per input file. Each call adds one BAM path and one metrics
 * path to the output arrays, and the command refers to them by the current index.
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

public class PicardMarkDuplicatesJob extends ISWFJob {
    public static final String JOB_ID = "picardMarkDuplicates";
    public static final String JOB_NAME = "Picard - MarkDuplicates";
    /**
     * generateCommand looks up the metrics variable under this key, so it must match the key used
     * when the descriptor is created in createOutputs.
     */
    private static final String OUTPUT_METRICS_FILES = "OUTPUT_METRICS_FILES";
    /**
     * Reuses the bag's key names so that this job's BAM variables are stored under the same names
     * as the bag's.
     */
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;






    public PicardMarkDuplicatesJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc(PicardHelper.getDesc("MarkDuplicates : This tool locates and tags duplicate reads in a BAM " +
                "or SAM file, where duplicate reads are defined as originating from a single fragment of DNA. "));
        PicardHelper.getCitation(jobDesc);
        jobDesc.addLink(PicardHelper.getManualLink("MarkDuplicates"));
    }





    @Override
    protected void createInputs() {
        // generateCommand casts whatever is stored under INPUT_BAM_FILES to FilesVariable, so this
        // descriptor has to produce a file-list variable under that key.
        VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        // REMOVE_DUPLICATES
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Remove Duplicates");
        inputVar.setHelpMsg(" do not write duplicates to the output file instead of writing them with appropriate flags set.");
        inputVar.setCommandParamater("REMOVE_DUPLICATES=true");
        jobDesc.addVariable(inputVar);
    }





    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        // Only the BAM output is required; the metrics descriptor below does not set isRequired.
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Bam Files");
        bamOutputFile.setHelpMsg("Bam Files");
        jobDesc.addVariable(bamOutputFile);

        // Uses the private metrics key, so this variable exists only for this job's own lookup in
        // generateCommand.
        VariableDescriptor metricsOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_METRICS_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        metricsOutputFile.setVariableName("metrics Files");
        metricsOutputFile.setHelpMsg("metrics Files");
        jobDesc.addVariable(metricsOutputFile);
    }





    @Override
    protected void createOptions() {
        // The shared Picard options must be added first, because the next line looks up a
        // descriptor this class never creates itself.
        PicardHelper.createPicardSharedOptions(jobDesc);
        // CREATE_INDEX now defaults to true, so every MarkDuplicates output is indexed unless the
        // user clears it.
        jobDesc.getVariableDescByCMDSwitch("CREATE_INDEX").setDefaultValue("true");

        // Both locals are reassigned for each option. This is fine because each object is passed
        // to addVariable before the local is overwritten.
        VariableDescriptor optionVar;
        SelectionListVariableDescriptor optionVarSelectionList;

        // BARCODE_TAG
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Barcode SAM tag");
        optionVar.setHelpMsg("Barcode SAM tag (ex. BC for 10X Genomics)");
        optionVar.setCommandParamater("BARCODE_TAG");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);

        // READ_ONE_BARCODE_TAG
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Read one barcode SAM tag");
        optionVar.setHelpMsg("Read one barcode SAM tag (ex. BX for 10X Genomics)");
        optionVar.setCommandParamater("READ_ONE_BARCODE_TAG");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);

        // READ_TWO_BARCODE_TAG
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Read two barcode SAM tag");
        optionVar.setHelpMsg("Read two barcode SAM tag (ex. BX for 10X Genomics)");
        optionVar.setCommandParamater("READ_TWO_BARCODE_TAG");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);

        // TAG_DUPLICATE_SET_MEMBERS
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("TAG DUPLICATE SET MEMBERS");
        optionVarSelectionList.addOptionValue("true");
        optionVarSelectionList.addOptionValue("false");
        optionVarSelectionList.setHelpMsg(
                "If a read appears in a duplicate set, add two tags. The first tag, " +
                        "DUPLICATE_SET_SIZE_TAG (DS), indicates the size of the duplicate set. The smallest possible DS " +
                        "value is 2 which occurs when two reads map to the same portion of the reference only one of which is marked as duplicate. " +
                        "The second tag, DUPLICATE_SET_INDEX_TAG (DI), represents a unique identifier" +
                        " for the duplicate set to which the record belongs. This identifier is the index-in-file " +
                        "of the representative read that was selected out of the duplicate set. Default is false.");
        optionVarSelectionList.setCommandParamater("TAG_DUPLICATE_SET_MEMBERS");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // REMOVE_SEQUENCING_DUPLICATES
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("REMOVE SEQUENCING DUPLICATES");
        optionVarSelectionList.setHelpMsg("If true remove 'optical' duplicates and other duplicates that appear to have arisen from the sequencing process instead of the library preparation process, even if REMOVE_DUPLICATES is false. If REMOVE_DUPLICATES is set, all duplicates are removed and this option is ignored. Default value: false. ");
        optionVarSelectionList.addOptionValue("true");
        optionVarSelectionList.addOptionValue("false");
        optionVarSelectionList.setCommandParamater("REMOVE_SEQUENCING_DUPLICATES");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // TAGGING_POLICY
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Duplicate Tagging Policy");
        // These strings are passed to Picard verbatim, so their spelling and case must match the
        // tool's accepted TAGGING_POLICY values.
        optionVarSelectionList.addOptionValue("DontTag");
        optionVarSelectionList.addOptionValue("OpticalOnly");
        optionVarSelectionList.addOptionValue("All");
        optionVarSelectionList.setHelpMsg("Determines how duplicate types are recorded in the DT optional attribute. Default value: DontTag");
        optionVarSelectionList.setCommandParamater("TAGGING_POLICY");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // ASSUME_SORT_ORDER
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Assume Sort Order");
        optionVarSelectionList.setHelpMsg("If set, assume that the input file has this order even if the header says otherwise.");
        // All five sort orders are offered, including duplicate and unknown, which MergeSamFiles'
        // SORT_ORDER list does not include.
        optionVarSelectionList.addOptionValue("unsorted");
        optionVarSelectionList.addOptionValue("queryname");
        optionVarSelectionList.addOptionValue("coordinate");
        optionVarSelectionList.addOptionValue("duplicate");
        optionVarSelectionList.addOptionValue("unknown");
        optionVarSelectionList.setCommandParamater("ASSUME_SORT_ORDER");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // DUPLICATE_SCORING_STRATEGY
        optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Scoring Strategy");
        optionVarSelectionList.setHelpMsg("The scoring strategy for choosing the non-duplicate among candidates. Default value: SUM_OF_BASE_QUALITIES.");
        optionVarSelectionList.addOptionValue("SUM_OF_BASE_QUALITIES");
        optionVarSelectionList.addOptionValue("TOTAL_MAPPED_REFERENCE_LENGTH");
        optionVarSelectionList.addOptionValue("RANDOM");
        optionVarSelectionList.setCommandParamater("DUPLICATE_SCORING_STRATEGY");
        optionVarSelectionList.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVarSelectionList);

        // OPTICAL_DUPLICATE_PIXEL_DISTANCE
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("OPTICAL DUPLICATE PIXEL DISTANCE");
        optionVar.setHelpMsg("The maximum offset between two duplicate clusters in order to consider them optical duplicates. The default is appropriate for unpatterned versions of the Illumina platform. For the patterned flowcell models, 2500 is moreappropriate. Default value: 100");
        optionVar.setCommandParamater("OPTICAL_DUPLICATE_PIXEL_DISTANCE");
        optionVar.setCommandParamaterSep("=");
        jobDesc.addVariable(optionVar);
    }


    /**
     * No rules are defined, so options are not constrained against each other here.
     */
    @Override
    protected void createRules() {

    }

    // Sorts the input BAMs by coordinate, then runs MarkDuplicates on each one, writing a BAM and a metrics file per input
    @Override
    protected void generateCommand(StringBuilder builder) {
        // Built once and shared by every per-file command, so the temp option is identical for all
        // inputs.
        String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " MarkDuplicates " + PicardHelper.getTmpOption();

        // These casts hold only while each key maps to a FilesVariable; any other variable type
        // fails here with a ClassCastException.
        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
        FilesVariable outputMerticsFilesVar = (FilesVariable) getVariable(OUTPUT_METRICS_FILES);


        // This runs before the batch block, so the check-and-sort text comes first in the script.
        // The same input variable is passed in both positions and is then the list iterated below.
        PicardHelper.generateCheckandSortBam(builder, inputBamFilesVar, inputBamFilesVar, "coordinate");

        // For each input, the setup part appends one BAM path and one metrics path. ${_i} then
        // indexes those arrays, so both arrays must gain exactly one entry per input to stay
        // aligned. For an input whose base name is s1, the outputs are ${outputFolder}/s1.bam and
        // ${outputFolder}/s1.metrics.txt. Two inputs with the same base name therefore map to the
        // same paths. LENIENT validation is appended after the user options.
        builder.append(BashHelper.BatcherParallelSingleton(
                  inputBamFilesVar
                , st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
                    + st(BashHelper.arrayAdd(outputMerticsFilesVar, "${outputFolder}/${inputFileBaseName}.metrics.txt"))
                , cmdPrefix + getOptionParamatersStrAs$()
                        + " VALIDATION_STRINGENCY=LENIENT"
                        + " I=${_inputFile} "
                        + " O=" + outputBamFilesVar.$("${_i}")
                        + " M=" + outputMerticsFilesVar.$("${_i}")
                , "MarkDuplicates")
        );
    }

}
