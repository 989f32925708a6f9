/*
 * Runs each perSVade pipeline template of the catalog on four FASTQ files (two samples with paired
 * reads) plus a one-contig reference, and checks the job order, the values passed between jobs and
 * the final outputs. run looks up the template, fills the experiment configuration and any per-job
 * values, then runs into a fresh out folder. assertRuns and call then read the scripts and logs
 * left there. The wf field carries the template from run to the assertions, so run must come
 * first.
 */
package com.calvetro.prolive.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.prolive.workflow.manager.ProliveExperimentConfiguration;
import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.IWorkflowManager.PipelineRun;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.template.WorkflowTemplate.Link;

/** Each perSVade pipeline of the catalog run on two samples (paired FASTQ files) and a reference. */
public class PipelinesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by run, and used afterwards by assertRuns to find each job's links and variables.
	 */
	private WorkflowTemplate wf;

	private PipelineRun run(String pipeline, boolean withReference, String... jobValues) throws Exception {
		// Builds the shared CatalogTest manager anew, so this class does not depend on CatalogTest
		// having run first.
		CatalogTest.managerFromTheContext();
		wf = CatalogTest.manager.getWorkflowCatalog().findTemplate(pipeline);
		IWorkflowConfiguration config = CatalogTest.manager.getWorkflowCatalog().createConfiguration(wf);
		List<String> fastq = new ArrayList<>();
		// Each FASTQ holds one read, and the names follow sample_R1 and sample_R2, which the
		// trimming check in assertRuns relies on.
		for (String name : List.of("s1_R1.fastq", "s1_R2.fastq", "s2_R1.fastq", "s2_R2.fastq"))
			fastq.add(file(name, "@r1\nACGT\n+\nIIII\n"));
		config.setValue(ProliveExperimentConfiguration.INPUT_FILES, String.join(",", fastq));
		// The reference is left out when withReference is false, which lets a test check the
		// starter's refusal.
		if (withReference)
			config.setValue(ProlivePipelineStarter.INPUT_REF_FASTA, file("ref.fasta", ">chr1\nACGTACGT\n"));
		for (String kv : jobValues)
			wf.getJob(kv.substring(0, kv.indexOf('.'))).setValue(kv.substring(kv.indexOf('.') + 1, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		// TemporaryFolder.newFolder fails when out already exists, so run can be called only once
		// per test.
		return CatalogTest.manager.runPipeline(wf, config, tmp.newFolder("out"));
	}

	private String file(String name, String text) throws Exception {
		// Writes the text into the temporary root and returns the path, which the tests then look
		// for in scripts and logs.
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	/**
	 * The pipeline runs the starter then jobIds in order, each job calling perSVade with the outputs of the jobs
	 * before it (of its own sample), every job with the reference, the trimming on each sample's pair; the last job's
	 * outputs are set.
	 */
	private void assertRuns(String pipeline, List<String> jobValues, String... jobIds) throws Exception {
		PipelineRun run = run(pipeline, true, jobValues.toArray(new String[0]));
		assertTrue(run.message, run.ok());
		// Jobs run once per sample, so an id appears several times in runs; the insertion-ordered
		// set keeps each id once, in the order it first ran.
		LinkedHashSet<String> order = new LinkedHashSet<>();
		for (JobRun jobRun : run.runs) {
			// The job id is the script's file name without .sh.
			String jobId = jobRun.script.getName().replace(".sh", ""), script = Files.readString(jobRun.script.toPath());
			order.add(jobId);
			// If a script sets jobId_INPUT_REF at all, it must set it to the quoted ref.fasta path
			// followed by a newline.
			assertTrue(script, !script.contains(jobId + "_INPUT_REF=") || script.contains(jobId + "_INPUT_REF='" + tmp.getRoot() + "/ref.fasta'\n"));
			// Scripts sit in a per-sample folder such as sample2, so sample becomes s2, matching
			// the FASTQ names.
			String sample = jobRun.script.getParentFile().getName().replace("sample", "s");
			String log = Files.readString(jobRun.log.toPath()), sampleDir = "/" + jobRun.script.getParentFile().getName() + "/";
			// Only the first job, the starter, is exempt from logging a perSVade call under its
			// own id.
			assertTrue(log, order.size() == 1 || log.contains("stand-in perSVade: " + jobId + " "));
			// For each link into the job that has no columns, some value of the link's source must
			// appear space-delimited in the log. A value under a /sample folder must lie in this
			// job's own sample folder, so no sample takes another sample's outputs.
			for (Link link : wf.linksInto(wf.getJob(jobId)))
				assertTrue(link.inputKey + ": " + log, link.columns != null || link.source.getValues().stream()
						.anyMatch(v -> log.contains(" " + v + " ") && (!v.contains("/sample") || v.contains(sampleDir))));
			// Trimming must get each sample's own pair, with R1 as _INPUT_FASTQ1 and R2 as
			// _INPUT_FASTQ2, both quoted.
			if (jobId.equals("trim_reads_and_QC"))
				assertTrue(script, script.contains("_INPUT_FASTQ1='" + tmp.getRoot() + "/" + sample + "_R1.fastq'\n")
						&& script.contains("_INPUT_FASTQ2='" + tmp.getRoot() + "/" + sample + "_R2.fastq'\n"));
		}
		List<String> expected = new ArrayList<>(List.of(ProlivePipelineStarter.JOB_ID));
		expected.addAll(List.of(jobIds));
		// The order must be the starter followed exactly by jobIds.
		assertEquals(expected, new ArrayList<>(order));
		// Each output key recorded for the last run must have a non-empty value list on the same
		// variable of the last listed job in the template.
		for (String output : run.runs.get(run.runs.size() - 1).outputs.keySet())
			assertFalse(output, wf.getJob(jobIds[jobIds.length - 1]).getVariable(output).getValues().isEmpty());
	}

	/** The perSVade call of a job of the pipeline run in out, for sample 2. */
	private String call(String jobId) throws Exception {
		// Reads the job's log for sample2 and returns the text from the perSVade call onward; the
		// log must contain that call, or substring throws.
		String log = Files.readString(new File(tmp.getRoot(), "out/" + jobId + "/sample2/" + jobId + ".log").toPath());
		return log.substring(log.indexOf("stand-in perSVade: "));
	}

	/** Integration takes the call folders of its own sample, the annotation of small variants the merged VCF. */
	@Test
	public void fullVariantAnalysis() throws Exception {
		// Both annotation jobs are given a header-only GFF file as per-job values.
		String gff = file("genes.gff", "##gff-version 3\n");
		assertRuns("perSVade - Full Variant Analysis", List.of("annotate_SVs.INPUT_GFF=" + gff, "annotate_small_vars.INPUT_GFF=" + gff),
				"trim_reads_and_QC", "align_reads", "call_SVs", "call_CNVs", "call_small_variants", "integrate_SV_CNV_calls", "annotate_SVs", "annotate_small_vars");
		String out = tmp.getRoot() + "/out/", integrate = call("integrate_SV_CNV_calls");
		// Integration must get sample2's call_SVs and call_CNVs output folders, laid out as
		// out/job/sample2/job/.
		assertTrue(integrate, integrate.contains(" --outdir_callSVs " + out + "call_SVs/sample2/call_SVs/ ")
				&& integrate.contains(" --outdir_callCNVs " + out + "call_CNVs/sample2/call_CNVs/ "));
		assertTrue(call("annotate_small_vars").contains(" --merged_vcf " + out + "call_small_variants/sample2/call_small_variants/merged_vcfs_allVars_ploidy2.vcf "));
	}

	@Test
	public void svCalling() throws Exception {
		assertRuns("perSVade - SV Calling", List.of(), "trim_reads_and_QC", "align_reads", "call_SVs");
		// SV Calling must pass no_mitochondria as -mchr.
		assertTrue(call("call_SVs").contains(" -mchr no_mitochondria "));
	}

	@Test
	public void svAndCnvCalling() throws Exception {
		assertRuns("perSVade - SV and CNV Calling", List.of(), "trim_reads_and_QC", "align_reads", "call_SVs", "call_CNVs", "integrate_SV_CNV_calls");
	}

	@Test
	public void cnvCalling() throws Exception {
		assertRuns("perSVade - CNV Calling", List.of(), "trim_reads_and_QC", "align_reads", "call_CNVs");
	}

	@Test
	public void smallVariantCalling() throws Exception {
		assertRuns("perSVade - Small Variant Calling", List.of(), "trim_reads_and_QC", "align_reads", "call_small_variants");
	}

	@Test
	public void refGenomePreparation() throws Exception {
		assertRuns("perSVade - Reference Genome Preparation", List.of(), "infer_repeats", "find_homologous_regions", "find_knownSVs_regions");
		// Reference preparation writes a tab-separated reads table with the header sampleID,
		// short_reads1, short_reads2, then one row per sample pairing its R1 and R2 paths, s1
		// before s2.
		assertEquals("sampleID\tshort_reads1\tshort_reads2\ns1\t" + tmp.getRoot() + "/s1_R1.fastq\t" + tmp.getRoot() + "/s1_R2.fastq\ns2\t"
				+ tmp.getRoot() + "/s2_R1.fastq\t" + tmp.getRoot() + "/s2_R2.fastq\n",
				Files.readString(new File(tmp.getRoot(), "out/find_knownSVs_regions/INPUT_SHORT_READS_TABLE.tab").toPath()));
	}

	@Test
	public void multiSampleIntegration() throws Exception {
		assertRuns("perSVade - Multi-sample Integration", List.of(), "trim_reads_and_QC", "align_reads", "get_stats_optimization", "integrate_several_samples");
	}

	@Test
	public void pipelineWithoutReferenceIsRefused() throws Exception {
		PipelineRun run = run("perSVade - SV Calling", false);
		// With no INPUT_REF_FASTA the starter refuses before any job runs, so runs stays empty.
		assertEquals(ProlivePipelineStarter.JOB_ID + " refused: no reference genome (INPUT_REF_FASTA) given", run.message);
		assertTrue(run.runs.isEmpty());
	}
}
