/*
 * Starting job for the FASTQ-based pipelines. It declares a required FASTQ list, internal library
 * names and a reference genome as inputs, plus output copies of the FASTQ list and the reference,
 * and createRules maps each output to its input. The paired-end flag chosen at construction goes
 * into the accepted FASTQ format and is pushed onto the INPUT_FILES variable through setForPE.
 */
package com.calvetro.prolive.workflow.starters;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FileListVariable;

public class ProlivePipelineStarter extends WorkflowStartupJob {
	
	/**
	 * Java runs this initializer, and the constructor's assignment, only after super(JOB_ID,
	 * JOB_NAME) returns.
	 */
	boolean forPairEnd = true; 

	public static String JOB_ID = "PROlive_Workflow_Options"; 
	
	public static final String JOB_NAME = "Pipeline Configuration"; 

	public static final String OUTPUT_FILES = "OUTPUT_FILES";	
	public static final String INPUT_GROUP_LABLES = "INPUT_GROUPS";
	public static final String INPUT_LIBRARY_NAMES = "INPUT_LIBRARY";
	public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";
	public static final String OUTPUT_REF_FASTA = "OUTPUT_REF_FASTA";
	public static final String INPUT_REF_INDEX = "INPUT_REF_INDEX";
	public static final String INPUT_REF_INDEX_CHOICE = "INPUT_REF_INDEX_CHOICE";
	public static final String INPUT_REF_INDEX_PREFIX = "INPUT_REF_INDEX_PREFIX";

	public static final String INPUT_REF_ANNOTATION = "INPUT_REF_ANNOTATION";	
	public static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";
	public static final String OUTPUT_REF_INDEX_FASTA = "OUTPUT_REF_INDEX_FASTA";			
	public static final String INPUT_GROUPS_TO_COMPARE = "INPUT_GROUPS_TO_COMPARE";
	
 
	
	public ProlivePipelineStarter( ) { 
		// The no-argument constructor selects paired-end input.
		this(true);		
	}
	public ProlivePipelineStarter(boolean forPairEnd ) { 

		super(JOB_ID, JOB_NAME); 		 
		jobDesc.setDesc("Review and setup Configuration for a Variant Analysis.");
		this.forPairEnd = forPairEnd;
		// This runs after super, so the INPUT_FILES variable must already exist at this point.
		setForPE(forPairEnd);
	}
	@Override
	protected void createInputs() {   

		// The literal key INPUT_FILES is repeated in createRules and setForPE, and all three must
		// stay equal.
		VariableDescriptor varFastaQ  = VariableDescriptor.createDescriptorFor("INPUT_FILES", 
				VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", forPairEnd, false); 
		jobDesc.addVariable( varFastaQ);
		
		VariableDescriptor varOption  = VariableDescriptor.createDescriptorFor(INPUT_LIBRARY_NAMES
				, VariableType.Strings, VariableRole.Internal);
		varOption.setVariableName("Libray names - output files");
		varOption.setHelpMsg("");
		jobDesc.addVariable( varOption);
		
		VariableDescriptor varRefFasta  = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, 
				VariableType.File, VariableRole.Input);
		varRefFasta.setVariableName("Reference Genome");
		varRefFasta.setHelpMsg("Reference genome in .fasta format.");
		jobDesc.addVariable( varRefFasta);	
		

		super.createInputs();

	}

	@Override
	protected void createOutputs() {

		VariableDescriptor outputListOfAllInputFile  = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, 
				VariableType.FileList, VariableRole.Output);
		outputListOfAllInputFile.setVariableName("Input Files");
		// The input passes forPairEnd and false, but the output format is declared with false and
		// true.
		outputListOfAllInputFile.addAcceptedFileFormat("FASTQ", false, true);   
		jobDesc.addVariable( outputListOfAllInputFile);				
	
		VariableDescriptor outputRefFasta  = VariableDescriptor.createDescriptorFor(OUTPUT_REF_FASTA, 
				VariableType.File, VariableRole.Output);
		outputRefFasta.setVariableName("Reference Genome");
		outputRefFasta.setHelpMsg("Reference genome in .fasta format.");
		jobDesc.addVariable( outputRefFasta);

		super.createOutputs();
		
	}   

	@Override
	protected void createRules() {
		// Each output variable takes the value of its input, so later jobs get the chosen FASTQ
		// files and reference genome.
		addVariableMap(OUTPUT_FILES, getVariable("INPUT_FILES"));
		addVariableMap(OUTPUT_REF_FASTA, getVariable(INPUT_REF_FASTA));		
		super.createRules();
	}

	// Marks the input FASTQ list as paired-end or single-end
	private void setForPE(boolean paired) { 
		// The cast throws ClassCastException if this variable is not a FileListVariable;
		// createInputs declares it as a FileList.
		FileListVariable varFiles = (FileListVariable) getVariable("INPUT_FILES"); 
		varFiles.setIsPairedFiles(paired);		
	}
	
}
