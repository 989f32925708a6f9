/*
 * Builds a workflow job that runs GATK HaplotypeCaller on each input BAM with reference confidence
 * fixed to GVCF, producing one .g.vcf per input. The constructor sets the job's description and
 * citation. The create* overrides declare the reference FASTA, the BAM list, two checkbox options,
 * a Files output and the shared GATK options. generateCommand writes the bash script in three
 * steps: it prepares the reference, fills the output path array, and then runs a parallel
 * HaplotypeCaller batch that indexes into that array.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKUnifedGenotyperJob extends ISWFJob
{
	public static final String JOB_ID = "unifiedGenotyper";
	
	public static final String JOB_NAME = "Standard analysis with unified genotyper";


	/**
	 * Same key as the shared bag entry; generateCommand looks the BAM variable up through
	 * ProliveVariableBag directly, so both names resolve to one variable.
	 */
	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
	
	public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";


	public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
	public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";

	
	public GATKUnifedGenotyperJob()
	{
		super(JOB_ID,JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		
		jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes");
		jobDesc.setRef(GATKHelper.getCitation("HaplotypeCaller : "
				+ "<a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php\">Manual Page</a>"));
	}

	@Override
	protected void createInputs() {

		VariableDescriptor varReferenceFasta=GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);
		
		VariableDescriptor varReadInputFile=GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
		

		//Output the new realigned reads as the HaplotypeCaller performs a local reassembly and realignment on the orginal.

		VariableDescriptor optionaVar=VariableDescriptor.createDescriptorFor(
				OPTION_BAM_OUT, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		optionaVar.setVariableName("Generate Realignmed reads Bam File");
		optionaVar.setHelpMsg("Output the new realigned reads as the HaplotypeCaller performs a local reassembly and realignment on the orginal.");

		jobDesc.addVariable(optionaVar);
		
		optionaVar=VariableDescriptor.createDescriptorFor(
				OPTION_ALLELE_SPECIFIC_ANNOTATIONS,VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		optionaVar.setVariableName("Allele-specific annotations");
		optionaVar.setHelpMsg("Allele-specific annotations");
		jobDesc.addVariable(optionaVar);

	}

	@Override
	protected void createOutputs() {

		VariableDescriptor variantOutputFile=VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		variantOutputFile.setVariableName("Variants vcf");
		variantOutputFile.setHelpMsg("variant calls output vcf files");
		jobDesc.addVariable(variantOutputFile);
	}

	@Override
	protected void createOptions() {

		
		// Registers the full shared GATK option set, since no switch list is passed here.
		GATKHelper.createSharedOptions(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	
	@Override
	protected void generateCommand(StringBuilder sb) {
		// GATK launcher, tool name and temp-directory option; the option string and the -I/-O
		// arguments are concatenated straight after this prefix.
		final String cmdPrefix=GATKHelper.getGATKCmdPrefix() + " HaplotypeCaller " 
				+ GATKHelper.getTmpOption();
		final FilesVariable inputBamFilesVar=(FilesVariable) getVariable(ProliveVariableBag.INPUT_BAM_FILES);
		final FilesVariable outFilesVar=(FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
		final JobVariable refFileVar=getVariable(ProliveVariableBag.INPUT_REF_FASTA);
		
		// Matches the hard-coded -ERC GVCF below, so the output file names reflect the GVCF
		// content.
		final String outputExt=".g.vcf";
		
		// Appended first, so the reference preparation runs in the script before any
		// HaplotypeCaller call uses it.
		GATKHelper.checkPrepareReference(sb, refFileVar);
		
		
		// Fills the output array with one path per input BAM, built from the input's base name
		// plus .g.vcf; for sample1.bam this gives ${outputFolder}/sample1.g.vcf. This must come
		// before the batch below, because that batch reads the array by index.
		sb.append(BashHelper.Batcher_noLog(inputBamFilesVar
    			, BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}"+outputExt)
    			,true));
		
		
		// For each input, ${_inputFile} is the BAM and ${_i} its position, so the n-th BAM writes
		// the n-th path added above. The per-item setup argument is empty because the paths
		// already exist, and the last argument is the tool label.
		sb.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,""
				,cmdPrefix
				+ getOptionParamatersStrAs$()
				+ "-I ${_inputFile} -ERC GVCF -O "+outFilesVar.$("${_i}")
        		, "HaplotypeCaller"));

		
		
	}

}
