/*
 * Calls SNPs and indels for each BAM with VarScan2, going through a samtools mpileup file. Its
 * reference, BAM input and SNP and indel output descriptors come from VarScanHelper, and
 * SamtoolsHelper is given jobDesc after this class's own VarScan thresholds are added.
 * generateCommand fetches the descriptors back through this class's key constants, so these must
 * equal the keys the helpers set.
 */
package com.calvetro.prolive.jobs.calling;

import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.jobs.VarScanHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class CallingVarScanJob extends ISWFJob {

    public static final String JOB_ID = "callingVarScan";
    public static final String JOB_NAME = "Variant Calling - VarScan";
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    /**
     * OUTPUT_SNP_VCF and OUTPUT_INDEL_VCF are the keys VarScanHelper gives its SNP and indel
     * output descriptors. If the strings differ, getVariable in generateCommand finds nothing
     * under them.
     */
    public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
    public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";

    public CallingVarScanJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("SNPs and indels of each sample called from its samtools mpileup with VarScan2 mpileup2snp and mpileup2indel.");
        jobDesc.addPublication(VarScanHelper.getCitation());
        jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
    }

    @Override
    protected void createInputs() {
        // The reference descriptor carries -f and the sub-program name Mpileup, the same name
        // generateCommand passes for the mpileup part of the command.
        VariableDescriptor refVar = VarScanHelper.createReferenceVar();
        jobDesc.addVariable(refVar);

        VariableDescriptor inputVar = VarScanHelper.createInputBamFilesVar();
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor output = VarScanHelper.createOutputSNPVCFFilesVar();
        jobDesc.addVariable(output);

        output = VarScanHelper.createOutputIndelVCFFilesVar();
        jobDesc.addVariable(output);
    }

    @Override
    protected void createOptions() {
        // None of the VarScan thresholds is required or has a default value set here.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum read depth");
        optionVar.setHelpMsg("Minimum read depth at a position to make a call. Default is 8");
        optionVar.setCommandParamater("--min-coverage");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum supporting reads");
        optionVar.setHelpMsg("Minimum supporting reads at a position to call variants. Default is 2");
        optionVar.setCommandParamater("--min-reads2");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality");
        optionVar.setHelpMsg("Minimum base quality at a position to count a read. Default is 15");
        optionVar.setCommandParamater("--min-avg-qual");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum variant allele frequency");
        optionVar.setHelpMsg("Minimum variant allele frequency threshold. Default is 0.01");
        optionVar.setCommandParamater("--min-var-freq");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("P-value threshold");
        optionVar.setHelpMsg("Default p-value threshold for calling variants. Default is 0.99");
        optionVar.setCommandParamater("--p-value");
        jobDesc.addVariable(optionVar);

        // Called after the VarScan thresholds, on the same jobDesc.
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {
    }

    // Per Bam file: samtools mpileup into the temp folder, then VarScan mpileup2snp and mpileup2indel on it
    @Override
    protected void generateCommand(StringBuilder builder) {
        // Both prefixes come from the helpers, so the tool locations are set in one place. The
        // VarScan prefix already ends in a space.
        String mpileup = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
        String varscan = VarScanHelper.getVarscanCmdPrefix();

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outSnpFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_SNP_VCF);
        FilesVariable outIndelFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_INDEL_VCF);
        // One pileup per input under ${tmpFolder}, padded with spaces so it can sit between other
        // words of the command. mpileup writes it and both VarScan steps read it.
        String pileup = " ${tmpFolder}/${inputFileBaseName}.pileup ";

        // The three steps are joined by &&, so a failed mpileup stops both VarScan runs for that
        // file. --output-vcf 1 makes both VarScan steps write VCF, which goes to the SNP and indel
        // paths appended for the same file.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputBamFilesVar,
                st(BashHelper.arrayAdd(outSnpFilesVar, "${outputFolder}/${inputFileBaseName}.snp.vcf"))
                        + st(BashHelper.arrayAdd(outIndelFilesVar, "${outputFolder}/${inputFileBaseName}.indel.vcf")),
                mpileup + getOptionParamatersStrAs$("Mpileup") + " ${_inputFile} > " + pileup + " && "
                        + varscan + " mpileup2snp " + pileup + getOptionParamatersStrAs$() + " --output-vcf 1 > " + outSnpFilesVar.$("${_i}") + " && "
                        + varscan + " mpileup2indel " + pileup + getOptionParamatersStrAs$() + " --output-vcf 1 > " + outIndelFilesVar.$("${_i}"),
                "Varscan"));
    }
}
