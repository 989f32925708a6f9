/*
 * Registers a somatic variant job that calls SNPs and indels for each normal/tumor BAM pair by
 * piping samtools mpileup straight into VarScan2 somatic with VCF output. The create methods fill
 * jobDesc with the reference, the two BAM lists, the SNP and indel VCF output lists, an internal
 * list, and the caller and mpileup options. generateCommand appends three pieces in order: a
 * GATKHelper reference step, a sequential loop that fixes every pair's output names, and a
 * parallel loop that runs the caller with those names. The two loops share the output arrays, so
 * the naming loop has to come first.
 */
package com.calvetro.prolive.jobs.calling.varscan2;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.jobs.VarScanHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class VarScanSomaticJob extends ISWFJob {
    public static final String JOB_ID = "somaticVarScan";
    public static final String JOB_NAME = "VarScan2 somatic variants";

    public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
    /**
     * Package-private key of an internal Files list; the naming loop appends one "normal,tumor"
     * path pair to it per index.
     */
    static final String INTER_SAMPLE_FILES = "SAMPLE_FILES";


    /**
     * These keys must match the descriptors from VarScanHelper.createOutputSNPVCFFilesVar and
     * createOutputIndelVCFFilesVar, because generateCommand looks them up under these names and
     * casts the results to FilesVariable.
     */
    public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
    public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";

    public VarScanSomaticJob() {
        super(JOB_ID, JOB_NAME);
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
        VariableDescriptor output = VarScanHelper.createOutputSNPVCFFilesVar();
        jobDesc.addVariable(output);

        output = VarScanHelper.createOutputIndelVCFFilesVar();
        jobDesc.addVariable(output);

        // Its role is Internal, yet it is declared among the outputs; the Files type is what makes
        // the FilesVariable cast in generateCommand hold.
        VariableDescriptor internalNames = VariableDescriptor.createDescriptorFor(INTER_SAMPLE_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        jobDesc.addVariable(internalNames);
    }

    @Override
    protected void createOptions() {
        // Every option gets the id "auto" and is bound to a VarScan somatic flag; the help texts
        // quote defaults, but no value is set here.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum read depth");
        optionVar.setHelpMsg("Minimum coverage in normal and tumor to call variant. Default is 8");
        optionVar.setCommandParamater("--min-coverage");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum coverage Normal");
        optionVar.setHelpMsg("Minimum coverage in normal to call somatic. Default is 8");
        optionVar.setCommandParamater("--min-coverage-normal");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum coverage tumor");
        optionVar.setHelpMsg("Minimum coverage in tumor to call somatic. Default is 6");
        optionVar.setCommandParamater("--min-coverage-tumor");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum variant frequency to call a heterozygote");
        optionVar.setHelpMsg("Minimum variant frequency to call a heterozygote. Default is 0.10");
        optionVar.setCommandParamater("--min-var-freq");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum frequency to call homozygote");
        optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
        optionVar.setCommandParamater("--min-freq-for-hom");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Estimated purity (non-tumor content) of normal sample");
        optionVar.setHelpMsg("Estimated purity (non-tumor content) of normal sample. Default is 1.00");
        optionVar.setCommandParamater("--normal-purity");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Estimated purity (tumor content) of tumor sample");
        optionVar.setHelpMsg("Estimated purity (tumor content) of tumor sample. Default is 1.00");
        optionVar.setCommandParamater("--tumor-purity");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("P-value threshold to call a heterozygote");
        optionVar.setHelpMsg("P-value threshold to call a heterozygote. Default is 0.99");
        optionVar.setCommandParamater("--p-value");
        jobDesc.addVariable(optionVar);


        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("P-value threshold to call a somatic site");
        optionVar.setHelpMsg("P-value threshold to call a somatic site. Default is 0.05");
        optionVar.setCommandParamater("--somatic-p-value");
        jobDesc.addVariable(optionVar);


        // Registers the samtools mpileup options; generateCommand renders them with the "Mpileup"
        // selector onto the mpileup call, apart from the VarScan flags.
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {


    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        // Trailing spaces keep the arguments appended later as separate shell tokens.
        String mpileup = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
        String varscan = VarScanHelper.getVarscanCmdPrefix() + " somatic ";

        // Both loops pair the i-th normal with the i-th tumor, so the two lists must be in
        // matching order, and the tumor list must be at least as long as the normal list.
        FilesVariable inputNormalBamFilesVar = (FilesVariable) (getVariable(INPUT_NORMAL_BAM_FILES));
        FilesVariable inputTumorBamFilesVar = (FilesVariable) (getVariable(INPUT_TUMOR_BAM_FILES));

        FilesVariable outSnpFilesVar = (FilesVariable) (getVariable(OUTPUT_VARIANTS_SNP_VCF));
        FilesVariable outIndelFilesVar = (FilesVariable) (getVariable(OUTPUT_VARIANTS_INDEL_VCF));
        // This uses the shared ProliveVariableBag key rather than a class constant, so the
        // reference must be registered under that name by VarScanHelper.createReferenceVar.
        JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);
        // The naming loop below fills this list and both output lists with one entry per index.
        // Pair i is named from hlp_lncName of the two base names when it prints something, or else
        // from both names joined by an underscore. For s1_normal and s1_tumor with an empty
        // result, that gives ${outputFolder}/s1_normal_s1_tumor.snp.vcf and .indel.vcf.
        FilesVariable internalSamplesNames = (FilesVariable) (getVariable(INTER_SAMPLE_FILES));

        // Appended before both loops, so the reference step comes ahead of every per-pair command
        // in the generated script.
        GATKHelper.checkPrepareReference(builder, refFileVar);


        // Pair each normal/tumor sample and derive the output file names from their common name
        builder.append(BashHelper.Batcher_noLog(
                inputNormalBamFilesVar,

                st(BashHelper.arrayAdd(internalSamplesNames, inputNormalBamFilesVar.$("${_i}") + "," + inputTumorBamFilesVar.$("${_i}")))

                        + st(BashHelper.assign("normalBaseName", BashHelper.getBaseName(inputNormalBamFilesVar, "${_i}")))
                        + st(BashHelper.assign("tumarBaseName", BashHelper.getBaseName(inputTumorBamFilesVar, "${_i}")))

                        + st(BashHelper.assign("tempName", "$(hlp_lncName $normalBaseName $tumarBaseName )"))
                        + BashHelper.If(
                        BashConditions.emptyStr("$tempName")
                ).Then(

                                st(BashHelper.arrayAdd(outSnpFilesVar, "${outputFolder}/${normalBaseName}_${tumarBaseName}.snp.vcf"))
                                        + st(BashHelper.arrayAdd(outIndelFilesVar, "${outputFolder}/${normalBaseName}_${tumarBaseName}.indel.vcf"))
                        ).Else(
                                st(BashHelper.arrayAdd(outSnpFilesVar, "${outputFolder}/${tempName}.snp.vcf"))
                                        + st(BashHelper.arrayAdd(outIndelFilesVar, "${outputFolder}/${tempName}.indel.vcf"))
                        ),
                true
        ));


        // Runs over the normal list again, with an empty preamble. outputPrefix is recovered from
        // the SNP name recorded at the same index, using getBaseName with the suffix .snp.vcf, so
        // the SNP and indel files of a pair share a prefix. mpileup streams both BAMs into VarScan
        // through a pipe; "-q 1" drops reads with mapping quality 0, "-B" disables base alignment
        // quality, and "--output-vcf 1" asks VarScan for VCF output.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputNormalBamFilesVar,
                "",
                st(BashHelper.assign("outputPrefix", BashHelper.getBaseName(outSnpFilesVar.getBashVarName("${_i}"), ".snp.vcf")))
                        + mpileup + getOptionParamatersStrAs$("Mpileup") + " -q 1 -B " + inputNormalBamFilesVar.$("${_i}") + " " + inputTumorBamFilesVar.$("${_i}")

                        + " | " + varscan + " --output-snp ${outputFolder}/${outputPrefix}.snp --output-indel ${outputFolder}/${outputPrefix}.indel " +
                        " --mpileup 1 " + getOptionParamatersStrAs$()
                        + "   --output-vcf 1  ",
                "Varscan"

        ));
    }
}
