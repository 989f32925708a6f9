/*
 * Registers a trio job that calls SNPs and indels for each father/mother/child family by piping
 * one samtools mpileup of the three BAMs into VarScan2 trio with VCF output. The create methods
 * fill jobDesc with the reference, three BAM lists, the SNP and indel VCF output lists, an
 * internal family list, and the caller and mpileup options. generateCommand appends a GATKHelper
 * reference step, then a sequential loop that records each family and fixes its output names, then
 * a parallel loop over the recorded families that runs the caller. Families are matched by index
 * across the three input lists.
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

public class VarScanTrioJob extends ISWFJob {
    public static final String JOB_ID = "trioVarScan";
    public static final String JOB_NAME = "VarScan2 trio calling";

    /**
     * These keys must match the descriptors from VarScanHelper's father, mother and child
     * factories, since generateCommand looks them up under these names and casts the results to
     * FilesVariable.
     */
    public static final String INPUT_FATHER_BAM_FILES = "FATHER_BAM";
    public static final String INPUT_MOTHER_BAM_FILES = "MOTHER_BAM";
    public static final String INPUT_CHILD_BAM_FILES = "CHILD_BAM";

    /**
     * Key of an internal list holding one "father,mother,child" entry per family; the caller loop
     * iterates over it, so its length sets how many families are called.
     */
    static final String INTER_FAM_FILES = "FAM_FILES";


    /**
     * The same key strings as in VarScanSomaticJob, matching the VarScanHelper output factories
     * used in createOutputs.
     */
    public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
    public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";

    public VarScanTrioJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Trio calling with VarScan2 and samtools");
        jobDesc.addPublication(VarScanHelper.getCitation());
        jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor refVar = VarScanHelper.createReferenceVar();
        jobDesc.addVariable(refVar);


        VariableDescriptor inputVar = VarScanHelper.createFatherBamFilesVar();
        jobDesc.addVariable(inputVar);

        inputVar = VarScanHelper.createMotherBamFilesVar();
        jobDesc.addVariable(inputVar);

        inputVar = VarScanHelper.createChildBamFilesVar();
        jobDesc.addVariable(inputVar);

    }

    @Override
    protected void createOutputs() {
        VariableDescriptor output = VarScanHelper.createOutputSNPVCFFilesVar();
        jobDesc.addVariable(output);

        output = VarScanHelper.createOutputIndelVCFFilesVar();
        jobDesc.addVariable(output);

        VariableDescriptor internalFam = VariableDescriptor.createDescriptorFor(INTER_FAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        jobDesc.addVariable(internalFam);
    }

    @Override
    protected void createOptions() {
        // The help texts quote defaults for the trio caller, which differ from the somatic job's
        // (minimum read depth 20 here against 8 there); none is set as a value.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum read depth");
        optionVar.setHelpMsg("Minimum read depth at a position to make a call. Default is 20");
        optionVar.setCommandParamater("--min-coverage");
        jobDesc.addVariable(optionVar);


        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum supporting reads");
        optionVar.setHelpMsg("Minimum supporting reads at a position to call variants. Default is 2");
        optionVar.setCommandParamater("--min-reads2");
        jobDesc.addVariable(optionVar);


        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality at a position to count a read");
        optionVar.setHelpMsg("Minimum base quality at a position to count a read. Default is 15");
        optionVar.setCommandParamater("--min-avg-qual");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum variant allele frequency threshold");
        optionVar.setHelpMsg("Minimum variant allele frequency threshold. Default is 0.02 ");
        optionVar.setCommandParamater("--min-var-freq");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum frequency to call homozygote");
        optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
        optionVar.setCommandParamater("--min-freq-for-hom");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Default p-value threshold for calling variants");
        optionVar.setHelpMsg("Default p-value threshold for calling variants. Default is 0.05 ");
        optionVar.setCommandParamater("--p-value");
        jobDesc.addVariable(optionVar);


        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Adjusted minimum VAF when recalling at variant site");
        optionVar.setHelpMsg("Adjusted minimum VAF when recalling at variant site. Default is 0.05 ");
        optionVar.setCommandParamater("--adj-var-freq");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Adjusted p-value when recalling at variant site");
        optionVar.setHelpMsg("Adjusted p-value when recalling at variant site. Default is 0.10 ");
        optionVar.setCommandParamater("--adj-p-value");
        jobDesc.addVariable(optionVar);

        // Registers the samtools mpileup options; generateCommand renders them with the "Mpileup"
        // selector onto the mpileup call.
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {


    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        String mpileup = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
        // The trailing space is required because "--output-name" is appended with no leading
        // space.
        String varscan = VarScanHelper.getVarscanCmdPrefix() + " trio ";

        // Both loops index all three lists with the same ${_i}, so the lists must give families in
        // the same order; the naming loop runs over the father list, which therefore decides the
        // family count.
        FilesVariable inputFatherBamFilesVar = (FilesVariable) (getVariable(INPUT_FATHER_BAM_FILES));
        FilesVariable inputMotherBamFilesVar = (FilesVariable) (getVariable(INPUT_MOTHER_BAM_FILES));
        FilesVariable inputChildBamFilesVar = (FilesVariable) (getVariable(INPUT_CHILD_BAM_FILES));


        FilesVariable outSnpFilesVar = (FilesVariable) (getVariable(OUTPUT_VARIANTS_SNP_VCF));
        FilesVariable outIndelFilesVar = (FilesVariable) (getVariable(OUTPUT_VARIANTS_INDEL_VCF));
        // The naming loop below fills this list and both output lists with one entry per index.
        // The three base names go into the bash array tempNames, hlp_lncNamesArr reduces that
        // array to tempName, and an empty result falls back to the three names joined by
        // underscores. For f1, m1 and c1, that gives ${outputFolder}/f1_m1_c1.snp.vcf and
        // f1_m1_c1.indel.vcf.
        FilesVariable internalFamNames = (FilesVariable) (getVariable(INTER_FAM_FILES));

        // This uses the shared ProliveVariableBag key rather than a class constant, so
        // VarScanHelper.createReferenceVar must register the reference under that name.
        JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

        // Appended before both loops, so the reference step comes ahead of every family command in
        // the script.
        GATKHelper.checkPrepareReference(builder, refFileVar);


        // Group each father/mother/child triple and derive the output file names from their common name
        builder.append(BashHelper.Batcher_noLog(

                inputFatherBamFilesVar,

                st(BashHelper.arrayAdd(internalFamNames, inputFatherBamFilesVar.$("${_i}") + "," + inputMotherBamFilesVar.$("${_i}") + "," + inputChildBamFilesVar.$("${_i}")))

                        + st(BashHelper.assign("fatherBaseName", BashHelper.getBaseName(inputFatherBamFilesVar, "${_i}")))
                        + st(BashHelper.assign("motherBaseName", BashHelper.getBaseName(inputMotherBamFilesVar, "${_i}")))
                        + st(BashHelper.assign("childBaseName", BashHelper.getBaseName(inputChildBamFilesVar, "${_i}")))

                        + st(BashHelper.assign("tempNames", "( $fatherBaseName $motherBaseName $childBaseName )", true))
                        + st(BashHelper.assign("tempName", "$(hlp_lncNamesArr tempNames[@])"))
                        + BashHelper.If(
                        BashConditions.emptyStr("$tempName")
                ).Then(
                                st(BashHelper.arrayAdd(outSnpFilesVar, "${outputFolder}/${fatherBaseName}_${motherBaseName}_${childBaseName}.snp.vcf"))
                                        + st(BashHelper.arrayAdd(outIndelFilesVar, "${outputFolder}/${fatherBaseName}_${motherBaseName}_${childBaseName}.indel.vcf"))
                        ).Else(
                                st(BashHelper.arrayAdd(outSnpFilesVar, "${outputFolder}/${tempName}.snp.vcf"))
                                        + st(BashHelper.arrayAdd(outIndelFilesVar, "${outputFolder}/${tempName}.indel.vcf"))
                        ),
                true
        ));


        // Iterates internalFamNames, which the naming loop filled with one entry per father, so
        // its indexes line up with the output lists; the echo preamble prints each family's final
        // SNP name. outputPrefix is that SNP name with the .snp.vcf suffix removed, and it is
        // passed as --output-name. "-q 1 -B" drops mapping-quality-0 reads and disables base
        // alignment quality, and the BAMs go in father, mother, child order, the sample order
        // VarScan trio expects.
        builder.append(BashHelper.BatcherParallelSingleton(
                internalFamNames,
                "echo \" final name @ $_i = " + outSnpFilesVar.$("${_i}") + "\"",
                st(BashHelper.assign("outputPrefix", BashHelper.getBaseName(outSnpFilesVar.getBashVarName("${_i}"), ".snp.vcf")))

                        + mpileup + getOptionParamatersStrAs$("Mpileup") + " -q 1 -B " + inputFatherBamFilesVar.$("${_i}") + " " + inputMotherBamFilesVar.$("${_i}") + " " + inputChildBamFilesVar.$("${_i}")
                        + " | " + varscan + "--output-name   ${outputFolder}/${outputPrefix} " + getOptionParamatersStrAs$() + "   --output-vcf 1 ",

                "Varscan"

        ));


    }
}
