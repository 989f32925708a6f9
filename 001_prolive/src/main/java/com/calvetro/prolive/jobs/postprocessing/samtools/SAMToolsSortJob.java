/*
 * Describes a workflow job that sorts each input alignment file with samtools sort. The
 * constructor sets the job text and citation. The create methods register the input file list, the
 * output file list and three options: compression level, sort by read name, and output format.
 * generateCommand emits bash that, for every input, records an output path in the output list and
 * then runs one sort command that writes to that path.
 */
package com.calvetro.prolive.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsSortJob extends ISWFJob {
    public static final String JOB_ID = "samtools_sort";
    public static final String JOB_NAME = "Samtools : Sort";
    public static final String INPUT_BAM_FILES = "INPUT_FILES";
    public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

    public SAMToolsSortJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Samtools Sort tool sort alignments by leftmost coordinates, or by read name.");
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReadInputFile = VariableDescriptor.
                createDescriptorFor(INPUT_BAM_FILES,
                        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Aligned Reads Files");
        varReadInputFile.setHelpMsg("Input [Bam|SAM|CRAM] Files to sort.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Bam Files");
        bamOutputFile.setHelpMsg("Bam Files");
        jobDesc.addVariable(bamOutputFile);
    }

    @Override
    protected void createOptions() {
        // The integer option is bounded to 0 through 9, the range samtools accepts for -l. In that
        // range, 0 means uncompressed and 9 means the best compression.
        IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto",
                VariableDescriptor.VariableRole.Option);
        optionVarInt.setVariableName("Compression Level");
        optionVarInt.setHelpMsg("Set the desired compression level for the final output file, ranging from 0 (uncompressed) or 1 (fastest but minimal compression) to 9 (best compression but slowest to write), similarly to gzip(1)'s compression level setting.");
        optionVarInt.setMaxValue(9);
        optionVarInt.setMinValue(0);
        optionVarInt.setCommandParamater("-l");
        jobDesc.addVariable(optionVarInt);

        VariableDescriptor optionVar = VariableDescriptor.
                createDescriptorFor("auto",
                        VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Sort by Names");
        optionVar.setHelpMsg("Sort by read names (i.e., the QNAME field) rather than by chromosomal coordinates");
        optionVar.setCommandParamater("-n");
        jobDesc.addVariable(optionVar);

        // The -O choice sets the format samtools writes (bam, sam or cram). The file name built in
        // generateCommand takes its extension from _ext, not from this choice.
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto",
                VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Output Format");
        optionVarSelectionList.setHelpMsg("By default will be the same as the input format.");
        optionVarSelectionList.addOptionValue("Bam", "bam", "Bam file fromat");
        optionVarSelectionList.addOptionValue("Sam", "sam", "Sam file fromat");
        optionVarSelectionList.addOptionValue("Cram", "cram", "Cram file fromat");
        optionVarSelectionList.setCommandParamater("-O");
        jobDesc.addVariable(optionVarSelectionList);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The trailing space separates "sort" from the option text appended after it.
        String cmdPrefix = "samtools sort ";

        var inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);

        var outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

        // _ext is set to bam and used in the path added for each input,
        // ${outputFolder}/${inputFileBaseName}.${_ext}; input /data/r1.sam, for example, gives
        // ${outputFolder}/r1.bam.
        builder.append(st("_ext=\"bam\""));
        // The output entry for index ${_i} is added before the sort command reads it back, so the
        // path passed after -o is the one just recorded. The input file comes last, following the
        // options and -o, and each input produces exactly one sorted output.
        builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
                cmdPrefix + getOptionParamatersStrAs$() + " -o" + outputBamFilesVar.$("${_i}") + " ${_inputFile}", "samtools sort"));
    }
}
