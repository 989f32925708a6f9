/*
 * Builds the workflow job that runs the GATK HaplotypeCaller on a set of BAM files. The
 * constructor sets the job's identity and description. The create methods then fill the shared
 * jobDesc with input, output and option descriptors. generateCommand reads the input BAM files,
 * output VCF list, reference and reference-confidence mode back by their keys and writes a bash
 * script. That script prepares the reference, then runs HaplotypeCaller once per input BAM, naming
 * each output .g.vcf or .vcf depending on the mode chosen at run time.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * A workflow job whose descriptor is built up in stages by the create methods below and whose
 * shell command depends on the emit-reference-confidence selection.
 */
public class GATKHaplotypeCallerJob extends ISWFJob {
	/**
	 * Passed to the superclass constructor together with JOB_NAME as the job's identity.
	 */
	public static final String JOB_ID = "haplotypeCaller";

	public static final String JOB_NAME = "GATK - HaplotypeCaller";

	/**
	 * Reuses the key from ProliveVariableBag instead of a local string, so generateCommand looks
	 * the input files up under the same key the shared variable bag uses.
	 */
	public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;

	/**
	 * Key of the Files output variable; generateCommand appends one path to it for each input BAM
	 * and passes the element at the loop index to -O.
	 */
	public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";

	/**
	 * Key of the checkbox that maps to the -bamout command parameter.
	 */
	public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";

	/**
	 * Key of the required selection list; generateCommand compares its value against the ERC_MODE
	 * constants to pick the output extension.
	 */
	public static final String OPTION_EMIT_REF_CONFIDENCE = "EMIT_REF_CONFIDENCE";

	/**
	 * Each mode string serves as both the option value and its label, and the bash condition in
	 * generateCommand compares against the same strings. NONE falls into the else branch and
	 * produces plain .vcf files.
	 */
	public static final String ERC_MODE_NONE = "NONE";
	/**
	 * BP_RESOLUTION and GVCF both select the .g.vcf naming branch in generateCommand.
	 */
	public static final String ERC_MODE_BP_RESOLUTION = "BP_RESOLUTION";
	public static final String ERC_MODE_GVCF = "GVCF";

	/**
	 * Registers the job under its id and name, adds it to the GATK tool group through GATKHelper,
	 * and attaches a description and an HTML citation reference.
	 */
	public GATKHaplotypeCallerJob() {
		super(JOB_ID, JOB_NAME);
		// Uses jobDesc, which holds a value once super has returned, because the superclass
		// constructor runs before this line.
		GATKHelper.addToolGroup(jobDesc);

		jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes");
		// The reference text contains an HTML anchor, so whatever displays it is expected to
		// render markup.
		jobDesc.setRef(GATKHelper.getCitation(
				"HaplotypeCaller : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php\">Manual Page</a>"));
	}

	/**
	 * Adds four input variables in a fixed order: reference FASTA, input BAM files, the -bamout
	 * checkbox, and the reference-confidence mode list.
	 */
	@Override
	protected void createInputs() {
		// Input
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		// The reference variable is built by GATKHelper; generateCommand later reads it under
		// ProliveVariableBag.INPUT_REF_FASTA.
		jobDesc.addVariable(varReferenceFasta);

		// Input Sam/Bam Files
		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		// A Checked input rather than an Option, so it is declared under the Input role even
		// though it only toggles a flag.
		VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor(OPTION_BAM_OUT,
				VariableType.Checked, VariableRole.Input);
		optionaVar.setVariableName("Generate Realignmed reads Bam File");
		optionaVar.setHelpMsg("Output the new realigned reads as the HaplotypeCaller performs a local reassembly and realignment on the orginal.");
		optionaVar.setCommandParamater("-bamout");
		// The sub-program name is set to the literal "_NO_CMD_" after the -bamout command
		// parameter is assigned; both values are stored on the descriptor as written.
		optionaVar.setSubProgName("_NO_CMD_");
		jobDesc.addVariable(optionaVar);

		// Required, with default index 0, so with no explicit choice the mode is NONE and
		// generateCommand takes the plain .vcf branch.
		SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList(OPTION_EMIT_REF_CONFIDENCE,
				VariableRole.Input);
		selectionListOptionaVar.setVariableName("Mode for emitting reference confidence scores");
		selectionListOptionaVar.isRequired = true;
		selectionListOptionaVar.setHelpMsg("The reference confidence mode makes it possible to emit a per-bp or summarized confidence estimate for a site being strictly homozygous-reference.");
		// Options are added in index order. NONE is index 0, BP_RESOLUTION is 1 and GVCF is 2,
		// which is what setDefaultIndexValue(0) refers to.
		selectionListOptionaVar.addOptionValue(ERC_MODE_NONE, ERC_MODE_NONE, "Regular calling without emitting reference confidence calls.");
		selectionListOptionaVar.addOptionValue(ERC_MODE_BP_RESOLUTION, ERC_MODE_BP_RESOLUTION, "Reference model emitted site by site");
		selectionListOptionaVar.addOptionValue(ERC_MODE_GVCF, ERC_MODE_GVCF, "Reference model emitted with condensed non-variant blocks, i.e. the GVCF format.");
		selectionListOptionaVar.setDefaultIndexValue(0);
		// Short and long forms of the same GATK flag are both recorded: -ERC is the primary form
		// and --emit-ref-confidence the alternative.
		selectionListOptionaVar.setCommandParamater("-ERC");
		selectionListOptionaVar.setCommandParamaterAlt("--emit-ref-confidence");
		jobDesc.addVariable(selectionListOptionaVar);
	}

	/**
	 * Declares a single required Files output. It starts with no paths of its own here; the bash
	 * loop written by generateCommand adds one path per processed input.
	 */
	protected void createOutputs() {
		// Output
		VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF,
				VariableType.Files, VariableRole.Output);
		// The display name mentions both gvcf and vcf because the extension is chosen by the ERC
		// mode at run time.
		variantOutputFile.setVariableName("Variants gvcf/vcf");
		variantOutputFile.setHelpMsg("output gvcf/vcf files");
		variantOutputFile.isRequired = true;
		jobDesc.addVariable(variantOutputFile);
	}

	/**
	 * Public and static, taking the descriptor as a parameter, so other jobs can attach the same
	 * HaplotypeCaller option set to their own descriptor. Every descriptor here is created with
	 * the key "auto", so none of them is read back by key in this file.
	 */
	public static void creareOptionHC(final JobDescriptor jobDesc) {
		VariableDescriptor optionVar;
		// Each option reassigns optionVar to a new descriptor before addVariable, so every added
		// entry is a separate object even though the local variable is reused.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.File,
				VariableRole.Option);
		optionVar.setVariableName("Alleles set");
		optionVar.setHelpMsg("The set of alleles at which to genotype when --genotyping_mode is GENOTYPE_GIVEN_ALLELES. When the caller is put into GENOTYPE_GIVEN_ALLELES mode it will genotype the samples using only the alleles provide in this rod binding");
		optionVar.setCommandParamater("--alleles");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		optionVar.setVariableName("Annotate with num Discovered Alleles");
		optionVar.setHelpMsg("If provided, we will annotate records with the number of alternate alleles that were discovered (but not necessarily genotyped) at a given siteDepending on the value of the --max_alternate_alleles argument, we may genotype only a fraction of the alleles being sent on for genotyping. Using this argument instructs the genotyper to annotate (in the INFO field) the number of alternate alleles that were originally discovered at the site.");
		optionVar.setCommandParamater("--annotate-with-num-discovered-alleles");
		jobDesc.addVariable(optionVar);

		// Inserts the shared annotation switch from GATKHelper between the discovered-alleles flag
		// and the annotation group list, with null as the third argument.
		GATKHelper.createSharedOptions(jobDesc, GATKHelper.GATK_OPTION_SWITCH_ANNOTATION, null);

		// A multi-selection list restricted to the five group names below, with --annotation-group
		// as the primary flag and -G as the alternative.
		MultiSelectionListVariableDescriptor multiSelectionListOptionaVar = VariableDescriptor
				.MultiSelectionList("auto", VariableRole.Option);
		multiSelectionListOptionaVar.setVariableName("Annotations group");
		multiSelectionListOptionaVar.setHelpMsg("One or more groups of annotations to apply to variant calls");
		multiSelectionListOptionaVar.addOptionValue("AS_StandardAnnotation");
		multiSelectionListOptionaVar.addOptionValue("ReducibleAnnotation");
		multiSelectionListOptionaVar.addOptionValue("StandardAnnotation");
		multiSelectionListOptionaVar.addOptionValue("StandardHCAnnotation");
		multiSelectionListOptionaVar.addOptionValue("StandardMutectAnnotation");
		multiSelectionListOptionaVar.setCommandParamater("--annotation-group");
		multiSelectionListOptionaVar.setCommandParamaterAlt("-G");
		jobDesc.addVariable(multiSelectionListOptionaVar);

		multiSelectionListOptionaVar = VariableDescriptor.MultiSelectionList("auto",
				VariableRole.Option);
		multiSelectionListOptionaVar.setVariableName("Annotations to exclude");
		multiSelectionListOptionaVar.setHelpMsg("One or more specific annotations to exclude from variant calls. Which annotations to exclude from output in the variant calls. Note that this argument has higher priority than the -A or -G arguments, so these annotations will be excluded even if they are explicitly included with the other options");
		// The exclusion choices are limited to these twelve annotation names.
		multiSelectionListOptionaVar.addOptionValue("BaseQualityRankSumTest");
		multiSelectionListOptionaVar.addOptionValue("Coverage");
		multiSelectionListOptionaVar.addOptionValue("DepthPerAlleleBySample");
		multiSelectionListOptionaVar.addOptionValue("DepthPerSampleHC");
		multiSelectionListOptionaVar.addOptionValue("ExcessHet");
		multiSelectionListOptionaVar.addOptionValue("FisherStrand");
		multiSelectionListOptionaVar.addOptionValue("InbreedingCoeff");
		multiSelectionListOptionaVar.addOptionValue("MappingQualityRankSumTest");
		multiSelectionListOptionaVar.addOptionValue("QualByDepth");
		multiSelectionListOptionaVar.addOptionValue("ReadPosRankSumTest");
		multiSelectionListOptionaVar.addOptionValue("RMSMappingQuality");
		multiSelectionListOptionaVar.addOptionValue("StrandOddsRatio");
		multiSelectionListOptionaVar.setCommandParamater("--annotations-to-exclude");
		multiSelectionListOptionaVar.setCommandParamaterAlt("-AX");
		jobDesc.addVariable(multiSelectionListOptionaVar);
		
		// Declared as Int, so the threshold accepts whole numbers only; the help text records the
		// default of 18.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
				VariableRole.Option);
		optionVar.setVariableName("Base Quality Score Threshold");
		optionVar.setHelpMsg("Bases with a quality below this threshold will reduced to the minimum usable qualiy score (6). Default is 18");
		optionVar.setCommandParamater("--base-quality-score-threshold");
		jobDesc.addVariable(optionVar);

		// Double type because the value is a fraction; the help text gives 0.0 as the default.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		optionVar.setVariableName("Contamination Fraction to Filter");
		optionVar.setHelpMsg("Fraction of contamination in sequencing data (for all samples) to aggressively remove. If this fraction is greater is than zero, the caller will aggressively attempt to remove contamination"
			+ " through biased down-sampling of reads. Basically, it will ignore the contamination fraction of reads for each alternate allele. So if the pileup contains N total bases, then we will try to remove (N * contamination fraction) bases for each alternate allele. Default is 0.0");
		optionVar.setCommandParamater("-contamination");
		optionVar.setCommandParamaterAlt("--contamination-fraction-to-filter");
		jobDesc.addVariable(optionVar);

		// Files type, so more than one dbSNP file can be supplied under --dbsnp or -D.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Files,
				VariableRole.Option);
		optionVar.setVariableName("dbSNP files");
		optionVar.setHelpMsg("One or more dbSNP files");
		optionVar.setCommandParamater("--dbsnp");
		optionVar.setCommandParamaterAlt("-D");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		optionVar.setVariableName("Disable all tool default annotations");
		optionVar.setHelpMsg("Hook allowing for the user to remove default annotations from the tool");
		optionVar.setCommandParamater("--disable-tool-default-annotations");
		jobDesc.addVariable(optionVar);

		// Unlike the ERC list, this selection list is neither required nor given a default index,
		// so it can be left unset.
		SelectionListVariableDescriptor selectionListOptionVar = VariableDescriptor.SelectionList("auto",
				VariableRole.Option);
		selectionListOptionVar.setVariableName("Genotyping Mode");
		selectionListOptionVar.setHelpMsg("Specifies how to determine the alternate alleles to use for genotyping. Default is DISCOVERY");
		selectionListOptionVar.setCommandParamater("--genotyping-mode");
		selectionListOptionVar.addOptionValue("DISCOVERY", "DISCOVERY", "The genotyper will choose the most likely alternate allel");
		selectionListOptionVar.addOptionValue("GENOTYPE_GIVEN_ALLELES", "GENOTYPE_GIVEN_ALLELES", "Only the alleles passed by the user should be considered");
		jobDesc.addVariable(selectionListOptionVar);

		// The long help string is split with + across lines only to keep the source readable; it
		// is one message.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		optionVar.setVariableName("Heterozygosity value used to compute prior likelihoods for any locus");
		optionVar.setHelpMsg("The expected heterozygosity value used to compute prior probability that a locus is non-reference. The default priors are for provided for humans: het = 1e-3 which means that the probability "
			+ "of N samples being hom-ref at a site is: 1 - sum_i_2N (het / i) A hets value of 0.01 implies that two randomly chosen chromosomes from the population of organisms would differ from each other (one being A and the other"
			+ " B) at a rate of 1 in 100 bp. Note that this quantity has nothing to do with the likelihood of any given sample having a heterozygous genotype, which in the GATK is purely determined by the probability of the observed"
			+ " data P(D | AB) under the model that there may be a AB het genotype. The posterior probability of this AB genotype would use the het prior, but the GATK only uses this posterior probability in determining the prob. that "
			+ "a site is polymorphic. So changing the het parameters only increases the chance that a site will be called non-reference across all samples, but doesn't actually change the output genotype likelihoods at all,"
			+ " as these aren't posterior probabilities at all. The quantity that changes whether the GATK considers the possibility of a het genotype at all is the ploidy, which determines "
			+ "how many chromosomes each individual in the species carries. Default is 0.001 ");
		optionVar.setCommandParamater("--heterozygosity");
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		optionVar.setVariableName("Standard deviation of eterozygosity for SNP and indel calling");
		optionVar.setHelpMsg("The standard deviation of the distribution of alt allele fractions. The above heterozygosity parameters give the *mean* of this distribution; this parameter gives its spread. Default is 0.01");
		optionVar.setCommandParamater("--heterozygosity-stdev");
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		optionVar.setVariableName("Heterozygosity for indel calling.");
		optionVar.setHelpMsg("This argument informs the prior probability of having an indel at a site. Default is 1.25E-4");
		optionVar.setCommandParamater("--indel-heterozygosity");
		jobDesc.addVariable(optionVar);
		
		// Int type; the help text says 0 turns downsampling off and 50 is the default.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
				VariableRole.Option);
		optionVar.setVariableName("Maximum number of reads to retain per alignment start position");
		optionVar.setHelpMsg("Maximum number of reads to retain per alignment start position. Reads above this threshold will be downsampled. Set to 0 to disable. Default is 50");
		optionVar.setCommandParamater("--max-reads-per-alignment-start");
		jobDesc.addVariable(optionVar);
		
		// Registered with the short flag -mbq as primary and the long flag as the alternative.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
				VariableRole.Option);
		optionVar.setVariableName("Minimum base quality required to consider a base for calling");
		optionVar.setHelpMsg("Bases with a quality below this threshold will not be used for calling. Default is 10");
		optionVar.setCommandParamater("-mbq");
		optionVar.setCommandParamaterAlt("--min-base-quality-score");
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		optionVar.setVariableName("Use double precision in the native pairHmm");
		optionVar.setHelpMsg("Use double precision in the native pairHmm. This is slower but matches the java implementation better");
		optionVar.setCommandParamater("--native-pair-hmm-use-double-precision");
		jobDesc.addVariable(optionVar);
		
		// Three output-mode choices, stored as value and label pairs with a description each; no
		// default index is set.
		selectionListOptionVar = VariableDescriptor.SelectionList("auto",
				VariableRole.Option);
		selectionListOptionVar.setVariableName("Output Mode");
		selectionListOptionVar.setHelpMsg("Specifies which type of calls should be outputed");
		selectionListOptionVar.setCommandParamater("--output-mode");
		selectionListOptionVar.addOptionValue("EMIT_VARIANTS_ONLY", "EMIT_VARIANTS_ONLY", "produces calls only at variant site");
		selectionListOptionVar.addOptionValue("EMIT_ALL_CONFIDENT_SITES", "EMIT_ALL_CONFIDENT_SITES", "produces calls at variant sites and confident reference sites");
		selectionListOptionVar.addOptionValue("EMIT_ALL_SITES", "EMIT_ALL_SITES", "produces calls at any callable site regardless of confidence;"
				+ " this argument is intended only for point mutations (SNPs) in DISCOVERY mode or generally when running in GENOTYPE_GIVEN_ALLELES mode;"
				+ " it will by no means produce a comprehensive set of indels in DISCOVERY mode");
		jobDesc.addVariable(selectionListOptionVar);
		
		// Int type; for pooled data the help text gives ploidy as samples in the pool times each
		// sample's ploidy.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
				VariableRole.Option);
		optionVar.setVariableName("Ploidy (number of chromosomes) per sample.");
		optionVar.setHelpMsg("Sample ploidy - equivalent to number of chromosomes per pool. In pooled experiments this should be = # of samples in pool * individual sample ploidy");
		optionVar.setCommandParamater("-ploidy");
		optionVar.setCommandParamaterAlt("--sample-ploidy");
		jobDesc.addVariable(optionVar);
		
		// Double type. The help text notes that GVCF and BP_RESOLUTION modes set the call
		// threshold to zero, which ties in with the ERC selection made in createInputs.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double,
				VariableRole.Option);
		optionVar.setVariableName("The minimum phred-scaled confidence threshold at which variants should be called");
		optionVar.setHelpMsg("The minimum phred-scaled confidence threshold at which variants should be called. Only variant sites with QUAL equal or greater than this threshold will be called. "
				+ "Note that since version 3.7, we no longer differentiate high confidence from low confidence calls at the calling step. The default call confidence threshold is set low intentionally "
				+ "to achieve high sensitivity, which will allow false positive calls as a side effect. Be sure to perform some kind of filtering after calling to reduce the amount of false positives in your "
				+ "final callset. Note that when HaplotypeCaller is used in GVCF mode (using either -ERC GVCF or -ERC BP_RESOLUTION) the call threshold is automatically set to zero. Call confidence thresholding "
				+ "will then be performed in the subsequent GenotypeGVCFs command. Default is 10.0");
		optionVar.setCommandParamater("-stand-call-conf");
		optionVar.setCommandParamaterAlt("--standard-min-confidence-threshold-for-calling");
		jobDesc.addVariable(optionVar);
		
		// A checkbox with both the short -new-qual flag and its long alternative recorded.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		optionVar.setVariableName("Use the new allele frequency / QUAL score model");
		optionVar.setHelpMsg("Use the new allele frequency / QUAL score model instead of the so-called exact model");
		optionVar.setCommandParamater("-new-qual");
		optionVar.setCommandParamaterAlt("--use-new-qual-calculator");
		jobDesc.addVariable(optionVar);
		
		// Advanced Options
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		// Placed after the "Advanced Options" marker; it is still added to the same descriptor in
		// the same way as the earlier options.
		optionVar.setVariableName("Do not analyze soft clipped bases in the reads");
		optionVar.setHelpMsg("Do not analyze soft clipped bases in the reads");
		optionVar.setCommandParamater("--dont-use-soft-clipped-bases");
		jobDesc.addVariable(optionVar);
	}

	/**
	 * Adds the HaplotypeCaller options first and then the shared GATK switches listed in the
	 * array, so the order of entries in jobDesc follows the order of these two calls.
	 */
	protected void createOptions() {
		// Create HC Options
		creareOptionHC(jobDesc);
		
		// Shared Options
		GATKHelper.createSharedOptions(jobDesc, new String[]{GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_INDEX,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5, GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_INDEX,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5, GATKHelper.GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
				GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS, GATKHelper.GATK_OPTION_SWITCH_GATK_CONFIG_FILE,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
				GATKHelper.GATK_OPTION_SWITCH_LENIENT, GATKHelper.GATK_OPTION_SWITCH_READ_FILTER,
				GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY});
	}

	/**
	 * No rules are declared for this job, so no extra constraints link its variables.
	 */
	@Override
	protected void createRules() {
	}

	/**
	 * Writes the bash for the job into builder. Reference preparation comes first, then a single
	 * if/else that wraps a per-file parallel batch. Both branches run the same HaplotypeCaller
	 * command and differ only in the output file extension.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		// The prefix combines the GATK command, the tool name and the temp-directory option, and
		// is shared by both branches.
		String haplotypeCallerPrefix = GATKHelper.getGATKCmdPrefix()+" HaplotypeCaller "+GATKHelper.getTmpOption();

		// The casts assume these keys hold Files variables; a variable of another type under
		// either key would throw ClassCastException here.
		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
		JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);
		JobVariable ercMode = getVariable(OPTION_EMIT_REF_CONFIDENCE);
		
		// Used only in the GVCF and BP_RESOLUTION branch; the else branch writes .vcf inline.
		String outputExt = ".g.vcf";
		
		// Emitted before the branch so the reference preparation runs whichever mode is chosen.
		GATKHelper.checkPrepareReference(builder, refFileVar);
	
		// The condition is checked by bash at run time, not in Java. For each input, the output
		// path is added to the output array before the command runs, so outFilesVar at index ${_i}
		// refers to that file's own output. For example, with mode GVCF and an input whose base
		// name is "s1", the command writes ${outputFolder}/s1.g.vcf. With mode NONE it writes
		// ${outputFolder}/s1.vcf. Either way, the option parameters are inserted between the
		// prefix and -I.
		builder.append(BashHelper.If(BashConditions.or(BashConditions.Equal(ercMode, ERC_MODE_GVCF),
				BashConditions.Equal(ercMode, ERC_MODE_BP_RESOLUTION)))
				.Then(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
				        st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}"+outputExt)),
				        haplotypeCallerPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile}  -O "
								+ outFilesVar.$("${_i}"),
						"HaplotypeCaller"))
				.Else(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
						st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")),
						haplotypeCallerPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile}  -O "
								+ outFilesVar.$("${_i}"),
						"HaplotypeCaller")));
	}
}
