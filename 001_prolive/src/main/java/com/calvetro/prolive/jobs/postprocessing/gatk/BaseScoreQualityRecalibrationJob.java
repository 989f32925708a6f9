/*
 * Declares a GATK base quality score recalibration job and generates its script. For each input
 * BAM, BaseRecalibrator builds a recalibration table from the reads and the known sites, and
 * ApplyBQSR uses that table to write a recalibrated BAM. The inputs come mostly from GATKHelper
 * factories (reference, BAMs, known sites), plus a checkbox for converting Phred64 qualities
 * first. Three public static builders add the BaseRecalibrator, ApplyBQSR and shared options to
 * any JobDescriptor, tagging each tool's options with its sub-program name. The script prepares
 * the reference and known sites, registers the output paths, applies the optional fix, then runs
 * every BaseRecalibrator call before every ApplyBQSR call, which reads the tables by index.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import static com.calvetro.workflow.executer.BashHelper.Batcher_noLog;
import static com.calvetro.workflow.executer.BashHelper.BatcherParallelSingleton;
import static com.calvetro.workflow.executer.BashHelper.arrayAdd;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class BaseScoreQualityRecalibrationJob extends ISWFJob {
	public static final String JOB_ID               = "BQSR";
	public static final String JOB_NAME             = "BQSR";

  /**
   * Key of the per-input recalibration tables. BaseRecalibrator writes one per input, and
   * ApplyBQSR reads it back at the same index.
   */
  private static final String OUTPUT_RECALIBRATION_REPORT = "OUTPUT_recalibration_report";

	public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;

	public static final String INPUT_BAM_FILES                       = ProliveVariableBag.INPUT_BAM_FILES;
	public static final String INPUT_KNOWN_SITES                     = "INPUT_KNOWN_SITES";
	/**
	 * A Checked variable with the Input role. generateCommand hands it, together with the input
	 * BAMs, to GATKHelper.checkFixMisencodedBaseQualities.
	 */
	public static final String APPLY_FIX_MISENCODEDBQREADS = "APPLY_FIX_MISENCODEDBQREADS";

  /**
   * Sub-program names. generateCommand appends getOptionParamatersStrAs$(name) to each tool's
   * command, so options carrying a name reach only that tool. ApplyBQSR also serves as the label
   * of the ApplyBQSR batch.
   */
  public static final String BaseRecalibration = "BaseRecalibration";
  public static final String ApplyBQSR = "ApplyBQSR";
  
	public BaseScoreQualityRecalibrationJob() {
		super(JOB_ID, JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc("Apply Base quality score recalibration using GATK-BaseRecalibrator and ApplyBQSR");
		jobDesc.setRef(GATKHelper.getCitation(
		    GATKHelper.getManualPage("BaseRecalibrator", "org_broadinstitute_hellbender_tools_walkers_bqsr_BaseRecalibrator.php")+
		    "\n"+                
		    GATKHelper.getManualPage(ApplyBQSR, "org_broadinstitute_hellbender_tools_walkers_bqsr_ApplyBQSR.php")));
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
    jobDesc.addVariable(varReadInputFile);

    VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar();
    // Ties the known-sites input to BaseRecalibrator, which of the two tools is the one that uses
    // known sites.
    varKnownSites.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(varKnownSites);

    VariableDescriptor applyFixMisencodedBaseQualityReadsVar = VariableDescriptor.createDescriptorFor(APPLY_FIX_MISENCODEDBQREADS, VariableType.Checked, VariableRole.Input);
    applyFixMisencodedBaseQualityReadsVar.setVariableName("Apply FixMisencodedBaseQualityReads");
		applyFixMisencodedBaseQualityReadsVar.setHelpMsg("Run GATK-FixMisencodedBaseQualityReads to convert quality Phred scores from Phred64 to Phred33. Use this option if the input is in Phred64.");
		jobDesc.addVariable(applyFixMisencodedBaseQualityReadsVar);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_RECALIBRATION_REPORT, VariableType.Files, VariableRole.Output);
		recalibratioTableOutputFiles.isRequired = true;
		recalibratioTableOutputFiles.setVariableName("recalibration report");
		recalibratioTableOutputFiles.setHelpMsg("recalibration report");
		jobDesc.addVariable(recalibratioTableOutputFiles);

		VariableDescriptor recalibratioBamOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
		recalibratioBamOutputFiles.isRequired = true;
		recalibratioBamOutputFiles.setVariableName("Recalibrated Bam Files");
		recalibratioBamOutputFiles.setHelpMsg("Recalibrated Bam Files");
		jobDesc.addVariable(recalibratioBamOutputFiles);
	}

	@Override
	protected void createOptions() {
		// The two tool builders get setToolGroup true, so their options are also placed in
		// per-tool variable groups. createOptionsShared's -OQ lookup depends only on the
		// createSharedOptions call made inside it.
		createOptionsBaseRecalibration(jobDesc, true);
		createOptionsApplyBQSR(jobDesc, true);
		createOptionsShared(jobDesc);
	}

  /**
   * Adds the options common to both tools: GATKHelper's shared set, the interval options and two
   * quality options. None gets a sub-program name, so they reach the commands through the
   * argument-less getOptionParamatersStrAs$() call that both tools append.
   */
  public static void createOptionsShared(JobDescriptor jobDesc) {
    GATKHelper.createSharedOptions(jobDesc);
    // The lookup result is dereferenced directly, so createSharedOptions must have added an option
    // whose switch is -OQ. That option is then ticked by default.
    jobDesc.getVariableDescByCMDSwitch("-OQ").setDefaultValue("true");

    VariableDescriptor optionVar = GATKHelper.createOptionInterval();
    jobDesc.addVariable(optionVar);
    
    optionVar = GATKHelper.createOptionIntervalPadding();
    jobDesc.addVariable(optionVar);

    optionVar = GATKHelper.createOptionIntervalMergingRule();
    jobDesc.addVariable(optionVar);

    optionVar = GATKHelper.createOptionIntervalSetRule();
    jobDesc.addVariable(optionVar);

    
    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    // Passed as --preserve-qscores-less-than. For example, 6 leaves bases of quality Q0 to Q5 as
    // they are in the recalibrated BAM.
    optionVar.setVariableName("Preserve Qscores less than");
    optionVar.setShortHelpMsg("Don't recalibrate bases with quality scores less than this threshold");
    optionVar.setHelpMsg(
        "Don't recalibrate bases with quality scores less than this threshold"
            + "This flag tells GATK not to modify quality scores less than this value. Instead they will be written out unmodified in the recalibrated BAM file. "
            + "In general it's unsafe to change qualities scores below < 6, since base callers use these values to indicate random or bad bases. For example, Illumina"
            + " writes Q2 bases when the machine has really gone wrong. This would be fine in and of itself, but when you select a subset of these reads based on their"
            + " ability to align to the reference and their dinucleotide effect, your Q2 bin can be elevated to Q8 or Q10, leading to issues downstream."  );
    optionVar.setCommandParamater("--preserve-qscores-less-than");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Quantize quality");
    optionVar.setShortHelpMsg("Quantize quality scores to a given number of levels");
    optionVar.setHelpMsg("Quantize quality scores to a given number of levels"
        + "Turns on the base quantization module. It requires a recalibration report. A value of 0 here means \"do not quantize\"."
        + " Any value greater than zero will be used to recalculate the quantization using that many levels."
        + " Negative values mean that we should quantize using the recalibration report's quantization level."   );
    // For example, 0 disables quantization, 16 quantizes to 16 levels, and -1 uses the level
    // stored in the recalibration report.
    optionVar.setCommandParamater("--quantize-quals");
    jobDesc.addVariable(optionVar);
  }

  /**
   * Adds the BaseRecalibrator options to the given descriptor. Every option gets the
   * BaseRecalibration sub-program name, so generateCommand's
   * getOptionParamatersStrAs$(BaseRecalibration) call puts it on the BaseRecalibrator line.
   * setToolGroup only decides whether each option is also placed in the BaseRecalibration variable
   * group.
   */
  public static void createOptionsBaseRecalibration(JobDescriptor jobDesc, boolean setToolGroup) {
    //  String
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Binary Tag Name");
    optionVar.setHelpMsg("The binary tag covariate name if using it");
    optionVar.setCommandParamater("--binary-tag-name");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Default Base Qualities");
    optionVar.setShortHelpMsg("Assign a default base quality");
    optionVar.setHelpMsg( "If reads are missing some or all base quality scores, this value will be used for all base quality scores. By default this is set to -1 to" + " disable default base quality assignment. "   );
    optionVar.setCommandParamater("--default-base-qualities");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Deletions Default Quality");
    optionVar.setHelpMsg("Default quality for the base deletions covariate");
    optionVar.setHelpMsg(
        "A default base qualities to use as a prior (reported quality) in the mismatch covariate model. This value will replace all base qualities in the " + "read for this default value. Negative value turns it off. Default is 45"   );
    optionVar.setCommandParamater("--deletions-default-quality");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Indels Context Size");
    optionVar.setHelpMsg("Size of the k-mer context to be used for base insertions and deletion");
    optionVar.setHelpMsg( "The context covariate will use a context of this size to calculate its covariate value for base insertions and deletions. Must be between" + " 1 and 13 (inclusive). Note that higher values will increase runtime and required java heap size. "   );
    optionVar.setCommandParamater("-ics");
    // -ics is the switch registered as the command parameter, and --indels-context-size is
    // registered as its alternative name. The help text gives the valid range as 1 to 13
    // inclusive.
    optionVar.setCommandParamaterAlt("--indels-context-size");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Insertions Default Quality");
    optionVar.setHelpMsg("Default quality for the base insertions covariate");
    optionVar.setHelpMsg("A default base qualities to use as a prior (reported quality) in the insertion covariate model. This parameter is used for all reads without insertion quality scores for each base. Default is 45"   );
    optionVar.setCommandParamater("--insertions-default-quality");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  int
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("Low Quality Tail");
    optionVar.setHelpMsg("minimum quality for the bases in the tail of the reads to be considered");
    optionVar.setHelpMsg(
        "Reads with low quality bases on either tail (beginning or end) will not be considered in the context. This parameter defines the quality below which" + " (inclusive) a tail is considered low quality. Default is 2"   );
    optionVar.setCommandParamater("--low-quality-tail");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  String
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Maximum Covariate Cycle Value");
    optionVar.setHelpMsg("The maximum cycle value permitted for the Cycle covariate");
    optionVar.setHelpMsg(
        "The cycle covariate will generate an error if it encounters a cycle greater than this value. This argument is ignored if the Cycle covariate is not used. Default is 500"   );
    optionVar.setCommandParamater("-max-cycle");
    optionVar.setCommandParamaterAlt("--maximum-cycle-value");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  String
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Mismatches Context Size");
    optionVar.setHelpMsg("Size of the k-mer context to be used for base mismatches");
    optionVar.setHelpMsg( "The context covariate will use a context of this size to calculate its covariate value for base mismatches. Must be between 1 and 13" + " (inclusive). Note that higher values will increase runtime and required java heap size. Default is 2"   );
    optionVar.setCommandParamater("-mcs");
    // As with -ics, -mcs is the registered switch and the long name is its alternative. The valid
    // range is 1 to 13 inclusive.
    optionVar.setCommandParamaterAlt("--mismatches-context-size");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);
    jobDesc.addVariable(optionVar);

    //  String
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Mismatches Default Quality");
    optionVar.setHelpMsg("Default quality for the base mismatches covariate");
    optionVar.setHelpMsg(
        "A default base qualities to use as a prior (reported quality) in the mismatch covariate model. This value will replace all base qualities in the " + "read for this default value. Negative value turns it off. Default is -1"   );
    optionVar.setCommandParamater("--mismatches-default-quality");
    if (setToolGroup) optionVar.setVariableGroup(BaseRecalibration);
    optionVar.setSubProgName(BaseRecalibration);

    jobDesc.addVariable(optionVar);
  }

  /**
   * Adds the ApplyBQSR options. As in the BaseRecalibrator builder, every option gets the
   * ApplyBQSR sub-program name, and setToolGroup only controls the variable group.
   */
  public static void createOptionsApplyBQSR(JobDescriptor jobDesc, boolean setToolGroup) {
    // File
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
    optionVar.setVariableName("Addtional Argument File");
    optionVar.setHelpMsg("Read one or more arguments from the provied file");
    optionVar.setCommandParamater("--arguments_file");
    if (setToolGroup) optionVar.setVariableGroup(ApplyBQSR);
    optionVar.setSubProgName(ApplyBQSR);
    jobDesc.addVariable(optionVar);

    // boolean
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
    optionVar.setVariableName("Emit Original Qualities");
    optionVar.setHelpMsg("Emit original base qualities under the OQ tag");
    optionVar.setCommandParamater("--emit-original-quals");
    if (setToolGroup) optionVar.setVariableGroup(ApplyBQSR);
    optionVar.setSubProgName(ApplyBQSR);
    jobDesc.addVariable(optionVar);

    // double
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
    optionVar.setVariableName("Global Qscore Prior");
    optionVar.setHelpMsg("Global Qscore Bayesian prior to use for BQSR");
    optionVar.setCommandParamater("--global-qscore-prior");
    if (setToolGroup) optionVar.setVariableGroup(ApplyBQSR);
    optionVar.setSubProgName(ApplyBQSR);
    jobDesc.addVariable(optionVar);
  }

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String cmdPrefixBaseRecalibrator = GATKHelper.getGATKCmdPrefix() + " BaseRecalibrator " + GATKHelper.getTmpOption();
		String cmdPrefixApplyBQSR = GATKHelper.getGATKCmdPrefix() + " ApplyBQSR " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outTableFilesVar = (FilesVariable) getVariable(OUTPUT_RECALIBRATION_REPORT);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);
		// Reference and known-sites preparation are emitted before any tool command, so the
		// commands below run against prepared files.
		GATKHelper.checkPrepareReference(builder, refFileVar);
		FilesVariable knownSitesVariable = (FilesVariable) getVariable(INPUT_KNOWN_SITES);
		GATKHelper.checkPrepareKnownSitesIndex(builder, knownSitesVariable);

		// This first batch only registers paths: for base name S, ${outputFolder}/S.table and
		// ${outputFolder}/S.bam at index ${_i}. Both later batches read these entries by ${_i}, so
		// all three must walk the inputs in the same order.
		builder.append(Batcher_noLog(inputBamFilesVar,
		    st(arrayAdd(outTableFilesVar, "${outputFolder}/${inputFileBaseName}.table"))
		        + st(arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam")),true));

    // Emitted after the paths are registered and before the BaseRecalibrator batch, so what
    // GATKHelper writes for the checkbox comes ahead of both tools in the script.
    GATKHelper.checkFixMisencodedBaseQualities(builder, getVariable(APPLY_FIX_MISENCODEDBQREADS), inputBamFilesVar);
		// The setup block is empty because the paths already exist from the first batch. Each run
		// writes its table to outTableFilesVar at the input's index.
		builder.append(BatcherParallelSingleton(inputBamFilesVar, "", 
				cmdPrefixBaseRecalibrator + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(BaseRecalibration)+ 
          "-I ${_inputFile}  -O " + outTableFilesVar.$("${_i}"), "BaseRecalibrator"));
      
		// Comes after the whole BaseRecalibrator batch in the script. Each run reads
		// outTableFilesVar.$("${_i}") and writes the BAM at the same index.
		builder.append(BatcherParallelSingleton(inputBamFilesVar, "", 
				cmdPrefixApplyBQSR + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(ApplyBQSR) + 
          "-I ${_inputFile}  -bqsr " + outTableFilesVar.$("${_i}") + " -O " + outBamFilesVar.$("${_i}"), ApplyBQSR));
	}
}
