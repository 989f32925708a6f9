/*
 * Describes a workflow job that merges several sorted alignment files into one file with samtools
 * merge. createInputs registers the file list and a required name, defaulting to "merged", that
 * becomes the merged file's base name. createOptions adds five optional flags (-1, -f, -h, -n,
 * -r), all under the "auto" id. generateCommand emits bash that fixes the output path from that
 * name, loops over the inputs to collect them into one shell variable, and then runs a single
 * tracked merge over that list.
 */
package com.calvetro.prolive.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsMergeJob extends ISWFJob {
    public static final String JOB_ID = "samtools_merge";
    public static final String JOB_NAME = "Samtools : Merge";
    public static final String INPUT_BAM_FILES = "INPUT_FILES";
    /**
     * This string is the base of the output file name, not only a label; generateCommand places it
     * between ${outputFolder}/ and .bam.
     */
    public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";
    public static final String OUTPUT_BAM_FILE = "OUTPUT_BAM_FILE";

    public SAMToolsMergeJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Merge multiple sorted alignment files, producing a single sorted output file that contains all the input records and maintains the existing sort order.");
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = VariableDescriptor.
                createDescriptorFor(INPUT_BAM_FILES,
                        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Alignment Files");
        varReadInputFile.setHelpMsg("Input Bam Files to merge.");
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_SAMPLE_NAME,
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Output Merged File Name");
        // Flagging the value as a file name matters because it is pasted straight into the output
        // path; with the default it gives merged.bam.
        inputVar.setIsFileName(true);
        inputVar.isRequired = true;
        inputVar.setDefaultValue("merged");
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Merged Bam File");
        bamOutputFile.setHelpMsg("Merged Bam File");
        jobDesc.addVariable(bamOutputFile);
    }

    @Override
    protected void createOptions() {
        // Each of these options reuses the local optionVar and is added under the "auto" id. The
        // checked ones carry only their flag, while the -h entry is a File option and so carries a
        // header file path after its flag.
        VariableDescriptor optionVar = VariableDescriptor.
                createDescriptorFor("auto",
                        VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use zlib compression level 1 to compress the output.");
        optionVar.setHelpMsg("Use zlib compression level 1 to compress the output.");
        optionVar.setCommandParamater("-1");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Force to overwrite the output file if present.");
        optionVar.setHelpMsg("Force to overwrite the output file if present.");
        optionVar.setCommandParamater("-f");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.File,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Optional Sam file to copy the header from.");
        optionVar.setHelpMsg(" Use the lines of the file as @ headers to be copied to out.bam, replacing any header lines that would otherwise be copied from the first input bam file.");
        optionVar.setCommandParamater("-h");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("The input alignments are sorted by read names rather than by chromosomal coordinates");
        optionVar.setHelpMsg("The input alignments are sorted by read names rather than by chromosomal coordinates");
        optionVar.setCommandParamater("-n");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Attach an RG tag to each alignment. The tag value is inferred from file names.");
        optionVar.setHelpMsg("Attach an RG tag to each alignment. The tag value is inferred from file names.");
        optionVar.setCommandParamater("-r");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The trailing space separates "merge" from the option text that follows it in the final
        // command.
        String cmdPrefix = "samtools merge ";

        var inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);

        var outputBamFileVar = (FileVariable) getVariable(OUTPUT_BAM_FILE);

        builder.append(st("_ext=\"bam\""));
        // One name is used for the shell variable that is reset, appended to inside the loop and
        // expanded in the final command, so all three steps act on the same list.
        String mergeBamsInputStr = "mergeBamIn";

        builder.append(st(BashHelper.assign("sampleName", getVariable(INPUT_SAMPLE_NAME).$())));

        // Clearing the list first means it holds only the inputs appended by the loop below, with
        // nothing left over from earlier assignments.
        builder.append(st(BashHelper.assign(mergeBamsInputStr, "")));
        // The output path is set before the loop and does not depend on the inputs; with the
        // default name it is ${outputFolder}/merged.bam.
        builder.append(st(BashHelper.assign(outputBamFileVar, "${outputFolder}/" + getVariable(INPUT_SAMPLE_NAME).$() + ".bam")));

        // Collect all input files into one space-separated list
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.strAppend(mergeBamsInputStr, "  ${_inputFile}")), true));

        // samtools merge expects the output file before the inputs, so the output path precedes
        // the collected list. Because the list is expanded without quotes, the shell splits it
        // into one argument per file. For inputs a.bam and b.bam the list holds "  a.bam  b.bam",
        // and the command ends with the output path followed by a.bam and b.bam. The first
        // argument passes the list's expansion to command_withTrack along with the command.
        builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr), cmdPrefix + getOptionParamatersStrAs$() + outputBamFileVar.$() + " " + $(mergeBamsInputStr), "Samtools Merge"));
    }
}
