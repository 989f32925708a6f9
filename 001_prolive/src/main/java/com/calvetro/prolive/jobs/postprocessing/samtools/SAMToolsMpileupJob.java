/*
 * Describes a workflow job that runs samtools mpileup once per group of alignment files.
 * createInputs registers a reference, the Bam file list and an optional list of group names, using
 * the helper classes for the first two. createOptions delegates its option set to SamtoolsHelper.
 * generateCommand emits bash that first buckets the Bam files by group name and then loops over
 * the groups, writing one .mpileup file per group and recording each path in the output list.
 */
package com.calvetro.prolive.jobs.postprocessing.samtools;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class SAMToolsMpileupJob extends ISWFJob {
    public static final String JOB_ID = "samtools_mpileup";
    public static final String JOB_NAME = "samtools : mpileup";
    /**
     * Group names are read by the same ${_i} index as the Bam files, so the nth name applies to
     * the nth file.
     */
    public static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_MPILEUP_FILES = "OUTPUT_MPILEUP_FILES";

    public SAMToolsMpileupJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = SamtoolsHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varInput = VariableDescriptor.
                createDescriptorFor(INPUT_SAMPLES_GROUP,
                        VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.setVariableName("Samples groups");
        varInput.setHelpMsg("Samples groups.");
        jobDesc.addVariable(varInput);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor mpileupOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_MPILEUP_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        mpileupOutputFile.setVariableName("mpileup files");
        mpileupOutputFile.setHelpMsg("mpileup files");
        jobDesc.addVariable(mpileupOutputFile);
    }

    @Override
    protected void createOptions() {
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {

    }

    // One mpileup per samples group: the Bam files given the same group name (one name per Bam file, in order) are piled up
    // together; a Bam file without a group name is its own group, named after the file.
    @Override
    protected void generateCommand(StringBuilder builder) {
        String cmdPrefix = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        JobVariable groupsVar = getVariable(INPUT_SAMPLES_GROUP);
        FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_MPILEUP_FILES);

        // The associative array maps each group name to its space-prefixed Bam list, and declare
        // -A requires bash. Bash does not keep insertion order for associative keys, so groupNames
        // records each name once, in the order it is first seen.
        builder.append(st("declare -A groupBams=()"));
        builder.append(st("groupNames=()"));
        // For each Bam file, a name is added to groupNames only while its bucket is still empty,
        // which keeps the list free of duplicates. For example, files a, b and c with groups T, T
        // and none give groupBams[T]=" a b" and a bucket for c's base name holding " c", so two
        // mpileups run. An ungrouped file whose base name equals an existing group name joins that
        // group.
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
                st(BashHelper.assign("groupName", groupsVar.$("${_i}")))
                        + st("[ -z \"${groupName}\" ] && " + BashHelper.assign("groupName", "${inputFileBaseName}"))
                        + st("[ -z \"${groupBams[$groupName]}\" ] && groupNames+=(\"${groupName}\")")
                        + st("groupBams[$groupName]+=\" ${_inputFile}\""), true));
        // Within each group, the output path is added to the output list before the command runs.
        // The unquoted bucket expands into separate file arguments, and -o writes to
        // ${outputFolder}/<group>.mpileup.
        builder.append(st("for groupName in \"${groupNames[@]}\"; do"));
        builder.append(st(BashHelper.arrayAdd(outputFilesVar, "${outputFolder}/${groupName}.mpileup")));
        builder.append(BashHelper.command_withTrack("${groupName}",
                cmdPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(SamtoolsHelper.Mpileup)
                        + " ${groupBams[$groupName]} -o ${outputFolder}/${groupName}.mpileup", "samtools mpileup"));
        builder.append(st("done"));
    }
}
