/*
 * Registers the UMIc step as a workflow job. It declares one required input folder, two selection
 * lists and five integer settings, all required, and no outputs or rules. It then writes one shell
 * command that runs the UMIc.R script. createInputs and createOptions add descriptors to the
 * inherited jobDesc. generateCommand refers to those variables only through ${...} placeholders
 * typed into its text, so the IDs below and the names in that string have to be kept in step by
 * hand.
 */
package com.calvetro.prolive.jobs.postprocessing.umic;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

/**
 * The constants hold the variable IDs registered with jobDesc, and generateCommand spells them out
 * again inside a literal string.
 */
public class UMIcJob extends ISWFJob {

    // Job ID & NAME
    public static final String JOB_ID = "UMIcJob";
    public static final String JOB_NAME = "UMIc";
    /**
     * Goes first in the generated command; a space is appended before the arguments.
     */
    public static final String SCRIPT_NAME = "UMIc.R";

    // Required Inputs
    public static final String INPUT_FOLDER = "INPUT_FOLDER";

    // Options
    public static final String PARIED_DATA = "PARIED_DATA";
    /**
     * Each option ID appears in generateCommand as literal text behind JOB_ID and an underscore,
     * for example ${UMIcJob_UMI_LOC}. Renaming a constant does not update that string.
     */
    public static final String UMI_LOC = "UMI_LOC";
    public static final String UMI_LEN = "UMI_LEN";
    public static final String SEQ_LEN = "SEQ_LEN";
    public static final String COUNT_CUTOFF = "COUNT_CUTOFF";
    public static final String UMI_DIST = "UMI_DIST";
    public static final String SEQ_DIST = "SEQ_DIST";

    public UMIcJob() {
        // The third super argument, true, appears only in this job; both perSVade jobs use the
        // two-argument constructor.
        super(JOB_ID, JOB_NAME, true);
        jobDesc.setDesc("UMIc is a framework, written in R, implementing a new proposed method for UMI deduplication and reads correction. The method works at nucleotide level, taking into account the frequency and the mean quality of each base.");
    }

    @Override
    protected void createInputs() {
        // The single input is a folder rather than a file, and its placeholder is the script's
        // first argument.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(
                INPUT_FOLDER, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input
        );
        inputVar.setVariableName("Input fasta or fasta.gz folder");
        inputVar.isRequired = true;
        jobDesc.addVariable(inputVar);
    }

    /**
     * Nothing is declared as output. The command sends results to ${outputFolder}, which is not a
     * variable declared in this class.
     */
    @Override
    protected void createOutputs() {

    }

    @Override
    protected void createOptions() {
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(
                PARIED_DATA, VariableDescriptor.VariableRole.Option
        );
        optionVarSelectionList.isRequired = true;
        optionVarSelectionList.setVariableName("Paried Data");
        optionVarSelectionList.setHelpMsg("Type of data - paired or single.");
        // Each entry takes a label, then the short flag T or F, then a description. Index 0
        // preselects Paried.
        optionVarSelectionList.addOptionValue("Paried", "T", "Paried");
        optionVarSelectionList.addOptionValue("Single", "F", "Single");
        optionVarSelectionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionVarSelectionList);

        optionVarSelectionList = VariableDescriptor.SelectionList(
                UMI_LOC, VariableDescriptor.VariableRole.Option
        );
        optionVarSelectionList.isRequired = true;
        optionVarSelectionList.setVariableName("UMI Location");
        optionVarSelectionList.setHelpMsg("UMI Location.");
        optionVarSelectionList.addOptionValue("R1", "R1", "UMI located in Read1");
        optionVarSelectionList.addOptionValue("R2", "R2", "UMI located in Read2");
        // This value contains spaces and an ampersand. The double quotes around ${UMIcJob_UMI_LOC}
        // keep it as one argument, because unquoted the shell would split it and treat & as an
        // operator.
        optionVarSelectionList.addOptionValue("R1 & R2", "R1 & R2", "UMI located in Read1 and Read2");
        optionVarSelectionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionVarSelectionList);

        VariableDescriptor optionVar;
        // The five integer options that follow set neither a default nor min or max limits, unlike
        // the integer options of the perSVade jobs.
        optionVar = VariableDescriptor.createDescriptorFor(
                UMI_LEN, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option
        );
        optionVar.setVariableName("UMI lenght");
        optionVar.setHelpMsg("Length of the UMI");
        optionVar.isRequired = true;
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                SEQ_LEN, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option
        );
        optionVar.setVariableName("Sequence lenght");
        optionVar.setHelpMsg("Length of the sequence");
        optionVar.isRequired = true;
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                COUNT_CUTOFF, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option
        );
        optionVar.setVariableName("Counts Cutoff");
        optionVar.setHelpMsg("Min read counts per UMI, for initial data cleaning.");
        optionVar.isRequired = true;
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                UMI_DIST, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option
        );
        optionVar.setVariableName("UMI Distance");
        optionVar.setHelpMsg("Max UMI distance for UMI merging.");
        optionVar.isRequired = true;
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                SEQ_DIST, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option
        );
        optionVar.setVariableName("Sequence Distance");
        optionVar.setHelpMsg("Max sequence distance for UMI correction.");
        optionVar.isRequired = true;
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String progName = SCRIPT_NAME + " ";
        FolderVariable inputFolder = (FolderVariable) getVariable(INPUT_FOLDER);

        // The arguments are positional, with no flags: input folder, output folder, paired flag,
        // UMI location, UMI length, sequence length, count cutoff, UMI distance, sequence
        // distance. Reordering the descriptors in createOptions leaves the command unchanged, but
        // reordering this string changes what UMIc.R reads in each position.
        builder.append(BashHelper.command_withTrack(inputFolder.$(),
                progName + "${UMIcJob_INPUT_FOLDER} ${outputFolder} ${UMIcJob_PARIED_DATA} \"${UMIcJob_UMI_LOC}\" ${UMIcJob_UMI_LEN} ${UMIcJob_SEQ_LEN} ${UMIcJob_COUNT_CUTOFF} ${UMIcJob_UMI_DIST} ${UMIcJob_SEQ_DIST}", "UMIc"));
    }
}
