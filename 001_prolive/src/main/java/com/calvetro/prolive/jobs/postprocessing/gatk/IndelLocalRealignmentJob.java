/*
 * Defines a workflow job that realigns reads around indels by running two GATK 3 tools on each
 * input BAM. The first tool writes an interval file of targets, and the second reads that file to
 * write a realigned BAM. The constructor sets the description and citation, and the create methods
 * register inputs, outputs and options on the shared jobDesc. generateCommand then writes bash
 * that prepares the reference, fills both output arrays, and runs the two tool passes in that
 * order. The option builders are static and take any JobDescriptor plus a grouping flag.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class IndelLocalRealignmentJob extends ISWFJob {

	public static final String JOB_ID = "realignGATK";
	public static final String JOB_NAME = "Indel Local Realignment";

	/**
	 * Key for the per-input interval files that the first pass writes and the second pass reads;
	 * unlike the BAM keys, it is not taken from ProliveVariableBag.
	 */
	private static final String OUTPUT_TARGET_INTERVALS = "OUTPUT_TARGET_INTERVALS";
	/**
	 * Both BAM keys alias ProliveVariableBag names, so the descriptors registered here and the
	 * getVariable lookups in generateCommand resolve to the same variables.
	 */
	public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;
	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
	/**
	 * These tool names serve as option group labels, as sub-program names, as filters for
	 * getOptionParamatersStrAs$ and as batch labels, so the same string must be used in every one
	 * of those places.
	 */
	private static final String RealignerTargetCreator = "RealignerTargetCreator" ;
	private static final String IndelRealigner = "IndelRealigner" ;


	public IndelLocalRealignmentJob() {
		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Perform Indel realignment using RealignerTargetCreator and IndelRealigner tools.  "
				+ "indel realignment is no longer necessary for variant discovery if you plan to use a variant caller that performs a haplotype assembly step, such as HaplotypeCaller or MuTect2. However it is still required when using legacy callers such as UnifiedGenotyper or the original MuTect.");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage(RealignerTargetCreator,"org_broadinstitute_hellbender_tools_walkers_bqsr_BaseRecalibrator.php")
				+ "\n" + GATKHelper.getManualPage(IndelRealigner,  "org_broadinstitute_hellbender_tools_walkers_bqsr_ApplyBQSR.php" )));
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar() ;
		// The reference and BAM inputs keep whatever required flag GATKHelper gives them; only
		// known sites is made optional here.
		varKnownSites.isRequired = false;
		jobDesc.addVariable(varKnownSites);
	}

	@Override
	protected void createOutputs() {

		// The interval list is a required output because the realigner pass cannot run without a
		// target file for each input.
		VariableDescriptor tatgetIntervalsOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_TARGET_INTERVALS, VariableType.Files,
				VariableRole.Output);
		tatgetIntervalsOutputFiles.isRequired = true;
		tatgetIntervalsOutputFiles.setVariableName("targetIntervals");
		tatgetIntervalsOutputFiles.setHelpMsg("targetIntervals");
		jobDesc.addVariable(tatgetIntervalsOutputFiles);

		VariableDescriptor reAlginedBamOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files,
				VariableRole.Output);
				reAlginedBamOutputFiles.isRequired = true;
				reAlginedBamOutputFiles.setVariableName("Realgined Bam Files");
				reAlginedBamOutputFiles.setHelpMsg("Realgined Bam Files");
		jobDesc.addVariable(reAlginedBamOutputFiles);

	}

	@Override
	protected void createOptions() {
		// Target-creator options are registered before realigner options, and passing true groups
		// each set under its tool's name.
		createOptionsRealignerTargetCreator(jobDesc, true) ;
		createOptionsIndelRealigner(jobDesc, true);

	}

	protected static void createOptionsIndelRealigner(JobDescriptor jobDesc, boolean setToolGroup) {
		SelectionListVariableDescriptor optionVarSelectionList ;
		 // The three option values map to the strings the tool accepts after -model; for example,
		 // choosing "Use Reads" passes USE_READS.
		 optionVarSelectionList = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionVarSelectionList.setVariableName("Consensus Determination Model");
		optionVarSelectionList.setShortHelpMsg("Determines how to compute the possible alternate consenses");
		optionVarSelectionList.setHelpMsg(
				"GATK recommend that users run with USE_READS when trying to realign high quality longer read data mapped with a gapped aligner; Smith-Waterman is really only necessary when using an ungapped aligner (e.g. MAQ in the case of single-end read data). Default is USE_READS ");
		optionVarSelectionList.addOptionValue("Known Only",  "KNOWNS_ONLY" , "Uses only indels from a provided ROD of known indels.");
		optionVarSelectionList.addOptionValue("Use Reads",  "USE_READS", "Additionally uses indels already present in the original alignments of the reads.");
		optionVarSelectionList.addOptionValue("Use SW",   "USE_SW" , "Additionally uses 'Smith-Waterman' to generate alternate consenses.");
		optionVarSelectionList.setCommandParamater("-model");
		optionVarSelectionList.setCommandParamaterAlt("--consensusDeterminationModel");
		// The variable group is set only when the caller asks for it, but the sub-program name is
		// set on every call, so the option stays tied to IndelRealigner either way.
		if (setToolGroup)
			optionVarSelectionList.setVariableGroup(IndelRealigner) ;
		optionVarSelectionList.setSubProgName(IndelRealigner);
		jobDesc.addVariable(optionVarSelectionList);

		// A Double descriptor passed as -LOD; when no value is set, the tool's own default
		// applies, as the help text describes.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		optionVar.setVariableName("LOD threshold");
		optionVar.setShortHelpMsg("LOD threshold above which the cleaner will clean");
		optionVar.setHelpMsg(
				"LOD threshold above which the cleaner will clean" + 
				"This term is equivalent to \"significance\" - i.e. is the improvement significant enough to merit realignment?" +
				"For low coverage and/or when looking for indels with low allele frequency, this number should be smaller." +
				"Note that this number should be adjusted based on your particular data set. Default is 5.0 ");
		optionVar.setCommandParamater("-LOD");
		optionVar.setCommandParamaterAlt("--LODThresholdForCleaning");
		if (setToolGroup)
			optionVar.setVariableGroup(IndelRealigner);
		optionVar.setSubProgName(IndelRealigner);
		jobDesc.addVariable(optionVar);
	}

	protected static void createOptionsRealignerTargetCreator(JobDescriptor jobDesc, boolean setToolGroup) {
		VariableDescriptor optionVar;
		// The maximum interval size is registered as a String-typed option, so no numeric range is
		// applied to it here.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.setVariableName("Maximum interval size");
		optionVar.setShortHelpMsg("Maximum interval size; any intervals larger than this value will be dropped");
		optionVar.setHelpMsg(
				"Maximum interval size; any intervals larger than this value will be dropped\n" +
				"Because the realignment algorithm is N^2, allowing too large an interval might take too long to completely realign. Default is 500");
		optionVar.setCommandParamater("-maxInterval");
		optionVar.setCommandParamaterAlt("--maxIntervalSize");
		if (setToolGroup)
			optionVar.setVariableGroup(RealignerTargetCreator);
		optionVar.setSubProgName(RealignerTargetCreator);
		jobDesc.addVariable(optionVar);

		// The same local variable is reused for each new descriptor; each one is added to jobDesc
		// before the variable is reassigned, so no descriptor is lost.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum reads at a locus");
		optionVar.setShortHelpMsg("Minimum reads at a locus to enable using the entropy calculation");
		optionVar.setHelpMsg("Minimum reads at a locus to enable using the entropy calculation. Default is 4");
		optionVar.setCommandParamater("-minReads");
		optionVar.setCommandParamaterAlt("--minReadsAtLocus");
		if (setToolGroup)
			optionVar.setVariableGroup(RealignerTargetCreator);
		optionVar.setSubProgName(RealignerTargetCreator);
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		optionVar.setVariableName("Fraction of base qualities needing to mismatch");
		optionVar.setShortHelpMsg("Fraction of base qualities needing to mismatch for a position to have high entropy");
		optionVar.setHelpMsg(
				"Fraction of base qualities needing to mismatch for a position to have high entropy\n" +
				"To disable this behavior, set this value to <= 0 or > 1. This feature is really only necessary when using an ungapped aligner (e.g. MAQ in the case of single-end read data) and should be used in conjunction with '--model USE_SW' in the IndelRealigner. Default is 0.0 ");
		optionVar.setCommandParamater("-mismatch");
		optionVar.setCommandParamaterAlt("--mismatchFraction");
		if (setToolGroup)
			optionVar.setVariableGroup(RealignerTargetCreator);
		optionVar.setSubProgName(RealignerTargetCreator);
		jobDesc.addVariable(optionVar);

		// The Int factory returns an IntVariableDescriptor, which is what allows setMinValue
		// below.
		IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto", VariableRole.Option);
		optionVarInt.setVariableName("Window size for calculating entropy or SNP clusters");
		optionVarInt.setShortHelpMsg("Window size for calculating entropy or SNP clusters");
		optionVarInt.setHelpMsg("window size for calculating entropy or SNP clusters\n" +
				"Any two SNP calls and/or high entropy positions are considered clustered when they occur no more than this many basepairs apart. Must be > 1. Default is 10");
		optionVarInt.setCommandParamater("-window");
		optionVarInt.setCommandParamaterAlt("--windowSize");
		// A minimum of 2 enforces the help text's rule "Must be > 1" for integer input; a value of
		// 1 falls below the limit.
		optionVarInt.setMinValue(2);
		if (setToolGroup)
			optionVarInt.setVariableGroup(RealignerTargetCreator);
		optionVarInt.setSubProgName(RealignerTargetCreator);
		jobDesc.addVariable(optionVarInt);
		
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		// Both prefixes ask GATKHelper for the version-3 command and select the tool with -T,
		// unlike the GATK 4 style jobs that name the tool directly.
		String cmdPrefixRealignerTargetCreator = 
				GATKHelper.getGATKCmdPrefix(3) + " -T RealignerTargetCreator " ;
		String cmdPrefixIndelRealigner = 
				GATKHelper.getGATKCmdPrefix(3) + " -T IndelRealigner ";

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outTargetsFilesVar = (FilesVariable) getVariable(OUTPUT_TARGET_INTERVALS);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

		// The reference is checked and prepared before any per-file command, so both tool passes
		// can use it.
		GATKHelper.checkPrepareReference(builder, refFileVar);

		// This non-parallel loop appends one .intervals path and one .bam path per input, in input
		// order. For example, an input with base name s1 adds ${outputFolder}/s1.intervals and
		// ${outputFolder}/s1.bam. This keeps index ${_i} aligned across the input, interval and
		// output arrays.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outTargetsFilesVar,"${outputFolder}/${inputFileBaseName}.intervals" )) +
				st(BashHelper.arrayAdd(outBamFilesVar,"${outputFolder}/${inputFileBaseName}.bam" )), true));

		// The first pass passes the job's general options, then the RealignerTargetCreator-only
		// options, and writes interval file i for input i.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
				cmdPrefixRealignerTargetCreator +
				getOptionParamatersStrAs$() +getOptionParamatersStrAs$(RealignerTargetCreator)+
				"-I ${_inputFile}  -o " + outTargetsFilesVar.$("${_i}"),  RealignerTargetCreator));

		// This pass is appended after the target pass because it reads interval file i, which that
		// pass writes. It passes the IndelRealigner-only options and writes realigned BAM i.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
				cmdPrefixIndelRealigner +
				getOptionParamatersStrAs$() +getOptionParamatersStrAs$(IndelRealigner) +
				"-I ${_inputFile}  -targetIntervals " + outTargetsFilesVar.$("${_i}") +
				" -o " + outBamFilesVar.$("${_i}"),  IndelRealigner));
	}

}
