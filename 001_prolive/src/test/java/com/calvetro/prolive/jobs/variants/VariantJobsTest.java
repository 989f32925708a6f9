/*
 * Runs calling, annotation, filtering and BAM post-processing jobs through JobTestData on samples
 * built once per class. Those samples are a single-contig 3000-base reference, a normal BAM read
 * from the reference itself and a tumor BAM read from its SNP copy. Most tests only pass a job and
 * command fragments to data.run, and some also check output paths or contents. The recalibration
 * test runs two jobs in order, with the second reading the first's output through a variable
 * mapping. The last test calls the manager directly to see a job refused before it runs.
 */
package com.calvetro.prolive.jobs.variants;

import com.calvetro.prolive.jobs.JobTestData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.prolive.jobs.annotation.AnnotationANNOVARJob;
import com.calvetro.prolive.jobs.calling.CallingContraJob;
import com.calvetro.prolive.jobs.calling.CallingVarScanJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKGermlineCNVCallerJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanCNVJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKApplyVQSRJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantRecalibratorJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardBuildBamIndexJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardMergeSamFilesJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PostProcessingPicardJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsMpileupJob;
import com.calvetro.prolive.jobs.vqshaplotyper.CheckMetadataJob;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/** The annotation, calling, filtering and BAM post-processing jobs of variant analysis on a small reference, a normal and a tumor BAM (the tumor has 5 SNPs). */
public class VariantJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static JobTestData data;
	static String ref, normal, tumor, vcf;

	@BeforeClass
	public static void samples() throws Exception {
		data = new JobTestData(tmp.getRoot());
		String seq = data.randomSeq(3000, JobTestData.DNA);
		String mutated = JobTestData.withSnps(seq);
		ref = data.fasta("ref.fa", "chr1 " + seq);
		// The reference FASTA doubles as the read source, so normal matches the reference
		// everywhere.
		normal = data.bam("normal", ref, ref, 3000);
		tumor = data.bam("tumor", ref, data.fasta("tumor.fa", "chr1 " + mutated), 3000);
		// Record at position 501 (index 500), with REF and ALT read from the two sequences.
		vcf = data.write("calls.vcf", "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1\t501\t.\t"
				+ seq.charAt(500) + "\t" + mutated.charAt(500) + "\t50\tPASS\t.\n");
	}

	@Test
	public void varScanCallsSnpsAndIndelsFromTheMpileup() throws Exception {
		JobRun run = data.run(data.job(CallingVarScanJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor), "varscan",
				"samtools.1.8  mpileup  -f ${callingVarScan_INPUT_REF_FASTA}", "VarScan2  mpileup2snp ", "VarScan2  mpileup2indel ");
		// The SNP output must report position 501 on chr1.
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_SNP_VCF").get(0))).contains("chr1\t501\t"));
	}

	@Test
	public void varScanCopynumberComparesTumorWithNormal() throws Exception {
		JobRun run = data.run(data.job(VarScanCNVJob.class, "INPUT_REF_FASTA=" + ref, "NORMAL_BAM=" + normal, "TUMOR_BAM=" + tumor),
				"copynumber", "VarScan2  copynumber  ${tmpFolder}/${outputPrefix}.pileup");
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_COPYNUMBER").get(0))).contains("chr1\t"));
	}

	@Test
	public void mpileupPilesUpTheBamsOfOneGroupTogether() throws Exception {
		// Both BAMs share the group "pair", so exactly one mpileup named after the group is
		// expected.
		JobRun run = data.run(data.job(SAMToolsMpileupJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + normal + "," + tumor,
				"INPUT_SAMPLES_GROUP=pair,pair"), "mpileup", "samtools.1.8  mpileup  -f ");
		assertEquals(List.of(tmp.getRoot() + "/mpileup/pair.mpileup"), run.outputs.get("OUTPUT_MPILEUP_FILES"));
	}

	@Test
	public void picardBuildsTheBamIndex() throws Exception {
		data.run(data.job(PicardBuildBamIndexJob.class, "INPUT_BAM_FILES=" + normal), "bai", "picard BuildBamIndex ");
	}

	@Test
	public void picardMergesTheBams() throws Exception {
		data.run(data.job(PicardMergeSamFilesJob.class, "INPUT_BAM_FILES=" + normal + "," + tumor), "merge",
				"picard MergeSamFiles ", "/#/I=}");
	}

	@Test
	public void picardSortsThenMarksDuplicates() throws Exception {
		data.run(data.job(PostProcessingPicardJob.class, "INPUT_BAM_FILES=" + tumor), "postpicard", "picard SortSam ", "picard MarkDuplicates ");
	}

	@Test
	public void annovarAnnotatesEachVcf() throws Exception {
		data.run(data.job(AnnotationANNOVARJob.class, "INPUT_VARIANTS_VCF=" + vcf, "INPUT_DB_FOLDER=" + tmp.getRoot()), "annovar",
				"table_annovar.pl ${_inputFile} ${annotationANNOVAR_INPUT_DB_FOLDER}", " -vcfinput -out ");
	}

	@Test
	public void contraComparesEachTestBamWithTheControl() throws Exception {
		String bed = data.write("targets.bed", "chr1\t100\t600\nchr1\t1000\t2000\n");
		data.run(data.job(CallingContraJob.class, "INPUT_BAM_FILES=" + tumor, "INPUT_CONTROL_BAM=" + normal, "INPUT_TARGET_BED=" + bed,
				"INPUT_REF_FASTA=" + ref), "contra", "contra.py --control ${callingContra_INPUT_CONTROL_BAM} --target ");
	}

	@Test
	public void variantRecalibratorModelIsAppliedByApplyVQSR() throws Exception {
		// A larger separate reference is built only for this test.
		String seq = data.randomSeq(20000, JobTestData.DNA);
		String big = data.fasta("big.fa", "chr1 " + seq);
		// Entry 0 is used as the variants VCF and entry 1 as the resource file.
		String[] snps = data.annotatedSnps("snps", seq);
		ISWFJob recalibrator = data.job(GATKVariantRecalibratorJob.class, "INPUT_REF_FASTA=" + big,
				"INPUT_VARIANTS_VCF=" + snps[0], "RESOURCE_FILES=" + snps[1], "--max-gaussians=1");
		data.run(recalibrator, "recal", "VariantRecalibrator ", "${resourceCMDStr} -O ");

		ISWFJob apply = data.job(GATKApplyVQSRJob.class, "INPUT_REF_FASTA=" + big, "INPUT_VARIANTS_VCF=" + snps[0]);
		apply.getVariable("INPUT_recalibration_report").setMapping(recalibrator.getVariable("OUTPUT_RECAL_TABLE"));
		JobRun run = data.run(apply, "vqsr", "ApplyVQSR ", "--recal-file ");
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_VARIANTS_VCF").get(0))).contains("VQSLOD="));
	}

	@Test
	public void germlineCnvCallerRunsTheCohortOnAllCountFiles() throws Exception {
		// GATK's gCNV tools run to the stand-in gatk-gcnv: their Python package gcnvkernel is served by no registry here
		String counts = data.write("a.counts.tsv", "") + "," + data.write("b.counts.tsv", "");
		JobRun run = data.run(data.job(GATKGermlineCNVCallerJob.class, "INPUT_FILES=" + counts, "INTERVALS=targets.interval_list",
				"CONTIG_PLOIDY_CALLS=ploidy-calls"), "gcnv", "GermlineCNVCaller  --tmp-dir $tmpFolder  --run-mode COHORT",
				"--input }  --output ${outputFolder}", "PostprocessGermlineCNVCalls ");
		assertEquals(2, run.outputs.get("OUTPUT_VARIANTS_VCF").size());
	}

	@Test
	public void checkMetadataPassesItsInputsOn() throws Exception {
		String[] inputs = { tmp.newFolder("run").getPath(), data.write("samples.csv", "s\n"), data.write("amplicons.fna", ">a\nACGT\n"),
				data.write("primers.csv", "p\n") };
		JobRun run = data.run(data.job(CheckMetadataJob.class, "INPUT_FASTQs_FOlDER_NAME=" + inputs[0], "INPUT_SAMPLES_NAME=" + inputs[1],
				"INPUT_PRIMERS_NAME=" + inputs[2], "INPUT_AMPLICONREFSEQS_NAME=" + inputs[3]), "metadata", "00_CheckMetadata-RAVs-v1.17.R  -r ");
		// The output must be exactly the path given as INPUT_PRIMERS_NAME.
		assertEquals(List.of(inputs[2]), run.outputs.get("OUTPUT_PRIMERS_NAME"));
	}

	@Test
	public void aRequiredInputLeftEmptyIsRefused() throws Exception {
		// INPUT_CONTROL_BAM is left unset and the manager is called directly, skipping data.run.
		JobRun run = data.manager.run(data.job(CallingContraJob.class, "INPUT_BAM_FILES=" + tumor, "INPUT_TARGET_BED=x.bed",
				"INPUT_REF_FASTA=" + ref), new File(tmp.getRoot(), "refused"));
		// The refusal message must name the unset input.
		assertTrue(run.refusal, run.refusal.contains("INPUT_CONTROL_BAM"));
		// A refused job must not even create its run folder.
		assertTrue(!new File(tmp.getRoot(), "refused").exists());
	}
}
