/*
 * Defines the workflow job that runs GATK SplitNCigarReads on a set of RNA-seq BAM files against a
 * reference, producing one post-processed BAM per input. Besides the reference and input BAMs, it
 * registers five tool-specific options, each bound to a command switch, plus a chosen list of
 * shared GATK switches. It also adds GATK rules in createRules. generateCommand prepares the
 * reference, fills the output BAM path array, then runs the tool once per input in parallel,
 * matching input and output by index ${_i}.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKSplitNCigarReadsJob extends ISWFJob {

	public static final String JOB_ID = "splitNCigarReads";

	public static final String JOB_NAME = "SplitNCigarReads";

	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;

	public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;

	public GATKSplitNCigarReadsJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc(
				"SplitNCigarReads tool splits reads that contain Ns in their cigar string (e.g. spanning splicing events in RNAseq data). "
						+ "Identifies all N cigar elements and creates k+1 new reads (where k is the number of N cigar elements). "
						+ "The first read includes the bases that are to the left of the first N element, while the part of the read "
						+ "that "
						+ "is to the right of the N (including the Ns) is hard clipped and so on for the rest of the new reads. Used "
						+ "for post-processing RNA reads aligned against the full reference. ");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("SplitNCigarReads",
				"org_broadinstitute_hellbender_tools_walkers_rnaseq_SplitNCigarReads.php")));

	}

	@Override
	protected void createInputs() {

		// ref
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		// input file
		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs() {
		// Output BAM file
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(
				OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Post processed BAM Files");
		bamOutputFile.setHelpMsg("Post processed BAM Files");

		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions() {
		// One variable is reused for every option: each descriptor is fully configured and added
		// with addVariable before the next createDescriptorFor call replaces the reference.
		VariableDescriptor optionalVar = null;
		
		// Int option bound to the switch --max-bases-in-overhang; no default value is set on the
		// descriptor, so the 40 in the help text is text only.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Max number of bases allowed in the overhang");
		optionalVar.setHelpMsg(
				"If there are more than this many bases in the overhang, we won't try to hard-clip them out. Default 40");
		optionalVar.setCommandParamater("--max-bases-in-overhang");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Max number of mismatches allowed in the overhang");
		optionalVar.setHelpMsg(
				"If there are more than this many mismatches within the overhang regions, the whole overhang will get hard-clipped out. "
				+ "It is still possible in some cases that the overhang could get clipped if the number of mismatches do not exceed this value, "
				+ "e.g. if most of the overhang mismatches. Default 1");
		optionalVar.setCommandParamater("--max-mismatches-in-overhang");
		jobDesc.addVariable(optionalVar);
		
		// The three Checked options that follow are on/off settings, each bound to its own switch.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Process secondary alignments");
		optionalVar.setHelpMsg(
				"Have the walker split secondary alignments (will still repair MC tag without it)");
		optionalVar.setCommandParamater("--process-secondary-alignments");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Refactor cigar string");
		optionalVar.setHelpMsg(
				"Refactor cigar string with NDN elements to one element. It intended primarily for use in a RNAseq pipeline since "
				+ "the problem might come up when using RNAseq aligner such as Tophat2 with provided transcriptomes. "
				+ "You should only use this if you know that your reads have that problem." );
		optionalVar.setCommandParamater("--refactor-cigar-string");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		// The display name here is the switch itself, and an alternate short switch is registered
		// as well; this is the only option in this job that sets one.
		optionalVar.setVariableName("--skip-mapping-quality-transform");
		optionalVar.setHelpMsg(
				"Skip the 255 -> 60 MQ read transform");
		optionalVar.setCommandParamater("--skip-mapping-quality-transform");
		optionalVar.setCommandParamaterAlt("-skip-mq-transform");
		jobDesc.addVariable(optionalVar);

		// Passes an explicit list of shared GATK option switches instead of calling the
		// no-argument form used by the BQSR jobs; how the list is applied is decided inside
		// GATKHelper.
		GATKHelper.createSharedOptions(jobDesc, new String[] {
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_INDEX,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_INDEX,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
				GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
				GATKHelper.GATK_OPTION_SWITCH_LENIENT,
				GATKHelper.GATK_OPTION_SWITCH_READ_FILTER,
				GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY,
				GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE});

	}

	@Override
	protected void createRules() {
		// Unlike the two BQSR jobs, which define no rules, this job adds the GATK helper's rules
		// to itself.
		GATKHelper.addRules(this);

	}

	@Override
	public boolean isValid() {
		// Only the base checks apply; with a single input list and an output list built from it,
		// there is no pairing of file counts to verify.
		return super.isValid();
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		// Uses the overload that takes the tool name, whereas the BQSR jobs append the tool name
		// to the prefix themselves.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix("SplitNCigarReads") + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(ProliveVariableBag.INPUT_BAM_FILES);

		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

		GATKHelper.checkPrepareReference(builder, refFileVar);

		// Output paths are filled before the tool runs so that each parallel call can write to the
		// outBamFilesVar entry at ${_i}, the one built for the same input.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam")), true));

		// Runs one SplitNCigarReads call per input BAM under the label SplitNCigarReads, with
		// shared and tool options inserted before -I.
		builder.append(BashHelper.BatcherParallelSingleton(
				inputBamFilesVar, "", cmdPrefix + getOptionParamatersStrAs$()
						+ "-I ${_inputFile}   -O " + outBamFilesVar.$("${_i}"),
				"SplitNCigarReads"));

	}

}
