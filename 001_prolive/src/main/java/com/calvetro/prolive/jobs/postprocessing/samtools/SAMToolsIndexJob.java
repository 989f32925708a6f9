/*
 * Describes a workflow job that builds a samtools index for each input alignment file. The
 * constructor sets the job text and citation. createInputs, createOutputs and createOptions
 * register the input file list, the output file list and the index-type choice on jobDesc.
 * generateCommand reads those variables back by their keys and appends bash text to the builder
 * that links and indexes every input in turn.
 */
package com.calvetro.prolive.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsIndexJob extends ISWFJob {
    public static final String JOB_ID = "samtools_index";
    public static final String JOB_NAME = "Samtools : Index";
    public static final String INPUT_BAM_FILES = "INPUT_FILES";
    public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

    public SAMToolsIndexJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("This tool creates a \".bai\" or a \".csi\" Index file from a bam file.");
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
        SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto",
                VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Index Type");
        optionVar.setHelpMsg("Index Type to create.");
        optionVar.addOptionValue("BAI", "-b", "BAI Index");
        optionVar.addOptionValue("CSI", "-c", "CSI Index");
        // The command parameter is a single space rather than a flag name, so the chosen list
        // value (-b for BAI, -c for CSI) is what reaches samtools as its flag.
        optionVar.setCommandParamater(" ");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The trailing space keeps "index" apart from the option text appended right after it in
        // the per-file command.
        String cmdPrefix = "samtools index ";

        var inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);

        var outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

        // _ext is fixed to bam and feeds the output path built for each input as
        // ${outputFolder}/${inputFileBaseName}.${_ext}; for example, input /data/s1.bam gives
        // ${outputFolder}/s1.bam. That path is first made a symlink to the input and then indexed,
        // so the link must be created before samtools index runs, and the .bai or .csi file is
        // written next to the link in the output folder.
        builder.append(st("_ext=\"bam\""));

        // Link each input into the output folder, then index the link
        builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
                st("ln -s ${_inputFile} " + outputBamFilesVar.$("${_i}")) + cmdPrefix + getOptionParamatersStrAs$() + outputBamFilesVar.$("${_i}"), "samtools index"));
    }
}
