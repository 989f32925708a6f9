/*
 * Registers a copy-number job that, for each normal/tumor BAM pair, runs samtools mpileup over
 * both files and hands the pileup to VarScan2 copynumber. The create methods fill jobDesc with the
 * reference, the two BAM lists, the output file list and the tunable options. generateCommand then
 * reads those variables back by name and appends one parallel shell batch to the script builder.
 * Pairs are matched by position: the i-th normal BAM goes with the i-th tumor BAM.
 */
package com.calvetro.prolive.jobs.calling.varscan2;

import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.jobs.VarScanHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class VarScanCNVJob extends ISWFJob {
    /**
     * Also passed to VarScanHelper.getManualLink, so it selects the manual link as well as
     * identifying the job.
     */
    public static final String JOB_ID = "copynumberVarScan";
    public static final String JOB_NAME = "VarScan2 - copynumber";
    /**
     * generateCommand passes these keys to getVariable and casts the results to FilesVariable, so
     * they must name the variables that the VarScanHelper factories in createInputs register.
     */
    public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
    /**
     * createOutputs declares this variable as a Files output, which is what lets generateCommand
     * cast it to FilesVariable; each pair appends one path to it.
     */
    public static final String OUTPUT_COPYNUMBER_FILES = "OUTPUT_COPYNUMBER";

    public VarScanCNVJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Copy number changes of each tumor sample against its normal sample, from their samtools mpileup with VarScan2 copynumber.");
        jobDesc.addPublication(VarScanHelper.getCitation());
        jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor refVar = VarScanHelper.createReferenceVar();
        jobDesc.addVariable(refVar);

        VariableDescriptor inputVar = VarScanHelper.createInputNormalBamFilesVar();
        jobDesc.addVariable(inputVar);

        inputVar = VarScanHelper.createInputTumorBamFilesVar();
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor output = VariableDescriptor.createDescriptorFor(OUTPUT_COPYNUMBER_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        output.setVariableName("Copy number Files");
        output.setHelpMsg("Raw copy number calls, one region per line (.copynumber).");
        jobDesc.addVariable(output);
    }

    @Override
    protected void createOptions() {
        // Every option gets the id "auto" and is bound to a VarScan flag through
        // setCommandParamater; the defaults quoted in the help texts are only messages, and no
        // value is set here.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality");
        optionVar.setHelpMsg("Minimum base quality to count for coverage. Default is 20");
        optionVar.setCommandParamater("--min-base-qual");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum mapping quality");
        optionVar.setHelpMsg("Minimum read mapping quality to count for coverage. Default is 20");
        optionVar.setCommandParamater("--min-map-qual");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum coverage");
        optionVar.setHelpMsg("Minimum coverage threshold for copynumber segments. Default is 20");
        optionVar.setCommandParamater("--min-coverage");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum segment size");
        optionVar.setHelpMsg("Minimum segment size in bp. Default is 10");
        optionVar.setCommandParamater("--min-segment-size");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum segment size");
        optionVar.setHelpMsg("Maximum segment size in bp. Default is 100");
        optionVar.setCommandParamater("--max-segment-size");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Data ratio");
        optionVar.setHelpMsg("The normal/tumor input data ratio for copynumber adjustment. Default is 1.0");
        optionVar.setCommandParamater("--data-ratio");
        jobDesc.addVariable(optionVar);

        // Registers the samtools mpileup options on the same descriptor; generateCommand renders
        // them with the "Mpileup" selector onto the mpileup call, apart from the VarScan flags.
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {
    }

    // Per normal/tumor pair: one mpileup of both, then VarScan copynumber writes <outputPrefix>.copynumber
    @Override
    protected void generateCommand(StringBuilder builder) {
        String mpileup = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
        // The command writes ${tmpFolder}/<prefix>.pileup, and the && runs VarScan only when
        // mpileup succeeds. "-q 1" drops reads with mapping quality 0, and "--mpileup 1" makes
        // VarScan read both samples from that one pileup file.
        String varscan = VarScanHelper.getVarscanCmdPrefix() + " copynumber ";

        FilesVariable inputNormalBamFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
        FilesVariable inputTumorBamFilesVar = (FilesVariable) getVariable(INPUT_TUMOR_BAM_FILES);
        FilesVariable outCopynumberFilesVar = (FilesVariable) getVariable(OUTPUT_COPYNUMBER_FILES);

        // The normal list is the first argument, so it sets how many pairs are processed; the
        // tumor list must be at least as long for ${_i} to resolve. outputPrefix is the output of
        // hlp_lncName on the two base names, or, when that output is empty, the two names joined
        // by an underscore. For example, base names s1_normal and s1_tumor with an empty helper
        // result record ${outputFolder}/s1_normal_s1_tumor.copynumber.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputNormalBamFilesVar,
                st(BashHelper.assign("normalBaseName", BashHelper.getBaseName(inputNormalBamFilesVar, "${_i}")))
                        + st(BashHelper.assign("tumarBaseName", BashHelper.getBaseName(inputTumorBamFilesVar, "${_i}")))
                        + st(BashHelper.assign("outputPrefix", "$(hlp_lncName $normalBaseName $tumarBaseName )"))
                        + st("[ -z \"$outputPrefix\" ] && " + BashHelper.assign("outputPrefix", "${normalBaseName}_${tumarBaseName}"))
                        + st(BashHelper.arrayAdd(outCopynumberFilesVar, "${outputFolder}/${outputPrefix}.copynumber")),
                mpileup + getOptionParamatersStrAs$("Mpileup") + " -q 1 " + inputNormalBamFilesVar.$("${_i}") + " " + inputTumorBamFilesVar.$("${_i}")
                        + " > ${tmpFolder}/${outputPrefix}.pileup && "
                        + varscan + " ${tmpFolder}/${outputPrefix}.pileup ${outputFolder}/${outputPrefix} --mpileup 1 " + getOptionParamatersStrAs$(),
                "Varscan copynumber"));
    }
}
