/*
 * Describes a multi-sample germline calling job and turns it into a bash script. The script runs
 * samtools mpileup over all input BAMs at once, then a VarScan mpileup2 subcommand on the
 * resulting pileup. The constructor and the create methods register inputs, outputs, options and
 * one rule on jobDesc. generateCommand reads those variables back by id or switch and appends the
 * script to the builder. The samtools step must come first because VarScan reads the pileup file
 * it writes.
 */
package com.calvetro.prolive.jobs.calling.varscan2;

import com.calvetro.prolive.jobs.SamtoolsHelper;
import com.calvetro.prolive.jobs.VarScanHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public  class  Varscan2GermlineVariantsJob extends ISWFJob
{
	/**
	 * Besides naming the job, this id goes to VarScanHelper.getManualLink in the constructor, so
	 * changing it changes the manual link.
	 */
	public final static String JOB_ID = "mpileup2VarScan";
	public final static String JOB_NAME = "Varscan2 Germline variants";
	
	/**
	 * generateCommand finds the BAM input by this id, so it has to match the id of the descriptor
	 * that VarScanHelper.createInputBamFilesVar registers.
	 */
	public final static String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
	
	
	/**
	 * generateCommand looks up the pileup and VCF outputs by these two ids and casts them to
	 * FilesVariable, so they must match the ids of the helper descriptors added in createOutputs.
	 */
	public final static String INTER_MPILEUP_FILES = "MPILEUP_FILES";
	
	public final static String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
	
	/**
	 * The three values below are both the option keys of the calling-type list and the strings
	 * generateCommand compares the selection against to choose the VarScan subcommand.
	 */
	public final static String SUB_PROGRAM = "subPrgram";
	public final static String SUB_SNP = "SNPs";
	public final static String SUB_INDEL = "Indel";
	public final static String SUB_CONS = "Consensus";
	
	
	public Varscan2GermlineVariantsJob()
	{
		super(JOB_ID,JOB_NAME);
		
		jobDesc.setDesc("MultiSample Germline variants using Varscan2 and samtools.");
		jobDesc.addPublication(VarScanHelper.getCitation());
		jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
		
	}
	
	@Override
	protected void createInputs()
	{
		
		//Reference
		{
			VariableDescriptor v  =  VarScanHelper.createReferenceVar();
			
			jobDesc.addVariable(v);
		}
		
		
		{
			VariableDescriptor 	inputVar  =  VarScanHelper.createInputBamFilesVar(); 
			
			jobDesc.addVariable(inputVar);
		}
		
		
	}
	@Override
	protected void createOutputs()
	{
		
		
		{
			VariableDescriptor output = VarScanHelper.createMpileupFilesVar(); 
			
			jobDesc.addVariable(output);
		}
		 
		
		{
			VariableDescriptor output = VarScanHelper.createOutputVCFFilesVar();
			
			jobDesc.addVariable(output);
		} 
			
		
	}
	protected void createOptions()
	{
			
		
		//sub program selection
		{ 			        	  
			
			SelectionListVariableDescriptor opv =
					VariableDescriptor.SelectionList(SUB_PROGRAM , VariableRole.Option);
			
			opv.isRequired = true;
			opv.setVariableName("Calling Type");
			
			opv.setHelpMsg("Choose which command to use for calling.");
			
			opv.addOptionValue(SUB_CONS,  SUB_CONS   ,  "Consensus calls (SNP/Indel/Reference) using mpileup2cns");
			opv.addOptionValue(SUB_SNP,   SUB_SNP    ,  "Calls SNPs using mpileup2snp");
			opv.addOptionValue(SUB_INDEL, SUB_INDEL  ,  "Calls Indels using mpileup2indel");

			// Index 0 is the first option added, Consensus, so without a user choice the script
			// runs mpileup2cns.
			opv.setDefaultIndexValue(0);
			
			jobDesc.addVariable(opv);
		}//sub program selection
		
		//min-coverage
		{ 	
			// This and the other tuning options share the id "auto" and are told apart by their
			// command switch; createRules finds the --variants option that way.
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
			
			optionVar.setVariableName("Minimum read depth");
			
			optionVar.setHelpMsg("Minimum read depth at a position to make a call. Default is 8");
			optionVar.setCommandParamater("--min-coverage");
			
			jobDesc.addVariable(optionVar);
		}
		
		//min-reads2
		{ 	
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
			
			optionVar.setVariableName("Minimum supporting reads");
			
			optionVar.setHelpMsg("Minimum supporting reads at a position to call variants. Default is 2");
			optionVar.setCommandParamater("--min-reads2");
			
			jobDesc.addVariable(optionVar);
		}
		
		//Minimum base quality at a position to count a read
		{ 			        	  
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
			
			optionVar.setVariableName("Minimum base quality at a position to count a read");
			
			optionVar.setHelpMsg("Minimum base quality at a position to count a read. Default is 15");
			optionVar.setCommandParamater("--min-avg-qual");
			
			jobDesc.addVariable(optionVar);
		}
		
		
		//Minimum variant allele frequency threshold
		{
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
			
			optionVar.setVariableName("Minimum variant allele frequency threshold");
			
			optionVar.setHelpMsg("Minimum variant allele frequency threshold. Default is 0.01 ");
			optionVar.setCommandParamater("--min-var-freq");
			
			jobDesc.addVariable(optionVar);
		}
		
		//Minimum frequency to call homozygote
		{
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
			
			optionVar.setVariableName("Minimum frequency to call homozygote");
			
			optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
			optionVar.setCommandParamater("--min-freq-for-hom");
			
			jobDesc.addVariable(optionVar);
		}
		
		//Default p-value threshold for calling variants
		{
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
			
			
			
			optionVar.setVariableName("Default p-value threshold for calling variants");
			
			optionVar.setHelpMsg("Default p-value threshold for calling variants. Default is 0.99 ");
			optionVar.setCommandParamater("--p-value");
			
			jobDesc.addVariable(optionVar);
		}
		
		//strand-filter
		{
			IntVariableDescriptor 			optionVarInt 		= VariableDescriptor.Int("auto", VariableRole.Option);
			
			
			
			optionVarInt.setVariableName("Ignore variants with >90% support on one strand");
			
			optionVarInt.setHelpMsg("Ignore variants with >90% support on one strand");
			optionVarInt.setCommandParamater("--strand-filter");
			
			// Bounds 0 and 1 make this integer act as an off/on value passed with --strand-filter.
			optionVarInt.setMinValue(0d);
			optionVarInt.setMaxValue(1d);
			
			jobDesc.addVariable(optionVarInt);
		}
		
		//Report only variant (SNP/indel) positions
		{
			VariableDescriptor 			optionVar 		= VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
			
			
			
			optionVar.setVariableName("Report only variant (SNP/indel) positions");
			
			optionVar.setCommandParamater("--variants");
			
			jobDesc.addVariable(optionVar);
		}
		
		// generateCommand puts the "Mpileup" options on the samtools line and the options from the
		// call with no group argument on the VarScan line.
		SamtoolsHelper.createMpileupOptions(jobDesc); 
		
		
	}
	
	@Override
	protected void createRules()
	{
		
		
		// Ties the --variants option to the calling type: the Enable action applies when the
		// selected value equals Consensus.
		new VariablesRule(getVariable(SUB_PROGRAM ) , getVariableByCMDSwitch("--variants") , VariablesRule.Condition.EqualTo , VariablesRule.Action.Enable , SUB_CONS , true);
		
	}
	
	@Override
	protected void generateCommand(StringBuilder builder) 
	{
		final String mpileup 	= SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup "; 
		
		// With "SNPs" this gives "mpileup2snp " and with "Indel" it gives "mpileup2indel ". Any
		// other value, Consensus included, falls through to "mpileup2cns ".
		final String varscan 	= VarScanHelper.getVarscanCmdPrefix() + " mpileup2" + (SUB_SNP.equals(getValue(SUB_PROGRAM)) ? "snp " : SUB_INDEL.equals(getValue(SUB_PROGRAM)) ? "indel " : "cns ");
		
		{
			
			FilesVariable inputBamFilesVar   = (FilesVariable)getVariable(INPUT_BAM_FILES);
			

			FilesVariable outMpileupFilesVar = (FilesVariable) getVariable(INTER_MPILEUP_FILES);
			FilesVariable outVCFFilesVar     = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF); 
			
		
	
			final String mergeBamsInputStr = "mergeBamIn";
			
			//Resolve input names
			{
				// All BAMs go into a single run, so one fixed sample name is used and the outputs
				// become allSamples.pileup and allSamples.vcf.
				builder.append(st(BashHelper.assign("sampleName" , "allSamples")));
				// Cleared before the loop so the appends below start from an empty list.
				builder.append(st(BashHelper.assign(mergeBamsInputStr 					 , "" )  ) );
				
				
				// Runs once per input file and appends a space plus its path. For a.bam and b.bam
				// the variable ends as " a.bam b.bam", whose leading space separates it from the
				// options before it.
				builder.append(
							BashHelper.Batcher_noLog(inputBamFilesVar  , 
									st( BashHelper.strAppend(mergeBamsInputStr, " ${_inputFile}"))
							,true));
				
			}//Resolve input names
			
			
			
			{
				// Added once, outside the per-file loop, so each output array holds one entry for
				// the combined sample.
				builder.append(
						
						st(BashHelper.arrayAdd(outMpileupFilesVar , "${outputFolder}/${sampleName}.pileup"))
						+ st(BashHelper.arrayAdd(outVCFFilesVar   , "${outputFolder}/${sampleName}.vcf"))
						);
			}
			
			
			
			// A single samtools call with -B over the whole BAM list writes the pileup that the
			// VarScan step below reads.
			builder.append(
					
					
					BashHelper.command_withTrack(  BashHelper.$(mergeBamsInputStr) , 
							mpileup
			
							+ getOptionParamatersStrAs$("Mpileup")
							+ BashHelper.$( mergeBamsInputStr)
							+ " -B "
							+ " > ${outputFolder}/${sampleName}.pileup "
							,  "Samtools mpileup")
			);
			
			
			
			// VarScan reads the pileup written above and, given --output-vcf 1, its output is
			// redirected into allSamples.vcf.
			builder.append(
					
					
					BashHelper.command_withTrack(  BashHelper.$(mergeBamsInputStr)  , 
							
							
							
							varscan + " ${outputFolder}/${sampleName}.pileup " 
			
								
							//Options
							+ getOptionParamatersStrAs$()
							+ " --output-vcf 1   "
							
							+ " > ${outputFolder}/${sampleName}.vcf "
							
					, "Varscan mpileup2cns")
				);
			
		}
	

	}// generate command
	
	 
}
//EOC
