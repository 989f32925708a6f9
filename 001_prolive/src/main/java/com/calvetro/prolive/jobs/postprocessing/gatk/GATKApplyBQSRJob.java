/*
 * Defines the workflow job that runs GATK ApplyBQSR on a set of BAM files, pairing each input BAM
 * with a recalibration table from an earlier base recalibration step. The constructor fills the
 * job descriptor, and the create* hooks register the inputs, outputs and shared GATK options.
 * isValid checks that the BAM and table counts match, and generateCommand appends a bash script to
 * the supplied builder. That script prepares the reference, fills the output path array,
 * optionally fixes misencoded qualities, then launches one ApplyBQSR call per input, indexed in
 * step across the input, table and output arrays.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKApplyBQSRJob extends ISWFJob {

	public static final String JOB_ID = "applyBQSR";

	public static final String JOB_NAME = "GATK - ApplyBQSR";

	public static final String INPUT_RECALIBRATION_REPORT = "INPUT_recalibration_report";

	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;

	public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;

	/**
	 * Variable id of the checkbox; generateCommand reads it back by this same id and hands it to
	 * GATKHelper.checkFixMisencodedBaseQualities.
	 */
	public static final String APPLY_FIX_MISENCODEDBQREADS = "APPLY_FIX_MISENCODEDBQREADS";

	public GATKApplyBQSRJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc(
				"Apply base quality score recalibration\nApplyBQSR tool performs the second pass in a two-stage process called Base Quality Score Recalibration (BQSR). "
						+ "Specifically, it recalibrates the base qualities of the input reads based on the recalibration table produced by the "
						+ "BaseRecalibrator tool, and outputs a recalibrated BAM or CRAM file.");
		jobDesc.setRef(GATKHelper.getCitation(
				GATKHelper.getManualPage("ApplyBQSR", "org_broadinstitute_hellbender_tools_walkers_bqsr_ApplyBQSR.php")));
	}

	@Override
	protected void createInputs() {

		// input file
		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		// recalibratio Table File
		VariableDescriptor recalibrationTableInputFiles = VariableDescriptor.createDescriptorFor(
				INPUT_RECALIBRATION_REPORT, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Input);
		// Marked required because every ApplyBQSR call takes its -bqsr argument from this list,
		// one entry per input BAM.
		recalibrationTableInputFiles.isRequired = true;
		recalibrationTableInputFiles.setVariableName("Recalibration Table report");
		recalibrationTableInputFiles.setHelpMsg("Input recalibration table for BQSR this is the output of BaseRecalibrator tool.");
		jobDesc.addVariable(recalibrationTableInputFiles);

		// ref
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		// Unlike the other GATK jobs here, the reference is optional for this job; generateCommand
		// still passes whatever value it has to checkPrepareReference.
		varReferenceFasta.isRequired = false;
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor applyFixMisencodedBaseQualityReadsVar = VariableDescriptor.createDescriptorFor(
				APPLY_FIX_MISENCODEDBQREADS, VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Input);

		applyFixMisencodedBaseQualityReadsVar.setVariableName("Apply FixMisencodedBaseQualityReads");

		applyFixMisencodedBaseQualityReadsVar.setHelpMsg(
				"Run GATK-FixMisencodedBaseQualityReads to convert quality Phred scores from Phred64 to Phred33. Use this option if the input is in Phred64.");

		jobDesc.addVariable(applyFixMisencodedBaseQualityReadsVar);
	}

	@Override
	protected void createOutputs() {

		// Output BAM file
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(
				OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Recalibrated Bam Files");
		bamOutputFile.setHelpMsg("Recalibrated Bam Files");

		jobDesc.addVariable(bamOutputFile);

	}

	@Override
	protected void createOptions() {

		GATKHelper.createSharedOptions(jobDesc);

	}

	@Override
	protected void createRules() {
		// NONE

	}

	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		// Tables are matched to BAMs by position, so the counts must agree: with a.bam, b.bam and
		// t1.table, t2.table, the second run uses b.bam with t2.table, while a third BAM would
		// have no table at index 2.
		valid &= validateEqualNumberOfFiles(ProliveVariableBag.INPUT_BAM_FILES,
				INPUT_RECALIBRATION_REPORT);
		return valid;
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " ApplyBQSR " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(ProliveVariableBag.INPUT_BAM_FILES);

		FilesVariable inputTableFilesVar = (FilesVariable) getVariable(INPUT_RECALIBRATION_REPORT);

		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

		GATKHelper.checkPrepareReference(builder, refFileVar);

		// Output paths are appended before any tool runs so that the later command can read the
		// output for input i as the outBamFilesVar entry at ${_i}.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam")), true));

		// Placed after the output array is filled and before ApplyBQSR, and given the input BAM
		// variable, so whatever it emits for those files runs before the recalibration step.
		GATKHelper.checkFixMisencodedBaseQualities(builder, getVariable(APPLY_FIX_MISENCODEDBQREADS), inputBamFilesVar);

		// Each parallel run takes ${_inputFile} together with the table and output at the same
		// index ${_i}; BAM index creation for the output is switched off explicitly on the command
		// line.
		builder.append(BashHelper.BatcherParallelSingleton(
				inputBamFilesVar, "", cmdPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile} --create-output-bam-index false -bqsr "
						+ inputTableFilesVar.$("${_i}") + " -O " + outBamFilesVar.$("${_i}"), "ApplyBQSR"));

	}

}
