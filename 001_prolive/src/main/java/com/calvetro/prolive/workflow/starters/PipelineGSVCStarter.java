/*
 * Starting job for a BAM-based variant analysis. It declares required BAM input files, internal
 * library names, and an output file list that receives the chosen BAM files. Each create hook adds
 * its descriptors to jobDesc and then calls the base version, and createRules maps the output to
 * the BAM input.
 */
package com.calvetro.prolive.workflow.starters;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class PipelineGSVCStarter  extends WorkflowStartupJob {
	

	public static String JOB_ID = "GSVC_Workflow_Options"; 
	
	public static final String JOB_NAME = "Pipeline Configuration"; 

	/**
	 * Despite the constant's name, the variable key is INPUT_FILES, the same key
	 * ProlivePipelineStarter uses for its FASTQ list.
	 */
	public static final String INPUT_BAM_FILE = "INPUT_FILES";
	
	public static final String OUTPUT_FILES = "OUTPUT_FILES";	
	
	public static final String INPUT_LIBRARY_NAMES = "INPUT_LIBRARY";
	
 
	
	public PipelineGSVCStarter( ) { 

		super(JOB_ID, JOB_NAME); 		 
		jobDesc.setDesc("Review and setup Configuration for a GS Variant Analysis.");

	}
	@Override
	protected void createInputs() {   

		VariableDescriptor varBamFiles  = VariableDescriptor.createDescriptorFor(INPUT_BAM_FILE, 
				VariableType.Files, VariableRole.Input);
		varBamFiles.isRequired = true;
		varBamFiles.setVariableName("BAM Files");
		varBamFiles.addAcceptedFileFormat("BAM"); 
		jobDesc.addVariable( varBamFiles);
		
		VariableDescriptor varOption  = VariableDescriptor.createDescriptorFor(INPUT_LIBRARY_NAMES
				, VariableType.Strings, VariableRole.Internal);
		varOption.setVariableName("Libray names - output files");
		varOption.setHelpMsg("");
		jobDesc.addVariable( varOption);

		super.createInputs();

	}

	@Override
	protected void createOutputs() {

		VariableDescriptor outputListOfAllInputFile  = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, 
				VariableType.FileList, VariableRole.Output);
		outputListOfAllInputFile.setVariableName("Input Files");
		outputListOfAllInputFile.addAcceptedFileFormat("BAM");   
		jobDesc.addVariable( outputListOfAllInputFile);

		super.createOutputs();
		
	}

	@Override
	protected void createRules() {
		// getVariable looks up the BAM variable by key, so this key must match the one declared in
		// createInputs.
		addVariableMap(OUTPUT_FILES, getVariable(INPUT_BAM_FILE));
		super.createRules();
	}    
}
