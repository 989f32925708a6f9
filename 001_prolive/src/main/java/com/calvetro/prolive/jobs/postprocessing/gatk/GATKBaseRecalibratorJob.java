/*
 * Defines the workflow job that runs GATK BaseRecalibrator on each input BAM against a reference
 * and a known-sites input, writing one recalibration table per BAM. The create* hooks register the
 * descriptor's variables and options. generateCommand emits a bash script that prepares the
 * reference, collects one table path per input, then runs the tool in parallel, with each table
 * chosen by the input's index ${_i}.
 */
package com.calvetro.prolive.jobs.postprocessing.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKBaseRecalibratorJob extends ISWFJob {

	public static final String JOB_ID = "baseRecalibratorGATK";

	public static final String JOB_NAME = "GATK - BaseRecalibration";

	/**
	 * Output table list; generateCommand names each entry from the input BAM base name with a
	 * .table suffix, one per input BAM.
	 */
	public static final String OUTPUT_RECALIBRATION_REPORT = "OUTPUT_recalibration_report";

	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;

	public static final String INPUT_KNOWN_SITES = "INPUT_KNOWN_SITES";

	public GATKBaseRecalibratorJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc(
				"Base quality score recalibration using GATK-BaseRecalibrator to Detect systematic errors in base quality scores. " );
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("BaseRecalibrator",
				"org_broadinstitute_hellbender_tools_walkers_bqsr_BaseRecalibrator.php")));
	}

	@Override
	protected void createInputs() {
		// ref
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		// input file
		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		// knownSites
		VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar();
		jobDesc.addVariable(varKnownSites);
	}

	@Override
	protected void createOutputs() {
		// recalibration Table File
		VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(
				OUTPUT_RECALIBRATION_REPORT, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Output);
		recalibratioTableOutputFiles.isRequired = true;
		recalibratioTableOutputFiles.setVariableName("recalibration report");
		recalibratioTableOutputFiles.setHelpMsg("recalibration report");
		jobDesc.addVariable(recalibratioTableOutputFiles);
	}

	@Override
	protected void createOptions() {

		GATKHelper.createSharedOptions(jobDesc);

		// Must follow createSharedOptions, because the descriptor for the -OQ switch is looked up
		// among the options registered so far; only its default value is changed, to true.
		jobDesc.getVariableDescByCMDSwitch("-OQ").setDefaultValue("true");

	}

	@Override
	protected void createRules() {
		// NONE

	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " BaseRecalibrator " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(ProliveVariableBag.INPUT_BAM_FILES);

		FilesVariable outTableFilesVar = (FilesVariable) getVariable(OUTPUT_RECALIBRATION_REPORT);

		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);

		GATKHelper.checkPrepareReference(builder, refFileVar);

		// Table paths are built before the tool runs so that each parallel call can address its
		// own output as the outTableFilesVar entry at ${_i}, the entry built for the same input.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outTableFilesVar, "${outputFolder}/${inputFileBaseName}.table")), true));

		// One BaseRecalibrator call per input BAM, with shared options inserted between the tool
		// prefix and -I, and the result written to the table at the input's index.
		builder.append(BashHelper.BatcherParallelSingleton(
				inputBamFilesVar, "", cmdPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile}  -O "
						+ outTableFilesVar.$("${_i}"),
				"BaseRecalibrator"));

	}

}
