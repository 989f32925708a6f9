/*
 * Defines a workflow job that runs the GATK Mutect2 somatic caller on tumor BAM files, optionally
 * paired with normal BAM files, and writes one VCF per tumor sample. The create methods fill the
 * inherited jobDesc with a reference input, tumor and normal BAM inputs, a tumor-only checkbox, a
 * VCF output list and the tool's option switches, and createRules ties the checkbox to the BAM
 * inputs. generateCommand reads those variables back by key and appends bash text to the builder:
 * first the reference preparation, then a batch that names each tumor sample, records its output
 * path and runs Mutect2. Tumor and normal files are matched by list index, so both lists must hold
 * their files in the same order.
 */
package com.calvetro.prolive.jobs.calling.gatk;

import static com.calvetro.prolive.jobs.GATKHelper.*;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * JOB_ID and JOB_NAME identify the step, and the keys below are what generateCommand passes to
 * getVariable, so renaming a key means the descriptor registered under it must change too.
 */
public class GATKMutec2Job extends ISWFJob {

    public static final String JOB_ID = "mutect2";
    public static final String JOB_NAME = "Mutect2";
    /**
     * generateCommand casts what getVariable returns for each of these three keys to
     * FilesVariable, so the variables registered under them must be file-list variables, or the
     * cast throws ClassCastException at command time.
     */
    public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";

    public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
    public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";

    /**
     * Key of the Checked input: createRules uses it to switch the BAM inputs, and generateCommand
     * tests it in bash to decide whether a normal sample joins each tumor run.
     */
    public static final String OPTION_TUMOR_ONLY_MODE = "TUMOR_ONLY_MODE";

    /**
     * Passes the id and name to ISWFJob, then sets the tool group, description and citation on the
     * inherited jobDesc.
     */
    public GATKMutec2Job() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Call somatic SNVs and indels via local assembly of haplotypes");
        // The citation wraps a manual page link built from the job name and the Mutect2 tool page
        // name.
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage(JOB_NAME, "org_broadinstitute_hellbender_tools_walkers_mutect_Mutect2.php")));

    }

    /**
     * Registers the inputs in this order: reference, tumor BAMs, normal BAMs, then the tumor-only
     * checkbox, and the descriptor receives them in that same order.
     */
    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta;
        varReferenceFasta = createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        // One holder serves both BAM descriptors; each is added to jobDesc before the holder is
        // reassigned, so both are kept.
        VariableDescriptor varReadInputFile;

        varReadInputFile = createInputTumorBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        varReadInputFile = createInputNormalBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        // When this box is unchecked, the normal BAM list must give one file per tumor file,
        // because generateCommand reads the normal file at the tumor file's index.
        VariableDescriptor onlyTumor = VariableDescriptor.createDescriptorFor(OPTION_TUMOR_ONLY_MODE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        onlyTumor.setVariableName("Tumor only Mode");
        onlyTumor.setHelpMsg("This mode runs on a single sample.");
        jobDesc.addVariable(onlyTumor);
    }

    /**
     * Declares a single Files output that generateCommand fills per tumor file with
     * ${outputFolder}/<sample>.vcf; for example, a tumor whose getSamRG result is S1 yields
     * ${outputFolder}/S1.vcf.
     */
    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile;
        variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF,
                VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);

    }

    /**
     * Adds the Mutect2 switches first and the shared GATK switches after, so the tool options come
     * before the common ones in the descriptor.
     */
    @Override
    protected void createOptions() {
        createMutect2Option(jobDesc);

        // Picks twelve shared switches by key: MD5 creation for BAM and VCF, interval include and
        // exclude with their padding and merging and set rules, the lenient switch, read
        // validation stringency, an arguments file and a config file.
        createSharedOptions(jobDesc, new String[]{GATK_OPTION_SWITCH_CREATE_BAM_MD5, GATK_OPTION_SWITCH_CREATE_VCF_MD5, GATK_OPTION_SWITCH_INTERVALS,
                GATK_OPTION_SWITCH_INTERVALS_PADDING, GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                GATK_OPTION_SWITCH_INTERVALS_SET_RULE, GATK_OPTION_SWITCH_LENIENT, GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY,
                GATK_OPTION_SWITCH_ARGUMENTS_FILE, GATK_OPTION_SWITCH_GATK_CONFIG_FILE});
    }

    /**
     * Public and static so another job can add the same Mutect2 option set to its own descriptor.
     * Each option built inline here uses the id "auto" and gets a label, help text and command
     * flag, plus a long alternative flag where one is set. The defaults quoted in the help texts
     * are text only, since no default value is set on any descriptor here.
     */
    public static void createMutect2Option(JobDescriptor jobDesc) {
        // Single holder reused for every option; each descriptor is added to jobDesc before the
        // next assignment, so reuse drops nothing.
        VariableDescriptor optionVar;

        // The File type takes a path; -pon is the short flag and --panel-of-normals the
        // alternative for the same option.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("A panel of normals PoNs");
        optionVar.setHelpMsg("PoNs : VCF file of sites observed in normal to help filter out commonly seen sequencing noise that may appear as low allele-fraction somatic variants. Default is null");
        optionVar.setCommandParamater("-pon");
        optionVar.setCommandParamaterAlt("--panel-of-normals");
        jobDesc.addVariable(optionVar);

        // Per its help text, this fraction is what alleles missing from the --germline-resource
        // file receive, so it pairs with that option below.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Default Population allele fraction");
        optionVar.setHelpMsg("Population allele fraction assigned to alleles not found in germline resource. Default is -1.0");
        optionVar.setCommandParamater("-default-af");
        optionVar.setCommandParamaterAlt("--af-of-alleles-not-in-resource");
        jobDesc.addVariable(optionVar);

        // Checked options carry a flag with no value; this one has no alternative flag set.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Annotate with num Discovered Alleles");
        optionVar.setHelpMsg("If provided, we will annotate records with the number of alternate alleles that were discovered (but not necessarily genotyped) at a given siteDepending on the value of the --max_alternate_alleles argument, we may genotype only a fraction of the alleles being sent on for genotyping. Using this argument instructs the genotyper to annotate (in the INFO field) the number of alternate alleles that were originally discovered at the site.");
        optionVar.setCommandParamater("--annotate-with-num-discovered-alleles");
        jobDesc.addVariable(optionVar);

        // The annotation option comes from createOptionAnnotation instead of being built inline,
        // so its id, label and flag are set by that method.
        optionVar = createOptionAnnotation();
        jobDesc.addVariable(optionVar);

        // Per its help text, bases under this threshold (default 18) are lowered to quality 6 and
        // kept, whereas -mbq further down leaves low bases out of calling.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Base Quality Score Threshold");
        optionVar.setHelpMsg("Bases with a quality below this threshold will reduced to the minimum usable qualiy score (6). Default is 18");
        optionVar.setCommandParamater("--base-quality-score-threshold");
        jobDesc.addVariable(optionVar);

        // Following the rule in its help text, a pileup of 1000 bases with a fraction of 0.02 has
        // about 20 bases removed for each alternate allele.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Contamination Fraction to Filter");
        optionVar.setHelpMsg("Fraction of contamination in sequencing data (for all samples) to aggressively remove. If this fraction is greater is than zero, the caller will aggressively attempt to remove contamination through biased down-sampling of reads. Basically, it will ignore the contamination fraction of reads for each alternate allele. So if the pileup contains N total bases, then we will try to remove (N * contamination fraction) bases for each alternate allele. Default is 0.0");
        optionVar.setCommandParamater("-contamination");
        optionVar.setCommandParamaterAlt("--contamination-fraction-to-filter");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Disable all tool default annotations");
        optionVar.setHelpMsg("Hook allowing for the user to remove default annotations from the tool");
        optionVar.setCommandParamater("--disable-tool-default-annotations");
        jobDesc.addVariable(optionVar);

        // Sets the range of start positions that are pooled for downsampling, alongside the
        // --max-reads-per-alignment-start cap below.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Downsampling stride");
        optionVar.setHelpMsg("Downsample a pool of reads starting within a range of one or more bases. Default is 1");
        optionVar.setCommandParamater("--downsampling-stride");
        jobDesc.addVariable(optionVar);

        // This switch and the next one refer to the --germline-resource and -pon files that this
        // same option set offers.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Call all apparent germline site even though they will ultimately be filtered.");
        optionVar.setHelpMsg("Call all apparent germline site even though they will ultimately be filtered (EXPERIMENTAL).");
        optionVar.setCommandParamater("--genotype-germline-sites");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Call sites in the PoN even though they will ultimately be filtered.");
        optionVar.setHelpMsg("Call sites in the PoN even though they will ultimately be filtered.");
        optionVar.setCommandParamater("--genotype-pon-sites");
        jobDesc.addVariable(optionVar);


        // The -default-af and -max-af doubles in this list are the fractions read against this
        // population VCF.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Population vcf of germline sequencing containing allele fractions");
        optionVar.setHelpMsg("A resource, such as gnomAD, containing population allele frequencies of common and rare variants");
        optionVar.setCommandParamater("--germline-resource");
        jobDesc.addVariable(optionVar);

        // Three heterozygosity doubles follow: the mean prior, its spread, and the indel prior;
        // their help texts give 0.001, 0.01 and 1.25E-4 as defaults.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Heterozygosity value used to compute prior likelihoods for any locus");
        optionVar.setHelpMsg("The expected heterozygosity value used to compute prior probability that a locus is non-reference. The default priors are for provided for humans: het = 1e-3 which means that the probability of N samples being hom-ref at a site is: 1 - sum_i_2N (het / i) A hets value of 0.01 implies that two randomly chosen chromosomes from the population of organisms would differ from each other (one being A and the other B) at a rate of 1 in 100 bp. Note that this quantity has nothing to do with the likelihood of any given sample having a heterozygous genotype, which in the GATK is purely determined by the probability of the observed data P(D | AB) under the model that there may be a AB het genotype. The posterior probability of this AB genotype would use the het prior, but the GATK only uses this posterior probability in determining the prob. that a site is polymorphic. So changing the het parameters only increases the chance that a site will be called non-reference across all samples, but doesn't actually change the output genotype likelihoods at all, as these aren't posterior probabilities at all. The quantity that changes whether the GATK considers the possibility of a het genotype at all is the ploidy, which determines how many chromosomes each individual in the species carries. Default is 0.001 ");
        optionVar.setCommandParamater("--heterozygosity");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Standard deviation of eterozygosity for SNP and indel calling");
        optionVar.setHelpMsg("The standard deviation of the distribution of alt allele fractions. The above heterozygosity parameters give the *mean* of this distribution; this parameter gives its spread. Default is 0.01");
        optionVar.setCommandParamater("--heterozygosity-stdev");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Heterozygosity for indel calling.");
        optionVar.setHelpMsg("This argument informs the prior probability of having an indel at a site. Default is 1.25E-4");
        optionVar.setCommandParamater("--indel-heterozygosity");
        jobDesc.addVariable(optionVar);

        // Per their help texts, the LOD doubles act at different stages: -init-lod (2.0) picks the
        // active pileups, -emit-lod (3.0) decides what reaches the VCF, and --normal-lod (2.2)
        // sets the evidence needed that a variant is absent from the normal.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold to consider pileup active");
        optionVar.setHelpMsg("Only variants with estimated tumor LODs exceeding this threshold will be considered active. Default is 2.0");
        optionVar.setCommandParamater("-init-lod");
        optionVar.setCommandParamaterAlt("--initial-tumor-lod");
        jobDesc.addVariable(optionVar);

        // Per its help text this applies in tumor-only mode, the mode set by
        // OPTION_TUMOR_ONLY_MODE; at the default 0.01, a variant with population frequency 0.05 is
        // discarded.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum population allele frequency in tumor-only mode.");
        optionVar.setHelpMsg("In tumor-only mode, we discard variants with population allele frequencies greater than this threshold. Default is 0.01");
        optionVar.setCommandParamater("-max-af");
        optionVar.setCommandParamaterAlt("--max-population-af");
        jobDesc.addVariable(optionVar);

        // The help text treats 0 as turning the cap off, so 0 is a meaningful value here and not
        // an empty setting.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum number of reads to retain per alignment start position");
        optionVar.setHelpMsg("Maximum number of reads to retain per alignment start position. Reads above this threshold will be downsampled. Set to 0 to disable. Default is 50");
        optionVar.setCommandParamater("--max-reads-per-alignment-start");
        jobDesc.addVariable(optionVar);

        // Unlike --base-quality-score-threshold above, bases under this value are dropped from
        // calling, not lowered.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality required to consider a base for calling");
        optionVar.setHelpMsg("Bases with a quality below this threshold will not be used for calling. Default is 10");
        optionVar.setCommandParamater("-mbq");
        optionVar.setCommandParamaterAlt("--min-base-quality-score");
        jobDesc.addVariable(optionVar);

        // Trades speed for results closer to the Java pairHmm.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use double precision in the native pairHmm");
        optionVar.setHelpMsg("Use double precision in the native pairHmm. This is slower but matches the java implementation better");
        optionVar.setCommandParamater("--native-pair-hmm-use-double-precision");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold for calling normal variant non-germline");
        optionVar.setHelpMsg("This is a measure of the minimum evidence to support that a variant observed in the tumor is not also present in the normal. Applies to normal data in a tumor with matched normal analysis. The default has been tuned for diploid somatic analyses. It is unlikely such analyses will require changing the default value. Increasing the parameter may increase the sensitivity of somatic calling, but may also increase calling false positive, i.e. germline, variants. Default is 2.2");
        optionVar.setCommandParamater("--normal-lod");
        jobDesc.addVariable(optionVar);

        // Double QUAL floor for calling; only sites at or above it are called, with 10.0 given as
        // the default.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("The minimum phred-scaled confidence threshold at which variants should be called");
        optionVar.setHelpMsg("The minimum phred-scaled confidence threshold at which variants should be called. Only variant sites with QUAL equal or greater than this threshold will be called. Note that since version 3.7, we no longer differentiate high confidence from low confidence calls at the calling step. The default call confidence threshold is set low intentionally to achieve high sensitivity, which will allow false positive calls as a side effect. Be sure to perform some kind of filtering after calling to reduce the amount of false positives in your final callset. Note that when HaplotypeCaller is used in GVCF mode (using either -ERC GVCF or -ERC BP_RESOLUTION) the call threshold is automatically set to zero. Call confidence thresholding will then be performed in the subsequent GenotypeGVCFs command. Default is 10.0");
        optionVar.setCommandParamater("-stand-call-conf");
        optionVar.setCommandParamaterAlt("--standard-min-confidence-threshold-for-calling");
        jobDesc.addVariable(optionVar);

        // Per its help text, this value should stay at or below the tumor LOD; raising it cuts
        // false positives from the VCF.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold to emit tumor variant to VCF");
        optionVar.setHelpMsg("Only variants with tumor LODs exceeding this threshold will be written to the VCF, regardless of filter status. Set to less than or equal to tumor_lod. Increase argument value to reduce false positives in the callset. Default setting of 3 is permissive and will emit some amount of negative training data that  FilterMutectCalls should then filter. Default is 3.0");
        optionVar.setCommandParamater("-emit-lod");
        optionVar.setCommandParamaterAlt("--tumor-lod-to-emit");
        jobDesc.addVariable(optionVar);

        // Checked switch with the short -new-qual and the long --use-new-qual-calculator as
        // alternatives.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use the new allele frequency / QUAL score model");
        optionVar.setHelpMsg("Use the new allele frequency / QUAL score model instead of the so-called exact model");
        optionVar.setCommandParamater("-new-qual");
        optionVar.setCommandParamaterAlt("--use-new-qual-calculator");
        jobDesc.addVariable(optionVar);

    }

    /**
     * Links the tumor-only checkbox to the BAM inputs: the tumor input is enabled for both the
     * True and the False state, and the normal input only for False. Each VariablesRule is built
     * without keeping a reference to it here.
     */
    @Override
    protected void createRules() {
        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_TUMOR_BAM_FILES),
                VariablesRule.Condition.True, VariablesRule.Action.Enable);

        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_TUMOR_BAM_FILES),
                VariablesRule.Condition.False, VariablesRule.Action.Enable);
        // Only the normal BAM rule passes the extra fifth argument true.
        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_NORMAL_BAM_FILES),
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
    }

    /**
     * Everything written as ${...} (such as _inputFile, _i, outputFolder and sampleTumorName) is
     * bash text for the shell to expand at run time; Java never resolves it.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {

        // Joins the GATK prefix, the tool name Mutect2 and the getTmpOption text; the spaces
        // around the tool name keep the three as separate words.
        String mutectCmdPrefix = getGATKCmdPrefix() + " Mutect2 " + getTmpOption();

        // The casts give access to $(), which builds the bash reference to one list entry from an
        // index expression.
        FilesVariable inputTumorFilesVar = (FilesVariable) getVariable(INPUT_TUMOR_BAM_FILES);
        FilesVariable inputNormalFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        JobVariable refFileVar;
        // The reference is looked up by a key from ProliveVariableBag, not by a constant of this
        // class.
        refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);
        JobVariable modeVar;
        modeVar = getVariable(OPTION_TUMOR_ONLY_MODE);

        // Called before the batch is appended, so whatever it writes comes before every Mutect2
        // call in the script.
        checkPrepareReference(builder, refFileVar);
        // Bash expands ${sampleTumorName} per tumor, giving each run its own files, such as
        // S1_activity_profile and S1_assembly_region for sample S1; the outer spaces keep the
        // options apart from their neighbours.
        String regionOutputOptions = " --activity-profile-out ${sampleTumorName}_activity_profile " +
                "--assembly-region-out ${sampleTumorName}_assembly_region ";

        // Builds the batch over the tumor files from a setup part, the Mutect2 command and a
        // label, with ${_inputFile} and ${_i} filled in by bash. The setup names the tumor first,
        // because both the output path and the command use that name, and it appends the VCF path
        // that -O later reads at ${_i}. If the checkbox is false, the setup sets normalOptions
        // from the normal file at the same ${_i}, so tumors [t0,t1] pair with normals [n0,n1]. In
        // tumor-only mode normalOptions is never assigned here.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputTumorFilesVar,
                (st(
                        BashHelper.assign(
                                "sampleTumorName", "$(getSamRG ${_inputFile} )"
                        )) +
                        BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${sampleTumorName}.vcf")
                        +
                        BashHelper.If(BashConditions.False(modeVar))
                                .Then(st(BashHelper.assign("sampleNormalName",
                                        "$(getSamRG " + inputNormalFilesVar.$("${_i}") + " )"))
                                        + st(BashHelper.assign("normalOptions", "-normal ${sampleNormalName}  " +
                                        "-I " + inputNormalFilesVar.$("${_i}"))))
                ),
                (mutectCmdPrefix + getOptionParamatersStrAs$() + regionOutputOptions +
                        "-I ${_inputFile} -tumor ${sampleTumorName}  ${normalOptions} " +
                        "-O " + outFilesVar.$("${_i}")),
                "MuTect2")
        );
    }

}
