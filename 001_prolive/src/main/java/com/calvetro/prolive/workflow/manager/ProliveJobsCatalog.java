/*
 * Builds the Prolive job catalog, which has two parts: the toolboxes that group jobs for the
 * workflow configuration UI, and a flat list of items that binds each display label and job id to
 * a job class name. A static initializer builds the Variant Analysis and Pan-Genome Analysis
 * toolboxes once, when the class is initialized. It stores each toolbox under its protocol name
 * and makes Variant Analysis the default. The initCatalog override first lets the shared catalog
 * register its jobs on this instance, then appends Prolive's own items to the inherited jobsItems
 * list. The other static builders create new toolboxes and tool lists on every call, and the CNV
 * toolbox nests a whole pre-processing toolbox as one of its sections.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.prolive.jobs.annotation.AnnotationANNOVARJob;
import com.calvetro.prolive.jobs.annotation.AnnotationVEPJob;
import com.calvetro.prolive.jobs.calling.CallingContraJob;
import com.calvetro.prolive.jobs.calling.cnv.CallCNVsJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKCombineGVCFsJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKGenotypeGVCFJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKGermlineCNVCallerJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.prolive.jobs.calling.smallvariant.CallSmallVariantsJob;
import com.calvetro.prolive.jobs.calling.sv.AnalyzeSVParametersJob;
import com.calvetro.prolive.jobs.calling.sv.CallSVsJob;
import com.calvetro.prolive.jobs.calling.sv.OptimizeParametersJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanCNVJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanSomaticJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanTrioJob;
import com.calvetro.prolive.jobs.calling.varscan2.Varscan2GermlineVariantsJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKCreateSomaticPanelOfNormalsJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKFilterMutectCallsJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantQualityScoreRecalibrationJob;
import com.calvetro.prolive.jobs.integration.AnnotateSVsJob;
import com.calvetro.prolive.jobs.integration.AnnotateSmallVariantsJob;
import com.calvetro.prolive.jobs.integration.CoveragePerGeneJob;
import com.calvetro.prolive.jobs.integration.IntegrateSVCNVCallsJob;
import com.calvetro.prolive.jobs.mapping.AlignReadsJob;
import com.calvetro.prolive.jobs.multisample.GetStatsOptimizationJob;
import com.calvetro.prolive.jobs.multisample.IntegrateSeveralSamplesJob;
import com.calvetro.prolive.jobs.pangenome.AssemblyUnmappedReadsJob;
import com.calvetro.prolive.jobs.pangenome.IterativeReadSimulationJob;
import com.calvetro.prolive.jobs.pangenome.MMseqs2Job;
import com.calvetro.prolive.jobs.pangenome.MUMmerJob;
import com.calvetro.prolive.jobs.pangenome.MinigraphCactusJob;
import com.calvetro.prolive.jobs.pangenome.MinigraphJob;
import com.calvetro.prolive.jobs.pangenome.OrthoFinderJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.BaseScoreQualityRecalibrationJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.IndelLocalRealignmentJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.LeftAlignIndelJob;
import com.calvetro.prolive.jobs.postprocessing.picard.CoverageAnalysisJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardBuildBamIndexJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardCreateSequenceDictionaryJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardMergeSamFilesJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PostProcessingPicardJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsMergeJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsSortJob;
import com.calvetro.prolive.jobs.postprocessing.umic.UMIcJob;
import com.calvetro.prolive.jobs.preprocessing.TrimReadsAndQCJob;
import com.calvetro.prolive.jobs.refgenome.FindHomologousRegionsJob;
import com.calvetro.prolive.jobs.refgenome.FindKnownSVsRegionsJob;
import com.calvetro.prolive.jobs.refgenome.InferRepeatsJob;
import com.calvetro.prolive.jobs.trainingset.PostProcessingGenerateTrainingSetJob;
import com.calvetro.prolive.jobs.vqshaplotyper.CheckMetadataJob;
import com.calvetro.prolive.jobs.vqshaplotyper.MISeqRAVQAPiplineJob;
import com.calvetro.prolive.jobs.vqshaplotyper.VQSHaplotyperJob;
import com.calvetro.prolive.workflow.starters.PipelineGSVCStarter;
import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/**
 *
 * A catalog of Views associated jobs that will be displayed at the Workflow
 * configuration UI
 *
 */
public class ProliveJobsCatalog extends JobsCatalog {

	/**
	 * Main Prolive Applications
	 */
	public static final String VARIANT_ANALYSIS_PROTOCOL = "Variant Analysis";
        /**
         * Both protocol names do two jobs: they key the toolbox store filled below, and they are
         * set as each toolbox's own name. Renaming a constant therefore changes both the lookup
         * key and the label together.
         */
        public static final String PAN_GENOME_ANALYSIS_PROTOCOL = "Pan-Genome Analysis";

	// static workflows catalog
	static {
		// Runs once, when the class is initialized, so both toolboxes exist before any instance is
		// built. toolboxPerApp and defaultToolBoxId are used here without a receiver inside a
		// static block, so they are static members of JobsCatalog. Java initializes a superclass
		// before its subclass, so whatever JobsCatalog sets up for them is already done when these
		// calls run.
		toolboxPerApp.put(VARIANT_ANALYSIS_PROTOCOL, createSNPandINDELsToolboox());
                toolboxPerApp.put(PAN_GENOME_ANALYSIS_PROTOCOL, createPanGenomeAnalysisToolbox());
		// The default points at the Variant Analysis key stored two lines above. Any new default
		// must be one of the keys stored in this block.
		defaultToolBoxId = VARIANT_ANALYSIS_PROTOCOL;

	}

        /**
         * Only forwards the class loader to JobsCatalog. The toolboxes come from the static block,
         * and the job items are added when the parent calls initCatalog, not here.
         */
        public ProliveJobsCatalog(ClassLoader classLoader) {
            super(classLoader);
	}

        /**
         * Builds the pan-genome toolbox from two sections. Seven tools are spread across them,
         * each passed as a Class object rather than as a class name string. Each of these classes
         * also gets its own item with the same label in initCatalog.
         */
        private static JobsToolBox createPanGenomeAnalysisToolbox() {
            JobsToolBox panGenomeToolbox = new JobsToolBox();
            panGenomeToolbox.setName(PAN_GENOME_ANALYSIS_PROTOCOL);

            // Pangenome Construction Section
            JobsToolBoxItemList construction = new JobsToolBoxItemList("Pan-genome Construction");
            // One item variable is reassigned for every tool. Each new JobsToolBoxJobItemTool is
            // added to its section before the variable is overwritten, so no tool is lost.
            JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Minigraph", MinigraphJob.class);
            construction.addItem(item);

            item = new JobsToolBoxJobItemTool("Minigraph-Cactus", MinigraphCactusJob.class);
            construction.addItem(item);

            item = new JobsToolBoxJobItemTool("MUMmer", MUMmerJob.class);
            construction.addItem(item);

            item = new JobsToolBoxJobItemTool("Iterative Read Simulation", IterativeReadSimulationJob.class);
            construction.addItem(item);

            // Pangenome Augmentation Section
            JobsToolBoxItemList augmentation = new JobsToolBoxItemList("Pan-genome Augmentation");
            // The augmentation section is a separate list. Its three tools, MMseqs2, OrthoFinder
            // and unmapped-read assembly, are kept apart from the construction tools above.
            item = new JobsToolBoxJobItemTool("MMseqs2", MMseqs2Job.class);
            augmentation.addItem(item);

            item = new JobsToolBoxJobItemTool("OrthoFinder", OrthoFinderJob.class);
            augmentation.addItem(item);

            item = new JobsToolBoxJobItemTool("Assembly Unmapped Reads", AssemblyUnmappedReadsJob.class);
            augmentation.addItem(item);

            // Merging items into the toolbox
            panGenomeToolbox.addItem(construction);
            // Both sections are filled first and then appended, construction before augmentation.
            // That call order is the order in which the toolbox holds them.
            panGenomeToolbox.addItem(augmentation);

            return panGenomeToolbox;
        }

	/**
	 * initialize catalog view and jobs items.
	 * 
	 */
	@Override
	protected void initCatalog() {
		// shared jobs catalog
		SharedCatalog.initCatalog(this);

		// The shared catalog has already been given this instance on the line above, so its jobs
		// are registered before any Prolive item. Each item below takes this catalog, a display
		// label, a job id and the fully qualified class name from getName(). One variable is
		// reused, and every new item is added to jobsItems straight after it is built.
		JobCatalogItem jobItem;
		/**
		 * WORKFLOWS
		 */
		jobItem = new JobCatalogItem(this, "Pipeline Configuration", ProlivePipelineStarter.JOB_ID,
				ProlivePipelineStarter.class.getName());
		// Both pipeline starters use the same label, "Pipeline Configuration". They are told apart
		// by the JOB_ID constant each starter class provides, not by a literal string like the
		// other items.
		jobsItems.add(jobItem);
		jobItem = new JobCatalogItem(this, "Pipeline Configuration", PipelineGSVCStarter.JOB_ID,
				PipelineGSVCStarter.class.getName());
		jobsItems.add(jobItem);

		// From here the ids are literal camelCase strings, written separately from the labels. For
		// example, "Picard - MarkDuplicates" maps to picardMarkDuplicates. A label can change
		// without touching the id, and the reverse is also true.
		jobItem = new JobCatalogItem(this, "Picard - AddReplaceReadGroups", "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "Picard - MarkDuplicates", "picardMarkDuplicates",
				PicardMarkDuplicatesJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "Picard tools : BuildBamIndex", "picardBuildBamIndex",
				PicardBuildBamIndexJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "Picard - CreateSequenceDictionary", "picardCreateSequenceDictionary",
				PicardCreateSequenceDictionaryJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "Picard - MergeSamFiles", "picardMergeSamFiles",
				PicardMergeSamFilesJob.class.getName());
		jobsItems.add(jobItem);

		// For VQSR the id is an abbreviation rather than a camelCase form of the label. This shows
		// that ids do not follow one fixed naming rule.
		jobItem = new JobCatalogItem(this, "GATK - Variant Quality Score Recalibration", "VQSR",
				GATKVariantQualityScoreRecalibrationJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - CombineGVCFs", "combineGVCFs",
				GATKCombineGVCFsJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - CreateSomaticPanelOfNormals", "createSomaticPON",
				GATKCreateSomaticPanelOfNormalsJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - FilterMutectCalls", "filterMutectCalls",
				GATKFilterMutectCallsJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - GenotypeGVCFs", "genotypeGVCFs",
				GATKGenotypeGVCFJob.class.getName());
		jobsItems.add(jobItem);

		// The germline CNV caller's label here matches the label it gets in the CNV toolbox, "Call
		// CNVs with Germline CNV Caller".
		jobItem = new JobCatalogItem(this, "Call CNVs with Germline CNV Caller", "germlineCNVCaller",
				GATKGermlineCNVCallerJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - HaplotypeCaller", "haplotypeCaller",
				GATKHaplotypeCallerJob.class.getName());
		jobsItems.add(jobItem);

		// Mutect2 and SplitNCigarReads carry no "GATK -" prefix in their labels, unlike the GATK
		// items around them, even though their classes sit in the GATK packages.
		jobItem = new JobCatalogItem(this, "Mutect2", "mutect2", GATKMutec2Job.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "SplitNCigarReads", "splitNCigarReads",
				GATKSplitNCigarReadsJob.class.getName());
		jobsItems.add(jobItem);

		// BQSR uses the same string for both its label and its id.
		jobItem = new JobCatalogItem(this, "BQSR", "BQSR", BaseScoreQualityRecalibrationJob.class.getName());
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "GATK - VariantFiltration", "variantFiltration",
				GATKVariantFiltrationJob.class.getName());
		jobsItems.add(jobItem);
		
		// All four VarScan2 jobs get items here, including copy number. Only the first three
		// appear in createCallingVarScanToolsList.
		jobItem = new JobCatalogItem(this, "Varscan2 Germline variants", "mpileup2VarScan",
				Varscan2GermlineVariantsJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem = new JobCatalogItem(this, "VarScan2 somatic variants", "somaticVarScan",
				VarScanSomaticJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem = new JobCatalogItem(this, "VarScan2 trio calling", "trioVarScan",
				VarScanTrioJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem = new JobCatalogItem(this, "VarScan2 - copynumber", "copynumberVarScan",
				VarScanCNVJob.class.getName());
		jobsItems.add(jobItem);
		
		// The Picard coverage analysis job is registered under the short id coverage. The
		// annotation job that follows uses annotationVEP.
		jobItem = new JobCatalogItem(this, "Coverage Analysis", "coverage",
				CoverageAnalysisJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem = new JobCatalogItem(this, "VEP- Variant Effect Prediction", "annotationVEP",
				AnnotationVEPJob.class.getName());
		jobsItems.add(jobItem);
		
                // Training set jobs
		jobItem = new JobCatalogItem(this, "Generate Training Set", "generateTrainingSet",
				PostProcessingGenerateTrainingSetJob.class.getName());
		// The training-set job is registered under the label "Generate Training Set", which is
		// close to its class name.
		jobsItems.add(jobItem);
                //TODO check if is revelent
                jobItem = new JobCatalogItem(this, "Check Metadata", "checkMetadata",
				CheckMetadataJob.class.getName());
		jobsItems.add(jobItem);

		// Pipeline Related Jobs
		jobItem = new JobCatalogItem(this, "Quality Analysis Pipeline", "QualityAnalysisPipeline",
				MISeqRAVQAPiplineJob.class.getName());
		// The Quality Analysis Pipeline label is bound to the MISeqRAVQAPiplineJob class, so the
		// label and the class name differ.
		jobsItems.add(jobItem);

		jobItem = new JobCatalogItem(this, "VQS Haplotyper", "VQSHaplotyper",
				VQSHaplotyperJob.class.getName());
		jobsItems.add(jobItem);
                // From here the ids switch to snake_case, for example "Trim Reads && QC" maps to
                // trim_reads_and_QC. Every job class placed in the Variant Analysis toolbox has
                // one of these items, listed in roughly the toolbox's section order.
                jobItem = new JobCatalogItem(this, "Trim Reads && QC", "trim_reads_and_QC",
				TrimReadsAndQCJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Align Reads", "align_reads",
				AlignReadsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Infer Repeats", "infer_repeats",
				InferRepeatsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Find Homologous Regions", "find_homologous_regions",
				FindHomologousRegionsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Find Known SVs Regions", "find_knownSVs_regions",
				FindKnownSVsRegionsJob.class.getName());
		jobsItems.add(jobItem);
                // The three SV jobs are registered one after another. Their order here matches
                // their order inside the SV Calling list of the Variant Analysis toolbox.
                jobItem = new JobCatalogItem(this, "Optimize Parameters", "optimize_parameters",
				OptimizeParametersJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Call SVs", "call_SVs",
				CallSVsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Analyze SV Parameters", "analyze_SV_parameters",
				AnalyzeSVParametersJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Call CNVs", "call_CNVs",
				CallCNVsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Call Small Variants", "call_small_variants",
				CallSmallVariantsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Integrate SV && CNV Calls", "integrate_SV_CNV_calls",
				IntegrateSVCNVCallsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Annotate SVs", "annotate_SVs",
				AnnotateSVsJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Annotate Small Variants", "annotate_small_vars",
				AnnotateSmallVariantsJob.class.getName());
		jobsItems.add(jobItem);
                // This id does not follow the label. "Coverage Per Gene" maps to get_cov_genes, so
                // it has to be looked up rather than derived from the label.
                jobItem = new JobCatalogItem(this, "Coverage Per Gene", "get_cov_genes",
				CoveragePerGeneJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Integrate Several Samples", "integrate_several_samples",
				IntegrateSeveralSamplesJob.class.getName());
		jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Get Stats Optimization", "get_stats_optimization",
				GetStatsOptimizationJob.class.getName());
		jobsItems.add(jobItem);
                
                // Pan-genome Construction Jobs
                jobItem = new JobCatalogItem(this, "Minigraph", "minigraph",
				MinigraphJob.class.getName());
                // The seven pan-genome jobs mirror createPanGenomeAnalysisToolbox. Their labels
                // match the toolbox labels exactly, and each id is the lowercase snake_case form,
                // for example "Minigraph-Cactus" maps to minigraph_cactus.
                jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Minigraph-Cactus", "minigraph_cactus",
				MinigraphCactusJob.class.getName());
                jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "MUMmer", "mummer",
				MUMmerJob.class.getName());
                jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Iterative Read Simulation", "iterative_read_simulation",
				IterativeReadSimulationJob.class.getName());
                jobsItems.add(jobItem);
                
                // Pan-genome Augmentation Jobs
                jobItem = new JobCatalogItem(this, "MMseqs2", "mmseqs2",
				MMseqs2Job.class.getName());
                jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "OrthoFinder", "orthofinder",
				OrthoFinderJob.class.getName());
                jobsItems.add(jobItem);
                jobItem = new JobCatalogItem(this, "Assembly Unmapped Reads", "assembly_unmapped_reads",
				AssemblyUnmappedReadsJob.class.getName());
                // This is the last item appended. jobsItems ends with the shared jobs first, then
                // the Prolive items in the order written in this method.
                jobsItems.add(jobItem);
	}
	
	/**
	 * configuration of jobs toolboox tool list user-interface
	 *
	 */
	
	public static JobsToolBox createPreProcessingToolbox() {
		// Builds a new pre-processing toolbox on every call, with six sections and tools given as
		// fully qualified class names. createCNVsToolboox calls this method and takes its
		// sections.
		JobsToolBox preProcessingToolbox = new JobsToolBox();
		preProcessingToolbox.setName("PreProcessing");
		// Quality Analysis and Demultiplex each hold a single tool: FASTQC and FastqMidCleaner.
		JobsToolBoxItemList qualityAnalysis = new JobsToolBoxItemList("Quality Analysis");
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("FASTQC", PreProcessingFASTAQCJob.class.getName());
		qualityAnalysis.addItem(item);
		JobsToolBoxItemList demultiplex = new JobsToolBoxItemList("Demultiplex");
		item = new JobsToolBoxJobItemTool("FastqMidCleaner", PreProcessingFastqMidCleanerJob.class.getName());
		demultiplex.addItem(item);

		// Trimming && Cleaning holds three tools directly and then the Fastx Toolkit list as a
		// nested fourth entry.
		JobsToolBoxItemList TrimmingandCleaning = new JobsToolBoxItemList("Trimming && Cleaning");
		item = new JobsToolBoxJobItemTool("CUTADAPT", PreProcessingCUTADAPTJob.class.getName());
		TrimmingandCleaning.addItem(item);
		item = new JobsToolBoxJobItemTool("PRINSEQ", PreProcessingPRINSEQJob.class.getName());
		TrimmingandCleaning.addItem(item);
		item = new JobsToolBoxJobItemTool("Trimmomatic", PreProcessingTrimmomaticJob.class.getName());
		TrimmingandCleaning.addItem(item);
		JobsToolBoxItemList fastax = new JobsToolBoxItemList("Fastx Toolkit");
		// The Fastx list is attached to its parent here, while it is still empty. All fifteen of
		// its tools are added after this line.
		TrimmingandCleaning.addItem(fastax);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ to FASTA", FastxtoolkitFastqToFastaJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Formatter", FastxtoolkitFastaFormatterJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Clipping Histogram", FastxtoolkitFastaClippingHistogramJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Nucleotides Changer", FastxtoolkitFastaNucleotidesChangerJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Chart", FastxtoolkitFastqQualityChartJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Filter", FastxtoolkitFastqQualityFilterJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Artifacts Filter", FastxtoolkitFastxArtifactsFilterJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Barcode Splitter", FastxtoolkitFastxBarcodeSplitterJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Clipper", FastxtoolkitFastxClipperJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Collapser", FastxtoolkitFastxCollapserJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Nucleotide Distribution", FastxtoolkitFastxNucleotideDistJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Renamer", FastxtoolkitFastxRenamerJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Reverse Complement", FastxtoolkitFastxReverseComplementjOB.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Statistics", FastxtoolkitFastxStatisticsJob.class.getName());
		fastax.addItem(item);
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Trimmer", FastxtoolkitFastxTrimmerJob.class.getName());
		fastax.addItem(item);
		// PrepSeq groups the two Fastq collapse and intersect jobs.
		JobsToolBoxItemList prepSeq = new JobsToolBoxItemList("PrepSeq");
		item = new JobsToolBoxJobItemTool("FastqCollapser", PreProcessingFastqCollapserJob.class.getName());
		prepSeq.addItem(item);
		item = new JobsToolBoxJobItemTool("FastqIntersect", PreProcessingFastqIntersectJob.class.getName());
		prepSeq.addItem(item);
		// This Picard section holds only CreateSequenceDictionary. The other Picard jobs are in
		// createPicardToolsList.
		JobsToolBoxItemList picard = new JobsToolBoxItemList("Picard");
		item = new JobsToolBoxJobItemTool("Picard - CreateSequenceDictionary", PicardCreateSequenceDictionaryJob.class.getName());
		picard.addItem(item);
		// The Consensus section holds only the UMIc job.
		JobsToolBoxItemList consensus = new JobsToolBoxItemList("Consensus");
		item = new JobsToolBoxJobItemTool("UMIc", UMIcJob.class.getName());
		consensus.addItem(item);

		// The six sections are appended in this order, which is the order of the items that
		// createCNVsToolboox copies into its own Preprocessing list.
		preProcessingToolbox.addItem(qualityAnalysis);
		preProcessingToolbox.addItem(demultiplex);
		preProcessingToolbox.addItem(TrimmingandCleaning);
		preProcessingToolbox.addItem(prepSeq);
		preProcessingToolbox.addItem(picard);
		preProcessingToolbox.addItem(consensus);
		return preProcessingToolbox;
	}
        
        
        /**
         * The static block stores the result under Variant Analysis as the default toolbox. It has
         * six top-level sections, and every tool in them is passed as a Class object.
         */
        public static JobsToolBox createSNPandINDELsToolboox() {
            
                JobsToolBox varAnalysisToolbox = new JobsToolBox();
		varAnalysisToolbox.setName(VARIANT_ANALYSIS_PROTOCOL);
                
		// preprocessing section 
		JobsToolBoxItemList preprocessing = new JobsToolBoxItemList("Preprocessing");
		  // The preprocessing section has a single combined trimming and QC job.
		  JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Trim Reads && QC",
		  TrimReadsAndQCJob.class); 
                preprocessing.addItem(item);

		 
		// Mapping section
		JobsToolBoxItemList mapping = new JobsToolBoxItemList("Mapping");
		// The mapping section likewise offers only the combined align-reads job, with no choice of
		// aligner.
		mapping.addItem(new JobsToolBoxJobItemTool("Align Reads",
				AlignReadsJob.class));

                // Three jobs that prepare the reference genome: repeat inference,
                // homologous-region search and known-SV region search.
                JobsToolBoxItemList refGenome = new JobsToolBoxItemList("Reference Genome");
                refGenome.addItem(new JobsToolBoxJobItemTool("Infer Repeats",
				InferRepeatsJob.class));
                refGenome.addItem(new JobsToolBoxJobItemTool("Find Homologous Regions",
				FindHomologousRegionsJob.class));
                refGenome.addItem(new JobsToolBoxJobItemTool("Find Known SVs Regions",
				FindKnownSVsRegionsJob.class));

                // Variant Calling holds no tools directly. It holds three nested lists, for SV,
                // CNV and small-variant calling, each added once its tools are in place.
                JobsToolBoxItemList calling = new JobsToolBoxItemList("Variant Calling");
                JobsToolBoxItemList svCalling = new JobsToolBoxItemList("SV Calling");
                svCalling.addItem(new JobsToolBoxJobItemTool("Optimize Parameters",
				OptimizeParametersJob.class));  
                svCalling.addItem(new JobsToolBoxJobItemTool("Call SVs",
				CallSVsJob.class));
                svCalling.addItem(new JobsToolBoxJobItemTool("Analyze SV Parameters",
				AnalyzeSVParametersJob.class));
                // The SV list is added to Variant Calling only after its three tools: parameter
                // optimization, calling and parameter analysis.
                calling.addItem(svCalling);
                JobsToolBoxItemList cnvCalling = new JobsToolBoxItemList("CNV Calling");
                cnvCalling.addItem(new JobsToolBoxJobItemTool("Call CNVs",
				CallCNVsJob.class));
                calling.addItem(cnvCalling);
                JobsToolBoxItemList smallVarCalling = new JobsToolBoxItemList("Small Variant Calling");
                smallVarCalling.addItem(new JobsToolBoxJobItemTool("Call Small Variants",
				CallSmallVariantsJob.class));
                calling.addItem(smallVarCalling);

                // The integration list merges SV and CNV calls, annotates both variant kinds and
                // adds per-gene coverage.
                JobsToolBoxItemList integration = new JobsToolBoxItemList("Integration & Annotation");
                integration.addItem(new JobsToolBoxJobItemTool("Integrate SV && CNV Calls",
				IntegrateSVCNVCallsJob.class));
                integration.addItem(new JobsToolBoxJobItemTool("Annotate SVs",
				AnnotateSVsJob.class));
                integration.addItem(new JobsToolBoxJobItemTool("Annotate Small Variants",
				AnnotateSmallVariantsJob.class));
                integration.addItem(new JobsToolBoxJobItemTool("Coverage Per Gene",
				CoveragePerGeneJob.class));
                // The multi-sample section is the last one built. It combines several samples and
                // gathers optimization statistics.
                JobsToolBoxItemList multisample = new JobsToolBoxItemList("Multi-sample");
                multisample.addItem(new JobsToolBoxJobItemTool("Integrate Several Samples",
				IntegrateSeveralSamplesJob.class));
                multisample.addItem(new JobsToolBoxJobItemTool("Get Stats Optimization",
				GetStatsOptimizationJob.class));
		// add items
		varAnalysisToolbox.addItem(preprocessing);
		// The sections are appended in this order: preprocessing, mapping, reference genome,
		// calling, integration, multi-sample.
		varAnalysisToolbox.addItem(mapping);
		varAnalysisToolbox.addItem(refGenome);
		varAnalysisToolbox.addItem(calling);
                varAnalysisToolbox.addItem(integration);
                varAnalysisToolbox.addItem(multisample);

                return varAnalysisToolbox;
	}
        	
	/**
	 * Returns a new Picard Tools list with two tools, AddReplaceReadGroups and MarkDuplicates,
	 * both given by class name.
	 */
	static JobsToolBoxItemList createPicardToolsList() {
		JobsToolBoxItemList picardTools = new JobsToolBoxItemList("Picard Tools");
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Picard - AddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.class.getName());
		picardTools.addItem(item);

		item = new JobsToolBoxJobItemTool("Picard - MarkDuplicates", PicardMarkDuplicatesJob.class.getName());
		picardTools.addItem(item);

		return picardTools;
	}

	/**
	 * Returns the post-processing GATK list with four tools: BQSR, SplitNCigarReads,
	 * LeftAlignIndels and indel local realignment.
	 */
	static JobsToolBoxItemList createPostProcessingGATKToolsList() {
		JobsToolBoxItemList GATKTools = new JobsToolBoxItemList("GATK Tools");
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("BQSR",
				BaseScoreQualityRecalibrationJob.class.getName());
		GATKTools.addItem(item);
		item = new JobsToolBoxJobItemTool("SplitNCigarReads", GATKSplitNCigarReadsJob.class.getName());
		GATKTools.addItem(item);
		item = new JobsToolBoxJobItemTool("LeftAlignIndels", LeftAlignIndelJob.class.getName());
		GATKTools.addItem(item);
		item = new JobsToolBoxJobItemTool("Indel Local Realignment", IndelLocalRealignmentJob.class.getName());
		GATKTools.addItem(item);
		return GATKTools;
	}

	/**
	 * This list is also named "GATK Tools", the same as the post-processing list. Only its
	 * contents differ: HaplotypeCaller, CombineGVCFs and GenotypeGVCFs.
	 */
	static JobsToolBoxItemList createCallingGATKToolsList() {
		JobsToolBoxItemList GATKTools = new JobsToolBoxItemList("GATK Tools");

		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("GATK - HaplotypeCaller",
				GATKHaplotypeCallerJob.class.getName());
		GATKTools.addItem(item);

		item = new JobsToolBoxJobItemTool("GATK - CombineGVCFs", GATKCombineGVCFsJob.class.getName());
		GATKTools.addItem(item);

		item = new JobsToolBoxJobItemTool("GATK - GenotypeGVCFs", GATKGenotypeGVCFJob.class.getName());
		GATKTools.addItem(item);
		
		return GATKTools;
	}
	
	/**
	 * Builds a new VarScan2 list with the germline, somatic and trio jobs, each given by class
	 * name.
	 */
	static JobsToolBoxItemList createCallingVarScanToolsList() {
		JobsToolBoxItemList varScanTools = new JobsToolBoxItemList("VarScan2 Based");
	
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Varscan2 Germline variants", Varscan2GermlineVariantsJob.class.getName());
		varScanTools.addItem(item);
		item = new JobsToolBoxJobItemTool("VarScan2 somatic variants", VarScanSomaticJob.class.getName());
		varScanTools.addItem(item);
		item = new JobsToolBoxJobItemTool("VarScan2 trio calling", VarScanTrioJob.class.getName());
		varScanTools.addItem(item);
		return varScanTools;
	}

	/**
	 * Builds a new SAMTools list with index, sort and merge, in that order.
	 */
	static JobsToolBoxItemList createSamToolsList() {
		JobsToolBoxItemList samTools = new JobsToolBoxItemList("SAMTools");
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Samtools : Index", SAMToolsIndexJob.class.getName());
		samTools.addItem(item);
		item = new JobsToolBoxJobItemTool("Samtools : Sort", SAMToolsSortJob.class.getName());
		samTools.addItem(item);			
		item = new JobsToolBoxJobItemTool("Samtools : Merge", SAMToolsMergeJob.class.getName());
		samTools.addItem(item);
		return samTools;
	}


        /**
         * Builds a CNV toolbox from six sections, using class-name strings for every tool. Its
         * pre-processing section is filled from a new pre-processing toolbox on every call.
         */
        public static JobsToolBox createCNVsToolboox() {
            
                JobsToolBox varAnalysisToolbox = new JobsToolBox();
		varAnalysisToolbox.setName("CNSs");
                
		// preprocessing section 
		JobsToolBoxItemList preprocessing = new JobsToolBoxItemList("Preprocessing");
		 
		 // Builds a complete pre-processing toolbox and copies its items field, the six section
		 // lists, into this single section. Those lists therefore appear nested one level deeper
		 // than in the pre-processing toolbox itself.
		 preprocessing.addItems(createPreProcessingToolbox().items);

		 
		// Mapping section
		JobsToolBoxItemList mapping = new JobsToolBoxItemList("Mapping");
		// Unlike Variant Analysis, this mapping section offers four alternative aligners: Tophat2,
		// Hisat2, Bowtie2 and Bwa.
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Tophat2", MappingTophatJob.class.getName());
		mapping.addItem(item);
		item = new JobsToolBoxJobItemTool("Hisat2", MappingHisat2Job.class.getName());
		mapping.addItem(item);
		item = new JobsToolBoxJobItemTool("Bowtie2", MappingBowtie2Job.class.getName());
		mapping.addItem(item);
		item = new JobsToolBoxJobItemTool("Bwa", MappingBwaJob.class.getName());
		mapping.addItem(item);
                // Post-processing is a single Picard-based job.
                JobsToolBoxItemList postprocessing = new JobsToolBoxItemList("Postprocessing");
                item = new JobsToolBoxJobItemTool("Postprocessing picard", PostProcessingPicardJob.class.getName());
                postprocessing.addItem(item);
                 
                // Two CNV callers are offered: Contra and the GATK germline CNV caller.
                JobsToolBoxItemList calling = new JobsToolBoxItemList("CNV Calling");
                item = new JobsToolBoxJobItemTool("CNV Calling - Contra", CallingContraJob.class.getName());
                calling.addItem(item);
                item = new JobsToolBoxJobItemTool("Call CNVs with Germline CNV Caller", GATKGermlineCNVCallerJob.class.getName());
                calling.addItem(item);

                // Two annotation tools are offered: ANNOVAR and VEP.
                JobsToolBoxItemList annotation = new JobsToolBoxItemList("Annotation");
                item = new JobsToolBoxJobItemTool("ANNOVAR Annotation", AnnotationANNOVARJob.class.getName());
                annotation.addItem(item);
                item = new JobsToolBoxJobItemTool("VEP- Variant Effect Prediction", AnnotationVEPJob.class.getName());
                annotation.addItem(item);
                

                JobsToolBoxItemList filtering = new JobsToolBoxItemList("Filtering && Priorization");

		// add items
		varAnalysisToolbox.addItem(preprocessing);
		// Sections are appended in this order: preprocessing, mapping, postprocessing, calling,
		// annotation, then filtering.
		varAnalysisToolbox.addItem(mapping);
                varAnalysisToolbox.addItem(postprocessing);
		varAnalysisToolbox.addItem(calling);
                varAnalysisToolbox.addItem(annotation);
                varAnalysisToolbox.addItem(filtering);

                return varAnalysisToolbox;
	}

}
