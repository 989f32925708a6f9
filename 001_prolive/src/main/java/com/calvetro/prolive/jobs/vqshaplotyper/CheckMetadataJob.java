/*
 * Declares a workflow startup job that takes a folder of FASTQ reads and three metadata files,
 * checks them with an R script, and passes the same values on as outputs. createInputs registers
 * four required inputs in jobDesc, each with a short and a long command flag. createOutputs
 * registers four matching outputs. createRules then binds each output to the input variable looked
 * up by key, so it needs those inputs to be declared first. workflowStartupJobOnGenerateCommand
 * appends one bash command, built from the input folder, the script name and the option
 * parameters, and tracked under JOB_NAME.
 */
package com.calvetro.prolive.jobs.vqshaplotyper;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

public class CheckMetadataJob extends WorkflowStartupJob {

	public static final String JOB_ID = "checkMetadata";
	public static final String JOB_NAME = "Check Metadata";

	/**
	 * Keys under which the input descriptors are registered and later fetched with getVariable.
	 * The string values are identifiers; the text users see is set with setVariableName.
	 */
	public static final String INPUTFASTQs_FOlDER_NAME = "INPUT_FASTQs_FOlDER_NAME";
	public static final String INPUT_SAMPLES_NAME = "INPUT_SAMPLES_NAME";
	public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
	public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";

	/**
	 * Output keys, each paired with one input key in createRules.
	 */
	public static final String OUTPUT_FASTQs_FOlDER_NAME = "OUTPUT_FASTQs_FOlDER_NAME";
	public static final String OUTPUT_SAMPLES_NAME = "OUTPUT_SAMPLES_NAME";
	public static final String OUTPUT_PRIMERS_NAME = "OUTPUT_PRIMERS_NAME";
	public static final String OUTPUT_AMPLICONREFSEQS_NAME = "OUTPUT_AMPLICONREFSEQS_NAME";

	/**
	 * Script file placed at the head of the generated command, followed by the option parameters.
	 */
	public static final String SCRIPT_NAME = "00_CheckMetadata-RAVs-v1.17.R";

	@Override
	protected void createInputs() {

		// Required folder input. The "-r" and "--run-dir" flags recorded here are this value's
		// short and long command-line forms.
		VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUTFASTQs_FOlDER_NAME,
				VariableType.Folder, VariableRole.Input);
		varReadInputFolder.isRequired = true;
		varReadInputFolder.setVariableName("Input folder of fatsq files");
		varReadInputFolder.setHelpMsg("folder with raw fastqs");
		varReadInputFolder.addAcceptedFileFormat("FASTQ");
		varReadInputFolder.setCommandParamater("-r");
		varReadInputFolder.setCommandParamaterAlt("--run-dir");
		jobDesc.addVariable(varReadInputFolder);

		// The file inputs follow the same pattern as the folder: required, with one accepted
		// format, a short and long flag, and a bundled sample resource.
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

		VariableDescriptor varReadInputCsvPrimersFile = VariableDescriptor.createDescriptorFor(INPUT_PRIMERS_NAME,
				VariableType.File, VariableRole.Input);
		varReadInputCsvPrimersFile.isRequired = true;
		varReadInputCsvPrimersFile.setVariableName("Input Amplicon Reference Sequences file");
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

	@Override
	protected void createOutputs() {
		// the checked inputs, passed on to the next jobs of the pipeline
		addOutput(OUTPUT_FASTQs_FOlDER_NAME, VariableType.Folder, "Checked folder of fatsq files");
		addOutput(OUTPUT_SAMPLES_NAME, VariableType.File, "Checked samples file");
		addOutput(OUTPUT_PRIMERS_NAME, VariableType.File, "Checked Amplicon Reference Sequences file");
		addOutput(OUTPUT_AMPLICONREFSEQS_NAME, VariableType.File, "Checked primers file");
	}

	/**
	 * Output descriptors share one display text for name and help message. They set no required
	 * flag, format or command flag, unlike the inputs.
	 */
	private void addOutput(String key, VariableType type, String name) {
		VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor(key, type, VariableRole.Output);
		outputVar.setVariableName(name);
		outputVar.setHelpMsg(name);
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
		// Each output is bound to the input variable object fetched by key, so a later job reading
		// an output gets the folder or file the user supplied. getVariable can only find inputs
		// already registered by createInputs.
		addVariableMap(OUTPUT_FASTQs_FOlDER_NAME, getVariable(INPUTFASTQs_FOlDER_NAME));
		addVariableMap(OUTPUT_SAMPLES_NAME, getVariable(INPUT_SAMPLES_NAME));
		addVariableMap(OUTPUT_PRIMERS_NAME, getVariable(INPUT_PRIMERS_NAME));
		addVariableMap(OUTPUT_AMPLICONREFSEQS_NAME, getVariable(INPUT_AMPLICONREFSEQS_NAME));
	}

	/**
	 * jobDesc is used only after super(JOB_ID, JOB_NAME) returns, because it belongs to the base
	 * class.
	 */
	public CheckMetadataJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Check that all files are in the correct format.");
		jobDesc.setRef("Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");
	}

	@Override
	protected void workflowStartupJobOnGenerateCommand(StringBuilder bld) {
		// The trailing space keeps the script name apart from the parameter text appended after
		// it.
		String progName = SCRIPT_NAME+" ";
		// The cast would throw ClassCastException if the variable under this key were not a
		// FolderVariable. It matches the Folder type declared in createInputs.
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUTFASTQs_FOlDER_NAME);
		// The input folder value, the script with its parameters, and JOB_NAME as the tracking
		// label go to the helper that builds the bash command.
		bld.append(BashHelper.command_withTrack(inputFolder.$(), progName + getOptionParamatersStrAs$(), JOB_NAME));
	}

}
