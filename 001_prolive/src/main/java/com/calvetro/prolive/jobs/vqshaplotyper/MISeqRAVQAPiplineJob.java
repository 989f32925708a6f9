/*
 * Declares a pipeline job that runs an R script for read extension with FLASH, quality analysis
 * and filtering by quality. createInputs registers a required FASTQ folder and three metadata
 * files, each with short and long flags. createOptions adds four required numeric tuning options
 * with string defaults. No outputs or rules are declared; the command instead passes "-out
 * ${outputFolder}" to the script. generateCommand builds one bash command, run from the input
 * folder and tracked under a fixed label.
 */
package com.calvetro.prolive.jobs.vqshaplotyper;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

/**
 * Extends ISWFJob rather than a startup job, so it overrides generateCommand directly.
 */
public class MISeqRAVQAPiplineJob extends ISWFJob {

	public static final String JOB_ID = "QualityAnalysisPipeline";
	public static final String JOB_NAME = "Quality Analysis Pipeline";

	/**
	 * Keys for registering the inputs and fetching them in generateCommand.
	 */
	public static final String INPUTFASTQs_FOlDER_NAME = "INPUT_FASTQs_FOlDER_NAME";
	public static final String INPUT_SAMPLES_NAME = "INPUT_AMPLES_NAME";
	public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
	public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";

	public static final String Parameters = "Parameters";
	public static final String SCRIPT_NAME = "01_MiSeq_RAV_QA_Pipeline-v2.2.R";

	@Override
	protected void createInputs() {

		// Required folder input of raw reads, given to the script as "-r" or "--run-dir".
		VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUTFASTQs_FOlDER_NAME,
				VariableType.Folder, VariableRole.Input);
		varReadInputFolder.isRequired = true;
		varReadInputFolder.setVariableName("Input folder of fatsq files");
		varReadInputFolder.setHelpMsg("folder with raw fastqs");
		varReadInputFolder.addAcceptedFileFormat("FASTQ");
		varReadInputFolder.setCommandParamater("-r");
		varReadInputFolder.setCommandParamaterAlt("--run-dir");
		jobDesc.addVariable(varReadInputFolder);

		VariableDescriptor varReadInputCsvFile = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_NAME,
				VariableType.File, VariableRole.Input);
		varReadInputCsvFile.isRequired = true;
		varReadInputCsvFile.setVariableName("Input samples file");
		varReadInputCsvFile.setHelpMsg("samples.csv");
		varReadInputCsvFile.addAcceptedFileFormat("CSV");
		varReadInputCsvFile.setCommandParamater("-s");
		varReadInputCsvFile.setCommandParamaterAlt("--samples");
		varReadInputCsvFile.addSampleResources("samples.csv", "samples.csv");
		jobDesc.addVariable(varReadInputCsvFile);

		// The three file inputs each take one accepted format, a short and long flag, and a
		// bundled sample resource.
		VariableDescriptor varReadInputCsvPrimersFile = VariableDescriptor.createDescriptorFor(INPUT_PRIMERS_NAME,
				VariableType.File, VariableRole.Input);
		varReadInputCsvPrimersFile.isRequired = true;
		varReadInputCsvPrimersFile.setVariableName("Input Amplicon Refrence Sequences file");
		varReadInputCsvPrimersFile.setHelpMsg("AmpliconRefSeqs.fna");
		varReadInputCsvPrimersFile.addAcceptedFileFormat("FNA");
		varReadInputCsvPrimersFile.setCommandParamater("-a");
		varReadInputCsvPrimersFile.setCommandParamaterAlt("--amplicon");
		varReadInputCsvPrimersFile.addSampleResources("AmpliconRefSeqs.fna", "AmpliconRefSeqs.fna");
		jobDesc.addVariable(varReadInputCsvPrimersFile);

		VariableDescriptor varReadInputFnaFile = VariableDescriptor.createDescriptorFor(INPUT_AMPLICONREFSEQS_NAME,
				VariableType.File, VariableRole.Input);
		varReadInputFnaFile.isRequired = true;
		varReadInputFnaFile.setVariableName("Input primers file");
		varReadInputFnaFile.setHelpMsg("primers.csv");
		varReadInputFnaFile.addAcceptedFileFormat("CSV");
		varReadInputFnaFile.setCommandParamater("-p");
		varReadInputFnaFile.setCommandParamaterAlt("--primers");
		varReadInputFnaFile.addSampleResources("primers.csv", "primers.csv");
		jobDesc.addVariable(varReadInputFnaFile);

	}

	/**
	 * No outputs are registered here, so no rules map anything onward; results are written to the
	 * folder passed with -out.
	 */
	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		// The optionalVar reference is reused for all four options. Each descriptor is added to
		// jobDesc before the reference is reassigned, so none is lost.
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
				VariableRole.Option);

		optionalVar.isRequired = true;
		optionalVar.setVariableName("Minimum overlap between R1 and R2 in FLASH");
		optionalVar.setHelpMsg("Minimum overlap between R1 and R2 in FLASH. Default: 20 pb.");
		optionalVar.setDefaultValue("20");
		optionalVar.setCommandParamater("--min_ov");
		jobDesc.addVariable(optionalVar);

		// Upper bound on the overlap that pairs with --min_ov. With the defaults, overlaps from 20
		// to 300 are allowed.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);

		optionalVar.isRequired = true;
		optionalVar.setVariableName("Maximum overlap between R1 and R2 in FLASH");
		optionalVar.setHelpMsg("Maximum overlap between R1 and R2 in FLASH. Default: 300 pb.");
		optionalVar.setDefaultValue("300");
		optionalVar.setCommandParamater("--max_ov");
		jobDesc.addVariable(optionalVar);

		// Double-typed fraction with default "0.10". Over a 50-base overlap that allows up to 5
		// mismatching bases.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);

		optionalVar.isRequired = true;
		optionalVar.setVariableName("Fraction of accepted mismatches in overlap in FLASH");
		optionalVar.setHelpMsg("Fraction of accepted mismatches in overlap in FLASH. Default: 0.10.");
		optionalVar.setDefaultValue("0.10");
		optionalVar.setCommandParamater("--err_lv");
		jobDesc.addVariable(optionalVar);

		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);

		// Per-read quality limit passed as --thrQ30, with default "0.05".
		optionalVar.isRequired = true;
		optionalVar.setVariableName("Maximum percentage of bases below Q30 accepted by read");
		optionalVar.setHelpMsg("Maximum percentage of bases below Q30 accepted by read. Default 0.05.");
		optionalVar.setDefaultValue("0.05");
		optionalVar.setCommandParamater("--thrQ30");
		jobDesc.addVariable(optionalVar);

	}

	/**
	 * No rules: nothing maps this job's variables onward.
	 */
	@Override
	protected void createRules() {
	}

	public MISeqRAVQAPiplineJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc(
				"Sequence extension with Illumina FLASH, quality analysis on FASTQs from FLASH and on R1 and R2, and filtering of sequences by average quality.");
		jobDesc.setRef("Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");
	}

	@Override
	protected void generateCommand(StringBuilder bld) {
		// The trailing space separates the script name from the option parameter text.
		String progName = SCRIPT_NAME +" ";
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUTFASTQs_FOlDER_NAME);
		// Java leaves "${outputFolder}" as literal text, so it is resolved only after this method
		// returns. The spaces around " -out " keep it apart from the parameters. The tracking
		// label here is a fixed string, not JOB_NAME.
		bld.append(BashHelper.command_withTrack(inputFolder.$(),
				progName + getOptionParamatersStrAs$() + " -out ${outputFolder} ", "MiSeq_RAV_QA_Pipeline"));
	}

}
