/*
 * Builds a GATK germline-calling job whose bash script picks between joint and per-sample calling
 * at run time, based on the emit-ref-confidence selection. In GVCF or BP_RESOLUTION mode it runs
 * HaplotypeCaller once per BAM into intermediate gvcfs, merges them with CombineGVCFs into one
 * file, and runs GenotypeGVCFs on that file to produce a single jointCalling.vcf. In NONE mode it
 * runs HaplotypeCaller once per BAM straight to a .vcf. Options are tagged with sub-program names,
 * and each tool's command line adds getOptionParamatersStrAs$ with its own name alongside the
 * untagged option string.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GermlineVariantsHaplotypeCallerJob extends ISWFJob
{
	public static final String JOB_ID = "gvHC";
	
	public static final String JOB_NAME = "Calling Germline Variants with GATK";


	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
	
	public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
	public static final String INTER_VARIANTS_GVCF = "INTER_VARIANTS_GVCF";
	/**
	 * The key string differs from the constant's name; all lookups go through this constant, so
	 * only the constant needs to stay consistent.
	 */
	public static final String INTER_VARIANTS_MERGED_GVCF = "INTER_VARIANTS_COMBINED_GVCF";


	public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
	public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";
	public static final String OPTION_EMIT_REF_CONFIDENCE = "EMIT_REF_CONFIDENCE";

	
	public static final String ERC_MODE_NONE = "NONE";
	public static final String ERC_MODE_BP_RESOLUTION = "BP_RESOLUTION";
	public static final String ERC_MODE_GVCF = "GVCF";

	/**
	 * These tool names serve as option sub-program tags, as labels on each batch or tracked
	 * command, and as manual-page titles in the constructor.
	 */
	static final String haplotypeCaller = "HaplotypeCaller";
	static final String combineGVCFs = "CombineGVCFs";
	static final String genotypeGVCFs = "GenotypeGVCFs";

	
	public GermlineVariantsHaplotypeCallerJob()
	{
		super(JOB_ID,JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		
		jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes using GATK tools (HaplotypeCaller, CombineGVCFs and GenotypeGVCFs  )");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage(haplotypeCaller, "org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php") + "\n"
				+ GATKHelper.getManualPage(combineGVCFs, "org_broadinstitute_hellbender_tools_walkers_CombineGVCFs.php") +  "\n"
				+ GATKHelper.getManualPage(genotypeGVCFs, "org_broadinstitute_hellbender_tools_walkers_GenotypeGVCFs.php")));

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


		// Unlike the other options, this selection list carries its own command switch and
		// sub-program tag. generateCommand writes no -ERC of its own, and it also compares this
		// value in bash to choose the calling branch.
		SelectionListVariableDescriptor optionaVarSelectionList=VariableDescriptor.SelectionList(
				OPTION_EMIT_REF_CONFIDENCE, VariableDescriptor.VariableRole.Input);
		optionaVarSelectionList.setVariableName("Mode for emitting reference confidence scores");
		optionaVarSelectionList.setHelpMsg("The reference confidence mode makes it possible to emit a per-bp or summarized confidence estimate for a site being strictly homozygous-reference.");
		
 
		
		optionaVarSelectionList.addOptionValue(ERC_MODE_NONE,
				ERC_MODE_NONE, "Regular calling without emitting reference confidence calls.");
		optionaVarSelectionList.addOptionValue(ERC_MODE_BP_RESOLUTION,
				ERC_MODE_BP_RESOLUTION, "Reference model emitted site by site");
		optionaVarSelectionList.addOptionValue(ERC_MODE_GVCF,
				ERC_MODE_GVCF,"Reference model emitted with condensed non-variant blocks, i.e. the GVCF format.");

		// Index 2 is the third value added above, GVCF, so by default the script takes the
		// joint-calling branch.
		optionaVarSelectionList.setDefaultIndexValue(2);
		optionaVarSelectionList.setCommandParamater("-ERC");
		optionaVarSelectionList.setCommandParamaterAlt("--emit-ref-confidence");
		// Tags the mode as a HaplotypeCaller option, so it belongs with the tool that accepts
		// -ERC.
		optionaVarSelectionList.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(optionaVarSelectionList);

	}

	@Override
	protected void createOutputs() {

		VariableDescriptor outputFile=VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		outputFile.setVariableName("Variants vcf");
		outputFile.setHelpMsg("variant calls output vcf files");
		jobDesc.addVariable(outputFile);

		// Both gvcf variables have the Internal role; they carry paths between the script's steps
		// rather than being declared as job outputs.
		outputFile=VariableDescriptor.createDescriptorFor(INTER_VARIANTS_GVCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
		outputFile.setVariableName("Variants gvcf");
		outputFile.setHelpMsg("gvcf files");
		jobDesc.addVariable(outputFile);

		outputFile=VariableDescriptor.createDescriptorFor(INTER_VARIANTS_MERGED_GVCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
		outputFile.setVariableName("merged gvcf");
		outputFile.setHelpMsg("merged gvcf files");
		jobDesc.addVariable(outputFile);
	}

	
	@Override
	protected void createOptions() {

		// Records the variable count before the HaplotypeCaller options are added, so the subList
		// covers exactly the descriptors that creareOptionHC appends. For example, with 7
		// variables before and 20 added, indices 7 to 26 are tagged. Moving createSharedOptions
		// above this line would tag the shared options as HaplotypeCaller options too.
		int firstHCOption = jobDesc.getVariables().size();
		GATKHaplotypeCallerJob.creareOptionHC(jobDesc);
		jobDesc.getVariables().subList(firstHCOption, jobDesc.getVariables().size()).forEach(v -> v.setSubProgName(haplotypeCaller));


		
		// Passes ten specific shared switch keys, unlike the other job, which passes none; these
		// options are added after the tagging above, so they stay untagged.
		GATKHelper.createSharedOptions(jobDesc, new String[] {
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
				GATKHelper.GATK_OPTION_SWITCH_LENIENT,
				GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY});
	}

	@Override
	protected void createRules() {
	}

	
	@Override
	protected void generateCommand(StringBuilder sb) {
		// One prefix per GATK tool, each with the launcher and temp-directory option; the options
		// and file arguments are appended later, inside the branch.
		final String haplotypeCallerPrefix=GATKHelper.getGATKCmdPrefix() + " HaplotypeCaller " 
				+ GATKHelper.getTmpOption();
		final String combineGVCFsPrefix=GATKHelper.getGATKCmdPrefix() + " CombineGVCFs " 
				+ GATKHelper.getTmpOption();
		final String genotypeGVCFsPrefix=GATKHelper.getGATKCmdPrefix() + " GenotypeGVCFs " 
				+ GATKHelper.getTmpOption();
		final FilesVariable inputBamFilesVar=(FilesVariable) getVariable(INPUT_BAM_FILES);
		final FilesVariable outFilesVar=(FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
		final FilesVariable gvcfFilesVar=(FilesVariable) getVariable(INTER_VARIANTS_GVCF);
		final FilesVariable mergedGVCFFilesVar=(FilesVariable) getVariable(INTER_VARIANTS_MERGED_GVCF);
		final JobVariable refFileVar=getVariable(ProliveVariableBag.INPUT_REF_FASTA);
		// Only the variable reference is used; the mode value is compared inside the generated
		// bash condition, not in Java.
		final JobVariable ercMode=getVariable(OPTION_EMIT_REF_CONFIDENCE);
		
		final String outputExt=".g.vcf";
		
		// Runs before the branch, so either path has the prepared reference available.
		GATKHelper.checkPrepareReference(sb, refFileVar);
		
		// The name is fixed to allSamples, so the merged file is always
		// ${outputFolder}/allSamples.merged.g.vcf.
		sb.append(st(BashHelper.assign("sampleName", "allSamples")));

		// In the joint branch, the output and merged arrays each get one path, and the
		// HaplotypeCaller batch adds a gvcf path per BAM before using index ${_i}. CombineGVCFs
		// then receives a -V for every gvcf. GenotypeGVCFs loops over the one merged file, so
		// ${_i} is 0 and it writes jointCalling.vcf. For BAMs a and b this gives a.g.vcf, b.g.vcf,
		// then allSamples.merged.g.vcf, then jointCalling.vcf. The Else branch writes one .vcf per
		// BAM.
		sb.append(BashHelper.If(BashConditions.or(BashConditions.Equal(ercMode, ERC_MODE_GVCF),
				BashConditions.Equal(ercMode, ERC_MODE_BP_RESOLUTION)))
				.Then(st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/jointCalling.vcf"))
						+ st(BashHelper.arrayAdd(mergedGVCFFilesVar, "${outputFolder}/${sampleName}.merged.g.vcf"))
						+ BashHelper.BatcherParallelSingleton(inputBamFilesVar
								,st(BashHelper.arrayAdd(gvcfFilesVar, "${outputFolder}/${inputFileBaseName}.g.vcf"))
								,haplotypeCallerPrefix
								+ getOptionParamatersStrAs$()
								+ getOptionParamatersStrAs$(haplotypeCaller)
								+ "-I ${_inputFile}  -O "+gvcfFilesVar.$("${_i}"), haplotypeCaller)
						+ BashHelper.command_withTrack(BashHelper.hlpArrAppend(gvcfFilesVar, ","),combineGVCFsPrefix
								+ getOptionParamatersStrAs$()
								+ getOptionParamatersStrAs$(combineGVCFs)
								+ BashHelper.hlpCmdSwitchAppend(gvcfFilesVar, "-V"," ")
								+ " -O ${outputFolder}/${sampleName}.merged.g.vcf", combineGVCFs)
						+BashHelper.BatcherParallelSingleton(mergedGVCFFilesVar
								,""
								,genotypeGVCFsPrefix
								+ getOptionParamatersStrAs$()
								+ getOptionParamatersStrAs$(genotypeGVCFs)
								+ " -V ${_inputFile}  -O "+outFilesVar.$("${_i}"), genotypeGVCFs)
						)
				.Else(BashHelper.BatcherParallelSingleton(inputBamFilesVar
			    			, st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf"))
			    			,haplotypeCallerPrefix
					+ getOptionParamatersStrAs$()
					+ getOptionParamatersStrAs$(haplotypeCaller)
					+ "-I ${_inputFile}  -O "+outFilesVar.$("${_i}"), haplotypeCaller)));
		

		
	}

}
