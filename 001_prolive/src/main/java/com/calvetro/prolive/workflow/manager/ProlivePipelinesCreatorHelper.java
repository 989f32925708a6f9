/*
 * Builds the PROlive workflow templates. Each public factory makes a template through create, adds
 * jobs with add, addTrimAndAlign, addOnBam and addIntegration, and wires one job's outputs to the
 * next job's inputs with link, linkMates and linkTable. All of these use the static manager, so it
 * must be set before any factory runs. Every job added through add gets the starter's reference
 * FASTA on INPUT_REF when it has that input, and PIPELINE_DEFAULTS fills whichever of its inputs
 * are still empty. Reads go from the starter's paired FASTQ files through trimming and alignment.
 * Callers then take the sorted BAM, and the integration and annotation jobs take the callers'
 * outputs.
 */
package com.calvetro.prolive.workflow.manager;

import java.util.Map;

import com.calvetro.prolive.jobs.calling.cnv.CallCNVsJob;
import com.calvetro.prolive.jobs.calling.smallvariant.CallSmallVariantsJob;
import com.calvetro.prolive.jobs.calling.sv.CallSVsJob;
import com.calvetro.prolive.jobs.integration.AnnotateSVsJob;
import com.calvetro.prolive.jobs.integration.AnnotateSmallVariantsJob;
import com.calvetro.prolive.jobs.integration.IntegrateSVCNVCallsJob;
import com.calvetro.prolive.jobs.mapping.AlignReadsJob;
import com.calvetro.prolive.jobs.multisample.GetStatsOptimizationJob;
import com.calvetro.prolive.jobs.multisample.IntegrateSeveralSamplesJob;
import com.calvetro.prolive.jobs.preprocessing.TrimReadsAndQCJob;
import com.calvetro.prolive.jobs.refgenome.FindHomologousRegionsJob;
import com.calvetro.prolive.jobs.refgenome.FindKnownSVsRegionsJob;
import com.calvetro.prolive.jobs.refgenome.InferRepeatsJob;
import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * PROlive's perSVade pipelines: each starts from ProlivePipelineStarter (paired FASTQ files of the samples and the
 * reference genome) and chains perSVade jobs, each taking the outputs of the jobs before it.
 */
public class ProlivePipelinesCreatorHelper extends PipelinesCreatorHelper {

	/** The manager that makes the pipelines' jobs; set by ProliveWorkflowCatalog. */
	public static IWorkflowManager manager;

	/** Variant types, the tags ProliveWorkflowsSelectionFilters filters by. */
	public static final String SV = "SV", CNV = "CNV", SMALL_VARIANTS = "Small Variants";

	/** Keys every perSVade job uses for the reference genome and the sorted BAM. */
	static final String INPUT_REF = "INPUT_REF", INPUT_SORTED_BAM = "INPUT_SORTED_BAM";

	/** Values of perSVade inputs that no job before gives, set where a job has them empty; the user may change them. */
	static final Map<String, String> PIPELINE_DEFAULTS = Map.of("INPUT_MITO_CHR", "no_mitochondria", "INPUT_PLOIDY", "2",
			"INPUT_WINDOW_SIZE", "100", "INPUT_MIN_AF", "0.25", "INPUT_MIN_COVERAGE", "12", "INPUT_MITO_CODE", "2", "INPUT_GDNA_CODE", "1");

	/**
	 * The SV, CNV and small-variant callers all hang off the one alignment job. The SV and CNV
	 * calls meet in the integration job, whose VCF feeds AnnotateSVsJob, while the small-variant
	 * merged VCF goes straight to AnnotateSmallVariantsJob, so the two annotation branches do not
	 * depend on each other.
	 */
	public static WorkflowTemplate createWorkflow_perSVade_FullVariantAnalysis() {
		WorkflowTemplate wf = create("perSVade - Full Variant Analysis",
				"Trims and aligns the reads, calls SVs, CNVs and small variants, integrates SV and CNV calls and annotates them.", SV, CNV, SMALL_VARIANTS);
		ISWFJob align = addTrimAndAlign(wf);
		ISWFJob callSVs = addOnBam(wf, align, CallSVsJob.JOB_ID), callCNVs = addOnBam(wf, align, CallCNVsJob.JOB_ID);
		ISWFJob smallVariants = addOnBam(wf, align, CallSmallVariantsJob.JOB_ID);
		ISWFJob integrate = addIntegration(wf, align, callSVs, callCNVs);
		// The annotation job is made inline by add, so it gets INPUT_REF and the defaults before
		// its VCF input is linked.
		wf.link(integrate, IntegrateSVCNVCallsJob.OUTPUT_VCF, add(wf, AnnotateSVsJob.JOB_ID), AnnotateSVsJob.INPUT_SV_CNV_VCF);
		wf.link(smallVariants, CallSmallVariantsJob.OUTPUT_MERGED_VCF, add(wf, AnnotateSmallVariantsJob.JOB_ID), AnnotateSmallVariantsJob.INPUT_MERGED_VCF);
		return wf;
	}

	public static WorkflowTemplate createWorkflow_perSVade_SVCalling() {
		WorkflowTemplate wf = create("perSVade - SV Calling", "Trims and aligns the reads, then calls SVs with gridss and clove.", SV);
		// The argument is evaluated first, so trimming and alignment are added to the template
		// before the SV caller.
		addOnBam(wf, addTrimAndAlign(wf), CallSVsJob.JOB_ID);
		return wf;
	}

	public static WorkflowTemplate createWorkflow_perSVade_SV_CNV_Calling() {
		WorkflowTemplate wf = create("perSVade - SV and CNV Calling", "Trims and aligns the reads, calls SVs and CNVs and integrates them into one VCF.", SV, CNV);
		ISWFJob align = addTrimAndAlign(wf);
		// The SV caller is added before the CNV caller, following argument order. The integration
		// job reads the same alignment's BAM that both callers read.
		addIntegration(wf, align, addOnBam(wf, align, CallSVsJob.JOB_ID), addOnBam(wf, align, CallCNVsJob.JOB_ID));
		return wf;
	}

	public static WorkflowTemplate createWorkflow_perSVade_CNVCalling() {
		WorkflowTemplate wf = create("perSVade - CNV Calling", "Trims and aligns the reads, then calls CNVs.", CNV);
		addOnBam(wf, addTrimAndAlign(wf), CallCNVsJob.JOB_ID);
		return wf;
	}

	public static WorkflowTemplate createWorkflow_perSVade_SmallVariantCalling() {
		WorkflowTemplate wf = create("perSVade - Small Variant Calling", "Trims and aligns the reads, then calls small variants.", SMALL_VARIANTS);
		addOnBam(wf, addTrimAndAlign(wf), CallSmallVariantsJob.JOB_ID);
		return wf;
	}

	/**
	 * No trimming or alignment here. The repeats table of InferRepeatsJob feeds
	 * FindKnownSVsRegionsJob, and FindHomologousRegionsJob gets only what add gives it: the
	 * reference and the defaults.
	 */
	public static WorkflowTemplate createWorkflow_perSVade_RefGenomePreparation() {
		WorkflowTemplate wf = create("perSVade - Reference Genome Preparation",
				"Infers the repeats of the reference genome, its homologous regions and the regions of SVs known from the samples' reads.", SV);
		ISWFJob repeats = add(wf, InferRepeatsJob.JOB_ID);
		add(wf, FindHomologousRegionsJob.JOB_ID);
		ISWFJob knownSVs = add(wf, FindKnownSVsRegionsJob.JOB_ID);
		wf.link(repeats, InferRepeatsJob.OUTPUT_REPEATS_TABLE, knownSVs, FindKnownSVsRegionsJob.INPUT_REPEATS_FILE);
		ISWFJob starter = wf.getStarter();
		// The known-SV job gets a tab-separated table whose header names a sample ID and two
		// short-read columns, filled from the starter's library names and its FASTQ output files.
		wf.linkTable(knownSVs, FindKnownSVsRegionsJob.INPUT_SHORT_READS_TABLE, "sampleID\tshort_reads1\tshort_reads2",
				starter.getVariable(ProlivePipelineStarter.INPUT_LIBRARY_NAMES), starter.getVariable(ProlivePipelineStarter.OUTPUT_FILES));
		return wf;
	}

	public static WorkflowTemplate createWorkflow_perSVade_MultiSampleIntegration() {
		WorkflowTemplate wf = create("perSVade - Multi-sample Integration",
				"Trims and aligns the reads of each sample, then compares the samples and integrates their variants.", SV, CNV, SMALL_VARIANTS);
		ISWFJob align = addTrimAndAlign(wf);
		// The statistics and integration jobs are not linked to each other; both read the same
		// kind of table built below.
		ISWFJob stats = add(wf, GetStatsOptimizationJob.JOB_ID), integrate = add(wf, IntegrateSeveralSamplesJob.JOB_ID);
		ISWFJob starter = wf.getStarter();
		// Both tables use the header sampleID, sorted_bam and pair the starter's library names
		// with the alignment job's BAM output.
		wf.linkTable(stats, GetStatsOptimizationJob.INPUT_SAMPLES_FILE, "sampleID\tsorted_bam",
				starter.getVariable(ProlivePipelineStarter.INPUT_LIBRARY_NAMES), align.getVariable(AlignReadsJob.OUTPUT_SORTED_BAM));
		wf.linkTable(integrate, IntegrateSeveralSamplesJob.INPUT_PATHS_TABLE, "sampleID\tsorted_bam",
				starter.getVariable(ProlivePipelineStarter.INPUT_LIBRARY_NAMES), align.getVariable(AlignReadsJob.OUTPUT_SORTED_BAM));
		return wf;
	}

	private static WorkflowTemplate create(String name, String description, String... tags) {
		// Every template gets ProlivePipelineStarter as its starter, and the static manager is
		// passed on as it stands.
		return createTemplate(manager, name, description, ProlivePipelineStarter.JOB_ID, tags);
	}

	/** The next job of the pipeline: the reference from the starter, the defaults where its values are empty. */
	private static ISWFJob add(WorkflowTemplate wf, String jobId) {
		ISWFJob job = addJob(manager, wf, jobId);
		// A null from getVariable means the job has no reference input, so only jobs that declare
		// INPUT_REF are linked to the starter's FASTA.
		if (job.getVariable(INPUT_REF) != null)
			wf.link(wf.getStarter(), ProlivePipelineStarter.OUTPUT_REF_FASTA, job, INPUT_REF);
		PIPELINE_DEFAULTS.forEach((key, value) -> {
			// A default goes in only when the job has the key and its value is empty, so a value
			// the job already holds is kept. The keys are distinct, so the map's iteration order
			// does not matter.
			if (job.getVariable(key) != null && job.getValue(key).isEmpty())
				job.setValue(key, value);
		});
		return job;
	}

	/** Trimming of each sample's FASTQ pair, then its alignment; returns the alignment job. */
	private static ISWFJob addTrimAndAlign(WorkflowTemplate wf) {
		// The declarators are evaluated left to right, so the trimming job is added to the
		// template before the alignment job.
		ISWFJob trim = add(wf, TrimReadsAndQCJob.JOB_ID), align = add(wf, AlignReadsJob.JOB_ID);
		// The starter's output files come pair after pair (R1 then R2 of each sample); linkMates
		// sends them to the trimming job's two FASTQ inputs.
		wf.linkMates(wf.getStarter(), ProlivePipelineStarter.OUTPUT_FILES, trim, TrimReadsAndQCJob.INPUT_FASTQ1, TrimReadsAndQCJob.INPUT_FASTQ2);
		wf.link(trim, TrimReadsAndQCJob.OUTPUT_TRIMMED_FASTQ1, align, AlignReadsJob.INPUT_FASTQ1);
		wf.link(trim, TrimReadsAndQCJob.OUTPUT_TRIMMED_FASTQ2, align, AlignReadsJob.INPUT_FASTQ2);
		return align;
	}

	/** integrate_SV_CNV_calls on the sorted BAM, with the output folders of callSVs and callCNVs (of the same sample). */
	private static ISWFJob addIntegration(WorkflowTemplate wf, ISWFJob align, ISWFJob callSVs, ISWFJob callCNVs) {
		ISWFJob integrate = addOnBam(wf, align, IntegrateSVCNVCallsJob.JOB_ID);
		// The integration inputs for the callers' folders are found by their command-line switches
		// rather than by a key constant. getKey is called on the result, so each switch must exist
		// on the job.
		wf.link(callSVs, CallSVsJob.OUTPUT_DIR, integrate, integrate.getVariableByCMDSwitch("--outdir_callSVs").getKey());
		wf.link(callCNVs, CallCNVsJob.OUTPUT_DIR, integrate, integrate.getVariableByCMDSwitch("--outdir_callCNVs").getKey());
		return integrate;
	}

	/** The next job, on the sorted BAM that align writes. */
	private static ISWFJob addOnBam(WorkflowTemplate wf, ISWFJob align, String jobId) {
		// Going through add gives the job the reference and the defaults as well.
		ISWFJob job = add(wf, jobId);
		wf.link(align, AlignReadsJob.OUTPUT_SORTED_BAM, job, INPUT_SORTED_BAM);
		return job;
	}
}
