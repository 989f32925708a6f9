/*
 * Describes a workflow job that calls germline copy-number variants with GATK GermlineCNVCaller
 * and then turns each sample's calls into VCFs with PostprocessGermlineCNVCalls. It declares
 * count-file inputs, a segments VCF output list and its own options, including intervals,
 * contig-ploidy calls and an output prefix. generateCommand writes two stages in order: one cohort
 * run over all count files, then a batch that post-processes each sample by its index in that run.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKGermlineCNVCallerJob extends ISWFJob {
    public static final String JOB_ID = "germlineCNVCaller";
    public static final String JOB_NAME = "Call CNVs with Germline CNV Caller";

    /**
     * Built by plain concatenation, so PIPELINE_BASE_PATH has to end with a path separator for the
     * gatk path to resolve; the heap for this tool is fixed at 4 GB here.
     */
    static String cmdPrefix = Constants.PIPELINE_BASE_PATH + "gatk --java-options \"-Xmx4g\" GermlineCNVCaller ";

    public GATKGermlineCNVCallerJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("GermlineCNVCaller : Calls copy-number variants in germline samples");
        // The citation link is written out in full here and does not go through
        // GATKHelper.getManualPage.
        jobDesc.setRef(GATKHelper.getCitation("GermlineCNVCaller : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_copynumber_GermlineCNVCaller.php\">Manual Page</a>"));
    }

    @Override
    protected void createInputs() {
        // The ids in this class are literal strings, and generateCommand repeats them exactly when
        // it looks the variables up.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Count Files");
        varReadInputFile.setHelpMsg("Input Count Files.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor("OUTPUT_VARIANTS_VCF", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        // Required; its value is passed to the tool after -L.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("INTERVALS", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Intervals");
        optionVar.setHelpMsg("Intervals of the read counts (interval list from PreprocessIntervals, filtered by FilterIntervals).");
        optionVar.setCommandParamater("-L");
        jobDesc.addVariable(optionVar);

        // Besides being a tool option for the cohort run, this folder is passed explicitly to each
        // post-processing command in generateCommand.
        optionVar = VariableDescriptor.createDescriptorFor("CONTIG_PLOIDY_CALLS", VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Contig ploidy calls");
        optionVar.setHelpMsg("Calls folder of DetermineGermlineContigPloidy for the same samples.");
        optionVar.setCommandParamater("--contig-ploidy-calls");
        jobDesc.addVariable(optionVar);

        // With the default, the shard paths in generateCommand become ${outputFolder}/cohort-model
        // and ${outputFolder}/cohort-calls.
        optionVar = VariableDescriptor.createDescriptorFor("OUTPUT_PREFIX", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Output prefix");
        optionVar.setHelpMsg("Prefix of the model and calls folders.");
        optionVar.setDefaultValue("cohort");
        optionVar.setCommandParamater("--output-prefix");
        jobDesc.addVariable(optionVar);

        // Optional; when it is left unset, the help text gives the tool's own default value.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("CNV prior probability");
        optionVar.setHelpMsg("Total prior probability of alternative copy-number states. Default 1e-6");
        optionVar.setCommandParamater("--p-alt");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum copy number");
        optionVar.setHelpMsg("Highest allowed copy-number state. Default 5");
        optionVar.setCommandParamater("--max-copy-number");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {
    }

    // Cohort mode on all the count files; then each sample's calls are written as a VCF of segments
    @Override
    protected void generateCommand(StringBuilder builder) {
        FilesVariable inputFilesVar = (FilesVariable) getVariable("INPUT_FILES");
        FilesVariable outVCFFilesVar = (FilesVariable) getVariable("OUTPUT_VARIANTS_VCF");
        JobVariable prefixVar = getVariable("OUTPUT_PREFIX");
        // Post-processing reads the cohort run's output from these two folders, named from the
        // prefix plus -model and -calls under the output folder; with prefix cohort the text is
        // --model-shard-path ${outputFolder}/cohort-model --calls-shard-path
        // ${outputFolder}/cohort-calls.
        String shards = " --model-shard-path ${outputFolder}/" + prefixVar.$() + "-model --calls-shard-path ${outputFolder}/" + prefixVar.$() + "-calls ";

        // One cohort run takes every count file, each after its own --input, and the first input
        // file is given as the tracked item. It is written before the batch because the batch
        // reads the model and calls folders that this run creates.
        builder.append(BashHelper.command_withTrack(inputFilesVar.$("0"),
                cmdPrefix + GATKHelper.getTmpOption() + " --run-mode COHORT --interval-merging-rule OVERLAPPING_ONLY" + getOptionParamatersStrAs$()
                        + BashHelper.hlpCmdSwitchAppend(inputFilesVar, "--input", " ") + " --output ${outputFolder}",
                "GermlineCNVCaller"));
        // The index ${_i} of each file in the batch serves as --sample-index, so it must line up
        // with the file's position in the --input list above. Each sample writes interval, segment
        // and denoised copy-ratio files, and only the segments VCF is added to the output array.
        builder.append(BashHelper.Batcher_noLog(inputFilesVar,
                st(BashHelper.arrayAdd(outVCFFilesVar, "${outputFolder}/${inputFileBaseName}.segments.vcf.gz"))
                        + BashHelper.command_withTrack("${_inputFile}", GATKHelper.getGATKCmdPrefix("PostprocessGermlineCNVCalls") + shards
                        + "--contig-ploidy-calls " + getVariable("CONTIG_PLOIDY_CALLS").$() + " --sample-index ${_i}"
                        + " --output-genotyped-intervals ${outputFolder}/${inputFileBaseName}.intervals.vcf.gz"
                        + " --output-genotyped-segments " + outVCFFilesVar.$("${_i}")
                        + " --output-denoised-copy-ratios ${outputFolder}/${inputFileBaseName}.denoised.tsv", "PostprocessGermlineCNVCalls"),
                true));
    }
}
