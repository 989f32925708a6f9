/*
 * Describes a GATK job that estimates cross-sample contamination and turns it into a bash script.
 * For each tumor BAM the script runs GetPileupSummaries, optionally does the same for the normal
 * BAM at the same index, and feeds the pileup tables to CalculateContamination. Each resulting
 * table is added to the output file list. The tumor-only switch drives createRules and isValid.
 * Those decide whether normal BAMs are needed and, if so, that they pair one-to-one with tumor
 * BAMs before generateCommand builds the script.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public  class  CrossSampleContaminationJob extends ISWFJob
{
	public final static String JOB_ID   = "calculateContamination";
	public final static String JOB_NAME = "GATK - Cross-Sample Contamination";
	
	/**
	 * createRules, isValid and generateCommand all look the BAM inputs up by these ids, so they
	 * must match the descriptors the GATKHelper factories create.
	 */
	public final static String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
	public final static String INPUT_TUMOR_BAM_FILES  = "TUMOR_BAM";

	public final static String OPTION_TUMOR_ONLY_MODE = "TUMOR_ONLY_MODE";
	
	public final static String OUTPUT_CONTAMINATION_TABLES = "contaminationTables";
	
	/**
	 * Each name serves as a CLI tool id, as the GATK subcommand written after the command prefix,
	 * and as the group and sub-program that tie an option to one of the two tools.
	 */
	static final String    GetPileupSummaries    = "GetPileupSummaries";
	static final String    CalculateContamination    = "CalculateContamination";
	
	

	public CrossSampleContaminationJob()
	{
		super(JOB_ID, JOB_NAME);
		
		
		GATKHelper.addToolGroup(jobDesc);

		 
		
		
	}
	
	@Override
	protected void initJobDescriptor()
	{
		// The base setup runs before the GATK-specific entries are added to jobDesc.
		super.initJobDescriptor();
	
		

		jobDesc.setDesc("Cross-Sample Contamination : a pipeline based on the GATK commands GetPilupSummaries and CalculateContamination to estimate and create contamination table");
		
		GATKHelper.getCitation(jobDesc);
		
		jobDesc.addCLITool(new JobDescriptor.CLIToolInfo().setId(GetPileupSummaries).setName(GetPileupSummaries).setBaseCLI("gatk").setBaseCLISubtool(GetPileupSummaries));
		jobDesc.addCLITool(new JobDescriptor.CLIToolInfo().setId(CalculateContamination).setName(CalculateContamination).setBaseCLI("gatk").setBaseCLISubtool(CalculateContamination));
		
		jobDesc.addLink(GATKHelper.getManualLink(GetPileupSummaries         , "org_broadinstitute_hellbender_tools_walkers_contamination_GetPileupSummaries.php"));
		jobDesc.addLink(GATKHelper.getManualLink(CalculateContamination     , "org_broadinstitute_hellbender_tools_walkers_contamination_CalculateContamination.php"));
		
		
	}
	
	@Override
	protected void createInputs()
	{
		
		//TUMOR BAM
		{
			VariableDescriptor bamInputVar = GATKHelper.createInputTumorBamFilesVar();
			jobDesc.addVariable(bamInputVar);
		}
		
		//NORMAL BAM
		{
			VariableDescriptor bamInputVar = GATKHelper.createInputNormalBamFilesVar();
			jobDesc.addVariable(bamInputVar);
		}
		
		//TUMOR ONLY MODE
		{
			// Its value is compared with the string "true" in isValid and tested again inside the
			// generated script. The one setting therefore controls both validation and whether the
			// normal branch runs.
			VariableDescriptor onlyTumor =
					VariableDescriptor.createDescriptorFor(OPTION_TUMOR_ONLY_MODE, VariableType.Checked, VariableRole.Input);

			onlyTumor.setVariableName("Tumor only Mode");
			onlyTumor.setHelpMsg("This mode runs on a single sample.");

			jobDesc.addVariable(onlyTumor);
		}//END OF TUMOR ONLY MODE
		
		//variants VCF
		{
			
			VariableDescriptor vcfInputVariants =
					VariableDescriptor.createDescriptorFor("auto", VariableType.Files, VariableRole.Input);

			vcfInputVariants.setVariableName("One or more VCF files containing variants");
			vcfInputVariants.setCommandParamater("-V");

			((IListVariableDescriptor) vcfInputVariants)
					.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
			vcfInputVariants.setHelpMsg(
					"Common germline variant sites VCF, e.g. derived from the gnomAD resource, with population allele frequencies (AF) in the INFO field. This resource must contain only biallelic SNPs");
			// Bound to GetPileupSummaries, like the options grouped under that name below, not to
			// CalculateContamination.
			vcfInputVariants.setSubProgName(GetPileupSummaries);
			
			jobDesc.addVariable(vcfInputVariants);
		}// variants VCF
		
		
	}
	
	
	@Override
	protected void createOutputs()
	{
		
		{
			VariableDescriptor outputFiles = VariableDescriptor.createDescriptorFor(
					OUTPUT_CONTAMINATION_TABLES, VariableType.Files, VariableRole.Output);
			// Required because generateCommand fills this list with one table per tumor BAM, and
			// the CalculateContamination step writes to its entries by index.
			outputFiles.isRequired = true;
			outputFiles.setVariableName("contamination tables");
			outputFiles.setHelpMsg("contamination tables");

			jobDesc.addVariable(outputFiles);
		}
		
		
	}
	
	@Override
	protected void createOptions()
	{
		//Shared options
		GATKHelper.createSharedOptions(jobDesc);
		
		//Options
		
		{
			// This and the next five options belong to GetPileupSummaries; the two coverage-ratio
			// options at the end belong to CalculateContamination.
			VariableDescriptor   varDesc = GATKHelper.createOptionInterval();
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			jobDesc.addVariable(varDesc);
		}
		
		{
			VariableDescriptor   varDesc = GATKHelper.createOptionIntervalMergingRule();
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			jobDesc.addVariable(varDesc);
		}
		
		
		//max-depth-per-sample
		{
			IntVariableDescriptor   varDesc = VariableDescriptor.Int("auto" ,VariableRole.Option);

			 
			varDesc.setVariableName("Max depth per sample");
			varDesc.setHelpMsg("Maximum number of reads to retain per sample per locus. Reads above this threshold will be downsampled. Set to 0 to disable. Default 0");
			
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			
			varDesc.setCommandParamater("-max-depth-per-sample");
			varDesc.setCommandParamaterAlt("--max-depth-per-sample");
			
			jobDesc.addVariable(varDesc);
		}
		
		//maximum-population-allele-frequency
		{
			DoubleVariableDescriptor   varDesc = VariableDescriptor.Double("auto" ,VariableRole.Option);

			 
			varDesc.setVariableName("Maximum population allele frequency");
			varDesc.setHelpMsg("Maximum population allele frequency of sites to consider. Default 0.2");
			
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			
			varDesc.setCommandParamater("-max-af");
			varDesc.setCommandParamaterAlt("--maximum-population-allele-frequency");
			
			jobDesc.addVariable(varDesc);
		}
		
		
		//min-mapping-quality
		{
			IntVariableDescriptor   varDesc = VariableDescriptor.Int("auto" ,VariableRole.Option);

			 
			varDesc.setVariableName("Minimum read mapping quality");
			varDesc.setHelpMsg("Minimum read mapping quality. Default 50");
			
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			
			varDesc.setCommandParamater("-mmq");
			varDesc.setCommandParamaterAlt("--min-mapping-quality");
			
			
			jobDesc.addVariable(varDesc);
		}
		
		//sites-only-vcf-output
		{
			CheckedVariableDescriptor   varDesc = VariableDescriptor.Checked("auto" ,VariableRole.Option);

			 
			varDesc.setVariableName("Sites only vcf");
			varDesc.setHelpMsg("If true, don't emit genotype fields when writing vcf file output. Default false");
			
			varDesc.setVariableGroup(GetPileupSummaries);
			varDesc.setSubProgName(GetPileupSummaries);
			
			varDesc.setCommandParamater("-sites-only-vcf-output");
			
			
			jobDesc.addVariable(varDesc);
		}
		
		//High coverage ratio Threshold
		
		{

			DoubleVariableDescriptor   intVar = VariableDescriptor.Double("auto" ,VariableRole.Option);

			intVar.setVariableName("High coverage ratio Threshold"); 

			intVar.setHelpMsg("The maximum coverage relative to the mean. Default 3.0");

			intVar.setVariableGroup(CalculateContamination);
			intVar.setSubProgName(CalculateContamination);
			
			intVar.setCommandParamater("--high-coverage-ratio-Threshold");
			
			jobDesc.addVariable(intVar);
			
		}
		
		//low coverage ratio threshold
		{

			DoubleVariableDescriptor   intVar = VariableDescriptor.Double("auto" ,VariableRole.Option);

			intVar.setVariableName("low coverage ratio Threshold"); 

			intVar.setHelpMsg("The minimum coverage relative to the median. Default 0.5");

			intVar.setVariableGroup(CalculateContamination);
			intVar.setSubProgName(CalculateContamination);
			
			intVar.setCommandParamater("--low-coverage-ratio-threshold");
			
			jobDesc.addVariable(intVar);
			
		}
		
		


		
	}
	
	
	@Override
	protected void createRules()
	{
		// Both rules enable the tumor BAM input, one for each state of the switch, so it is
		// enabled in either mode.
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE) , getVariable(INPUT_TUMOR_BAM_FILES)  , VariablesRule.Condition.True  , VariablesRule.Action.Enable);
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE) , getVariable(INPUT_TUMOR_BAM_FILES)  , VariablesRule.Condition.False , VariablesRule.Action.Enable);
		
		// The normal BAM input is enabled when tumor-only mode is off.
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE) , getVariable(INPUT_NORMAL_BAM_FILES) , VariablesRule.Condition.False , VariablesRule.Action.Enable, true);
		
	}
	
	@Override
	public boolean isValid()
	{
		boolean valid = super.isValid();
			
		// Outside tumor-only mode the script pairs tumor and normal files by position, so both
		// lists must hold the same number of files. With 3 tumors and 2 normals, the third tumor
		// would have no normal.
		if(!getValue(OPTION_TUMOR_ONLY_MODE).equals("true"))
			valid &=	validateEqualNumberOfFiles(INPUT_TUMOR_BAM_FILES , INPUT_NORMAL_BAM_FILES );
		
		return valid;
		
	}
	
	@Override
	protected void generateCommand(StringBuilder builder)
	{
		
		// Each prefix is the GATK command prefix, the tool name, then the GATK temp-directory
		// option.
		final String cmdGetPileupSummariesPrefix   =  GATKHelper.getGATKCmdPrefix() + " " + GetPileupSummaries      +  " " + GATKHelper.getTmpOption() ;
		final String cmdCalculateContaminationPrefix   =  GATKHelper.getGATKCmdPrefix() + " " + CalculateContamination      +  " " + GATKHelper.getTmpOption() ;
		
		{
				
			// Both lists are read with the same loop index ${_i}, so the normal at position i is
			// matched with the tumor at position i.
			FilesVariable inputTumorFilesVar = (FilesVariable)getVariable(INPUT_TUMOR_BAM_FILES);
			FilesVariable inputNormalFilesVar       = (FilesVariable)getVariable(INPUT_NORMAL_BAM_FILES);

			// Filled for each tumor in the batcher's first argument, and written by index ${_i} in
			// the CalculateContamination step.
			FilesVariable outFilesVar = (FilesVariable)getVariable(OUTPUT_CONTAMINATION_TABLES);
			
			// Passed to BashConditions.False so the normal-sample branch is decided when the
			// script runs, not while it is built.
			JobVariable modeVar      = getVariable(OPTION_TUMOR_ONLY_MODE);
		
			
			//GetPileupSummaries 
			{
				// Loops over the tumor BAMs. The first argument names the sample from getSamRG's
				// output and records its table path: sample T1 gives
				// ${outputFolder}/T1.contamination.table. The second runs GetPileupSummaries into
				// T1.pileups.table. With tumor-only mode off, it also summarizes the normal at
				// index ${_i} and sets normalOptions to "-matched <normal>.pileups.table".
				// CalculateContamination then reads the tumor table plus ${normalOptions}. In
				// tumor-only mode normalOptions is never assigned here, so it expands to nothing.
				builder.append(
						
						BashHelper.BatcherParallelSingleton(inputTumorFilesVar , 
								
								st(BashHelper.assign("sampleTumorName" , "$(getSamRG ${_inputFile} )" ))
								 + BashHelper.arrayAdd(outFilesVar , "${outputFolder}/${sampleTumorName}.contamination.table")
								, 
								
								st(cmdGetPileupSummariesPrefix
										 
										//options
										+ getOptionParamatersStrAs$()
										+ getOptionParamatersStrAs$(GetPileupSummaries)
										
										+ "-I ${_inputFile} -O ${outputFolder}/${sampleTumorName}.pileups.table  " 
								)
								 + BashHelper.If(BashConditions.False(modeVar))
										 	 .Then(   
										 			
										 			st(BashHelper.assign("sampleNormalName" 		  , "$(getSamRG "   + inputNormalFilesVar.$("${_i}") + " )" ))
										           + st(BashHelper.assign("normalOptions" 		, "-matched ${outputFolder}/${sampleNormalName}.pileups.table" ))
										           
										           + st(cmdGetPileupSummariesPrefix
														 
														//options
														+ getOptionParamatersStrAs$()
														+ getOptionParamatersStrAs$(GetPileupSummaries)
														
														+ "-O ${outputFolder}/${sampleNormalName}.pileups.table  " 
														
														+ " -I " + inputNormalFilesVar.$("${_i}") 
											           )
										           )
									
								+ 
								
								st(cmdCalculateContaminationPrefix
								 
								//options
								+ getOptionParamatersStrAs$()
								+ getOptionParamatersStrAs$(CalculateContamination)
								
								+ "-I ${outputFolder}/${sampleTumorName}.pileups.table  "
								
								+ " ${normalOptions}"
								+ " -O "  + outFilesVar.$("${_i}")
								) 
								
								, 
								
								"GetPileupSummaries/CalculateContamination"
								
								) 
							
						);
				
			}//GetPileupSummaries
			
		}
	}

	
	 
}
//EOC
