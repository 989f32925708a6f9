/*
 * A workflow job that turns a set of BAM files for one sample into a variant VCF by writing a bash
 * pipeline. The constructor and the create* methods register the job's description, citations,
 * inputs, one output and tunable options. generateCommand then emits five chained steps: Picard
 * MergeSamFiles, AddOrReplaceReadGroups and MarkDuplicates, then samtools mpileup and VarScan2
 * mpileup2cns. Each step reads the file the previous one wrote, all named from the shell variables
 * sampleName and outputFolder. Options are tied to their step only by a shared group string, which
 * both createOptions and generateCommand use.
 */
package com.calvetro.prolive.jobs.trainingset;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.jobs.VarScanHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Everything the job declares is registered on the inherited jobDesc, and generateCommand reads
 * the values back with getVariable and the option-group lookup.
 */
public class PostProcessingGenerateTrainingSetJob extends ISWFJob {

    /**
     * JOB_ID and JOB_NAME are handed to the superclass constructor as the job's key and display
     * name.
     */
    public static final String JOB_ID = "generateTrainingSet";
    public static final String JOB_NAME = "Generate Training Set";
    /**
     * Each of these three keys is set as both sub-program name and variable group on its options.
     * generateCommand passes the same key to getOptionParamatersStrAs$ to splice those options
     * onto the matching command line, so a descriptor filed under the wrong key ends up on the
     * wrong tool.
     */
    private static final String AddOrReplaceReadGroupsOptions = "AddOrReplaceReadGroups";
    private static final String MpileupOptions = "Mpileup";
    private static final String Mpileup2cnsOptions = "Mpileup2cns";

    /**
     * Sets the description text and adds the GATK, samtools and Picard citations; inputs, outputs
     * and options are added in the separate create* overrides.
     */
    public PostProcessingGenerateTrainingSetJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Create a training set running a pipeline based on Picard, GATK and Samtools.");
        GATKHelper.getCitation(jobDesc);
        jobDesc.addPublication(GATKHelper.getCitationNBT2514());
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
        jobDesc.addPublication(new Publication().setAuthors("Wysoker A, Tibbetts K, Fennell T. 2011").setTitle("PicardTools 1.5.3").setYear(2011).setUrl("http://sourceforge.net/projects/picard/files/picard-tools/"));
    }

    /**
     * Its value becomes the shell variable sampleName, which names every intermediate file and the
     * final VCF, so distinct samples sharing one output folder need distinct names.
     */
    public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";
    //inputs
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;

    //outputs
    public static final String OUTPUT_VCF_FILE = "OUTPUT_VCF_FILE";

    @Override
    protected void createInputs() {
        // The reference is marked as a samtools_mpileup input; generateCommand passes it to
        // mpileup's -f through ProliveVariableBag.INPUT_REF_FASTA.
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        varReferenceFasta.setSubProgName("samtools_mpileup");
        jobDesc.addVariable(varReferenceFasta);

        // generateCommand fetches this variable by INPUT_BAM_FILES and casts it to FilesVariable,
        // so the helper's descriptor has to produce a multi-file variable.
        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        // A free-text string input, copied into the shell variable sampleName at the top of the
        // generated script.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_SAMPLE_NAME, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Sample Name");
        jobDesc.addVariable(inputVar);

    }

    @Override
    protected void createOutputs() {
        // The VCF path is not taken from the user: generateCommand assigns it to
        // ${outputFolder}/${sampleName}.vcf.
        VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        outputVar.setVariableName("Variant VCF File");
        jobDesc.addVariable(outputVar);
    }

    @Override
    protected void createOptions() {
        // PL=illumina PU=metas

        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        // Required, with a parameter name and "=" separator matching Picard's KEY=value style, so
        // with its default it contributes PL=Illumina to AddOrReplaceReadGroups. Together with the
        // next option the defaults add PL=Illumina PU=metas.
        optionalVar.isRequired = true;
        optionalVar.setVariableName("Read Group platform");
        optionalVar.setHelpMsg("Read Group platform (e.g. illumina, solid)");
        optionalVar.setDefaultValue("Illumina");
        optionalVar.setCommandParamater("PL");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        optionalVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionalVar.isRequired = true;
        optionalVar.setVariableName("Read Group platform unit");
        optionalVar.setHelpMsg("Read Group platform unit (eg. run barcode)");
        optionalVar.setDefaultValue("metas");
        optionalVar.setCommandParamater("PU");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        optionalVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        jobDesc.addVariable(optionalVar);

        // DS, unlike PL and PU, is not marked required.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Read Group description");
        optionalVar.setHelpMsg("Read Group description");
        optionalVar.setDefaultValue("");
        optionalVar.setCommandParamater("DS");
        optionalVar.setCommandParamaterSep("=");
        optionalVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        optionalVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        jobDesc.addVariable(optionalVar);

        //--------------------------------------------------------------------------------

        VariableDescriptor optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // A Checked option defaulting to true, so -A (alternative form --count-orphans) is on for
        // mpileup unless the user clears it.
        optionalVar1.setVariableName("Do not skip anomalous read pairs in variant calling");
        optionalVar1.setHelpMsg("Do not skip anomalous read pairs in variant calling");
        optionalVar1.setDefaultValue("true");
        optionalVar1.setCommandParamater("-A");
        optionalVar1.setCommandParamaterAlt("--count-orphans");
        optionalVar1.setSubProgName(MpileupOptions);
        optionalVar1.setVariableGroup(MpileupOptions);
        jobDesc.addVariable(optionalVar1);

        //----------------------------------------------------
        MultiSelectionListVariableDescriptor optionalVarMultiSelectionList = VariableDescriptor.MultiSelectionList("auto", VariableDescriptor.VariableRole.Option);
        // Twelve selectable tags for mpileup's -t/--output-tags; each entry gives a label, the
        // value placed on the command line and a description.
        optionalVarMultiSelectionList.setVariableName("Comma-separated list of FORMAT and INFO tags to output");
        optionalVarMultiSelectionList.setHelpMsg("Comma-separated list of FORMAT and INFO tags to output (case-insensitive). Default Null");
        optionalVarMultiSelectionList.addOptionValue("AD Allelic depth", "AD", "INFO/AD (Total allelic depth, INFO)");
        optionalVarMultiSelectionList.addOptionValue("INFO/AD Total allelic depth", "INFO/AD", "AD (Allelic depth, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("ADF Forward Allelic depths ", "ADF", "ADF (Allelic depths on the forward strand, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/ADF Froward Total allelic depths", "INFO/ADF", "INFO/ADF (Total allelic depths on the forward strand, INFO)");
        optionalVarMultiSelectionList.addOptionValue("ADR", "ADR", "ADR (Allelic depths on the reverse strand, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/ADR", "INFO/ADR", "INFO/ADR (Total allelic depths on the reverse strand, INFO)");
        optionalVarMultiSelectionList.addOptionValue("DP Number of high-quality bases", "DP", "DP (Number of high-quality bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("DV (Deprecated)", "DV", "DV (Deprecated in favor of AD; Number of high-quality non-reference bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("DPR (Deprecated)", "DPR", "DPR (Deprecated in favor of AD; Number of high-quality bases for each observed allele, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/DPR", "INFO/DPR", "INFO/DPR (Number of high-quality bases for each observed allele, INFO)");
        optionalVarMultiSelectionList.addOptionValue("DP4 (Deprecated)", "DP4", "DP4 (Deprecated in favor of ADF and ADR; Number of high-quality ref-forward, ref-reverse, alt-forward and alt-reverse bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("SP", "SP", "SP (Phred-scaled strand bias P-value, FORMAT)");
        optionalVarMultiSelectionList.setCommandParamater("-t");
        optionalVarMultiSelectionList.setCommandParamaterAlt("--output-tags");
        optionalVarMultiSelectionList.setSubProgName(MpileupOptions);
        optionalVarMultiSelectionList.setVariableGroup(MpileupOptions);
        // The Once strategy with a comma separator is meant to merge the chosen values into one
        // list after a single -t. For example, selecting AD and DP aims at the comma-joined form
        // AD,DP that the help text describes.
        optionalVarMultiSelectionList.setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        optionalVarMultiSelectionList.setCmdListMergerSep(",");
        jobDesc.addVariable(optionalVarMultiSelectionList);


        //--------------------------------------------------------------------------------


        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // Checked and defaulting to true, so -p applies the -m and -F thresholds per sample rather
        // than to the pooled reads.
        optionalVar1.setVariableName("Apply (min Indel reads) and (min fraction of gapped ) thresholds per sample");
        optionalVar1.setHelpMsg("Apply (min Indel reads -m ) and (min fraction of gapped -F ) thresholds per sample to increase sensitivity of calling. By default both options are applied to reads pooled from all samples.");
        optionalVar1.setDefaultValue("true");
        optionalVar1.setCommandParamater("-p");
        optionalVar1.setCommandParamaterAlt("--per-sample-mF");
        optionalVar1.setSubProgName(MpileupOptions);
        optionalVar1.setVariableGroup(MpileupOptions);
        jobDesc.addVariable(optionalVar1);

        // No default is set for -m, unlike the neighbouring numeric options.
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Minimum number gapped reads for indel candidates");
        optionalVar1.setHelpMsg("Minimum number gapped reads for indel candidates. Default 1");
        optionalVar1.setCommandParamater("-m");
        optionalVar1.setCommandParamaterAlt("--min-ireads");
        optionalVar1.setSubProgName(MpileupOptions);
        optionalVar1.setVariableGroup(MpileupOptions);
        jobDesc.addVariable(optionalVar1);

        // The default and the recommended value are both 0.001.
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Minimum fraction of gapped reads");
        optionalVar1.setHelpMsg("Minimum fraction of gapped reads. Default 0.002");
        optionalVar1.setDefaultValue("0.001");
        optionalVar1.setRecommendedValue("0.001");
        optionalVar1.setCommandParamater("-F");
        optionalVar1.setCommandParamaterAlt("--gap-frac");
        optionalVar1.setSubProgName(MpileupOptions);
        optionalVar1.setVariableGroup(MpileupOptions);
        jobDesc.addVariable(optionalVar1);

        // Default 1000 reads per file for -d. As the help text notes, samtools raises this to at
        // least 8000/n; with 4 input files that floor is 2000, above the default.
        optionalVar1 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar1.setVariableName("Max read depth");
        optionalVar1.setHelpMsg("At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup. This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect.");
        optionalVar1.setDefaultValue("1000");
        optionalVar1.setCommandParamater("-d");
        optionalVar1.setCommandParamaterAlt("--max-depth");
        optionalVar1.setSubProgName(MpileupOptions);
        optionalVar1.setVariableGroup(MpileupOptions);
        jobDesc.addVariable(optionalVar1);


        //--------------------------------------------------------------------------------


        VariableDescriptor optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        // The VarScan options set only a long-form parameter and no separator, unlike the Picard
        // group's "=" style; their defaults are 3, 0.001, 0.85, 0.99 and 0.
        optionalVar2.setVariableName("Minimum read depth at a position to make a call");
        optionalVar2.setHelpMsg("Minimum read depth at a position to make a call. Default 8.");
        optionalVar2.setDefaultValue("3");
        optionalVar2.setCommandParamater("--min-coverage");
        optionalVar2.setSubProgName(Mpileup2cnsOptions);
        optionalVar2.setVariableGroup(Mpileup2cnsOptions);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("Minimum variant allele frequency threshold");
        optionalVar2.setHelpMsg("Minimum variant allele frequency threshold. Default 0.01");
        optionalVar2.setDefaultValue("0.001");
        optionalVar2.setCommandParamater("--min-var-freq");
        optionalVar2.setSubProgName(Mpileup2cnsOptions);
        optionalVar2.setVariableGroup(Mpileup2cnsOptions);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("Minimum frequency to call homozygote");
        optionalVar2.setHelpMsg("Minimum frequency to call homozygote. Default 0.75");
        optionalVar2.setDefaultValue("0.85");
        optionalVar2.setCommandParamater("--min-freq-for-hom");
        optionalVar2.setSubProgName(Mpileup2cnsOptions);
        optionalVar2.setVariableGroup(Mpileup2cnsOptions);
        jobDesc.addVariable(optionalVar2);

        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("Default p-value threshold for calling variants");
        optionalVar2.setHelpMsg("Default p-value threshold for calling variants. Default 0.99");
        optionalVar2.setDefaultValue("0.99");
        optionalVar2.setCommandParamater("--p-value");
        optionalVar2.setSubProgName(Mpileup2cnsOptions);
        optionalVar2.setVariableGroup(Mpileup2cnsOptions);
        jobDesc.addVariable(optionalVar2);

        // Default 0 for --strand-filter, so the one-strand support filter is off unless the user
        // changes it.
        optionalVar2 = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar2.setVariableName("Ignore variants with >90% support on one strand");
        optionalVar2.setHelpMsg("Ignore variants with >90% support on one strand. Default 1");
        optionalVar2.setDefaultValue("0");
        optionalVar2.setCommandParamater("--strand-filter");
        optionalVar2.setSubProgName(Mpileup2cnsOptions);
        optionalVar2.setVariableGroup(Mpileup2cnsOptions);
        jobDesc.addVariable(optionalVar2);


    }

    /**
     * No cross-variable rules are declared for this job.
     */
    @Override
    protected void createRules() {
    }


    /**
     * Appends the script statements in order, and the order carries the data flow. merged.bam
     * feeds RG.bam, which is coordinate-sorted and indexed with ID, LB and SM set to the sample
     * name. MarkDuplicates turns it into noDup.bam plus metrics.txt, mpileup reads noDup.bam with
     * the reference into a .pileup, and mpileup2cns turns that into the .vcf. Moving or renaming
     * one step's output breaks the next step's input.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // The samtools executable path is the base pipeline path with "samtools" appended
        // directly.
        String samtools = Constants.PIPELINE_BASE_PATH + "samtools";
        // The VarScan and Picard command prefixes come from their helpers; all three Picard steps
        // add VALIDATION_STRINGENCY=LENIENT.
        String varscan = VarScanHelper.getVarscanCmdPrefix();


        String picard = PicardHelper.getPicardCmdPrefix();

        // Both casts assume the variable types the create* methods registered under these keys.
        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FileVariable outputVcfFile = (FileVariable) getVariable(OUTPUT_VCF_FILE);

        // The name of a shell variable, not a file, that collects the I= arguments for
        // MergeSamFiles.
        String mergeBamsInputStr = "mergeBamIn";

        // sampleName must be assigned before any later line expands ${sampleName}.
        builder.append(st(BashHelper.assign("sampleName", getVariable(INPUT_SAMPLE_NAME).$())));

        // The accumulator is cleared before the loop so that only this job's inputs are appended.
        builder.append(st(BashHelper.assign(mergeBamsInputStr, "")));
        // The batcher loops over the input BAM files and appends " I=${_inputFile}" once per file.
        // With a.bam and b.bam the variable ends up as " I=a.bam I=b.bam", which MergeSamFiles
        // receives as two inputs.
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.strAppend(mergeBamsInputStr, " I=${_inputFile}")), true));
        // This path is the same literal that the final VarScan step redirects into, so changing
        // one needs the same change to the other.
        builder.append(st(BashHelper.assign(outputVcfFile, "${outputFolder}/${sampleName}.vcf")));

        //----------------------------------------------------------------------------------

        builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr), picard + " MergeSamFiles  VALIDATION_STRINGENCY=LENIENT " + $(mergeBamsInputStr) + " O=${outputFolder}/${sampleName}.merged.bam",
                "Picard MergeSamFiles"));

        //----------------------------------------------------------------------------------

        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.merged.bam",
                picard + " AddOrReplaceReadGroups VALIDATION_STRINGENCY=LENIENT  I=${outputFolder}/${sampleName}.merged.bam  SO=coordinate CREATE_INDEX=true ID=${sampleName} LB=${sampleName}   SM=${sampleName}  O=${outputFolder}/${sampleName}.RG.bam" + getOptionParamatersStrAs$(AddOrReplaceReadGroupsOptions),
                "Picard AddOrReplaceReadGroups"));

        //----------------------------------------------------------------------------------

        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.RG.bam",
                picard + " MarkDuplicates VALIDATION_STRINGENCY=LENIENT  I=${outputFolder}/${sampleName}.RG.bam O=${outputFolder}/${sampleName}.noDup.bam M=${outputFolder}/${sampleName}.metrics.txt",
                "picard MarkDuplicates"));

        //----------------------------------------------------------------------------------

        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.RG.bam",
                samtools + " mpileup   ${outputFolder}/${sampleName}.noDup.bam  -f " + getVariable(ProliveVariableBag.INPUT_REF_FASTA).$() + getOptionParamatersStrAs$(MpileupOptions) + "  > ${outputFolder}/${sampleName}.pileup ",
                "Samtools mpileup"));

        //----------------------------------------------------------------------------------

        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.pileup",
                varscan + " mpileup2cns     ${outputFolder}/${sampleName}.pileup  " + getOptionParamatersStrAs$(Mpileup2cnsOptions) + " --output-vcf > ${outputFolder}/${sampleName}.vcf ",
                "VarScan2 mpileup2cns"));

    }

}
