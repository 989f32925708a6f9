/*
 * Defines a workflow job that left-aligns indels in each input BAM with the GATK LeftAlignIndels
 * tool. It registers the reference and BAM inputs, one output BAM list, interval options, and the
 * BAM index and MD5 switches. generateCommand prepares the reference, fills the output array with
 * one path per input, and then runs the tool in parallel batches, pairing files by index.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class LeftAlignIndelJob extends ISWFJob {
	private static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
	private static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;
	public static final String JOB_ID = "leftAlignIndels";
	public static final String JOB_NAME = "LeftAlignIndels";

	public LeftAlignIndelJob() {
		super(JOB_ID, JOB_NAME);
		// The tool group is added once in the constructor rather than per option.
		GATKHelper.addToolGroup(jobDesc) ;
		jobDesc.setDesc("Left-aligns indels from reads in a SAM/BAM/CRAM file");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("LeftAlignIndels", "org_broadinstitute_hellbender_tools_LeftAlignIndels.php")));
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor bamOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files,
				VariableRole.Output);
		bamOutputFiles.isRequired = true;
		bamOutputFiles.setVariableName("Left algined Bam Files");
		bamOutputFiles.setHelpMsg("Left algined Bam Files");
		jobDesc.addVariable(bamOutputFiles);
	}

	@Override
	protected void createOptions() {
		VariableDescriptor optionalVar;
		// Both interval options are built by GATKHelper, so they match the other GATK jobs that
		// use the same helpers.
		optionalVar = GATKHelper.createOptionInterval();
		jobDesc.addVariable(optionalVar);
		optionalVar = GATKHelper.createOptionIntervalMergingRule() ;
		jobDesc.addVariable(optionalVar);
		// Only the BAM index and MD5 switches are taken from the shared option set.
		GATKHelper.createSharedOptions(jobDesc, new String[] {GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_INDEX, GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5});
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		// The tool is named directly after the default command prefix, not with -T, and the
		// temp-directory option is added to every call.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix()+" LeftAlignIndels " +
				GATKHelper.getTmpOption();
		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

		GATKHelper.checkPrepareReference(builder, refFileVar);

		// Each input adds ${outputFolder}/<base name>.bam to the output array in input order, so
		// entry ${_i} is the output for the input of the same index.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outBamFilesVar,"${outputFolder}/${inputFileBaseName}.bam" )), true));

		// Each parallel run reads input ${_inputFile} and writes with -O to entry ${_i} of the
		// output array.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
				cmdPrefix +
				getOptionParamatersStrAs$() +
				"-I ${_inputFile}  -O " + outBamFilesVar.$("${_i}"), "GATK LeftAlignIndels"));
	}

}
