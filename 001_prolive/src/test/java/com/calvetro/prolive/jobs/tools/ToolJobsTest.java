/*
 * Runs the Picard, samtools, VarScan, bedtools coverage, VEP, UMIc, training-set and R-pipeline
 * jobs through JobTestData on shared samples. samples() builds them once per class in a
 * class-level temporary folder, so all tests read the same reference, BAMs, FASTQ folder and VCF
 * and must not change them. Each test creates a job with "KEY=value" settings, passes it to
 * data.run with a run folder name and command fragments, then checks the outputs it names. It
 * reads output files through the paths recorded in the run. Some tests also inspect the log or run
 * samtools through data.bash.
 */
package com.calvetro.prolive.jobs.tools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.prolive.jobs.JobTestData;
import com.calvetro.prolive.jobs.annotation.AnnotationVEPJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanSomaticJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanTrioJob;
import com.calvetro.prolive.jobs.calling.varscan2.Varscan2GermlineVariantsJob;
import com.calvetro.prolive.jobs.postprocessing.picard.CoverageAnalysisJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardCreateSequenceDictionaryJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsMergeJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsSortJob;
import com.calvetro.prolive.jobs.postprocessing.umic.UMIcJob;
import com.calvetro.prolive.jobs.trainingset.PostProcessingGenerateTrainingSetJob;
import com.calvetro.prolive.jobs.vqshaplotyper.MISeqRAVQAPiplineJob;
import com.calvetro.prolive.jobs.vqshaplotyper.VQSHaplotyperJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/**
 * The Picard, samtools, VarScan, coverage, VEP, UMIc, training set and VQS jobs on a two-contig reference whose second
 * contig no read covers, a normal, a mother and a tumor (child) BAM (the tumor has 5 SNPs and a 3-base deletion), and a folder
 * of FASTQ files.
 */
public class ToolJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static JobTestData data;
	static String ref, normal, mother, tumor, byName, fastqs, vcf, snp;

	@BeforeClass
	public static void samples() throws Exception {
		data = new JobTestData(tmp.getRoot());
		// The tumor sequence starts from the SNP version of seq; cutting indices 1750 to 1752 then
		// gives the 3-base deletion, leaving 2997 bases.
		String seq = data.randomSeq(3000, JobTestData.DNA);
		String snps = JobTestData.withSnps(seq), mutated = snps.substring(0, 1750) + snps.substring(1753);
		// chr2 exists only in the reference; reads for normal and mother come from chr1.fa alone,
		// so no read lands on chr2.
		ref = data.fasta("ref.fa", "chr1 " + seq, "chr2 " + data.randomSeq(600, JobTestData.DNA));
		String chr1 = data.fasta("chr1.fa", "chr1 " + seq);
		// The 2000 here reappears as the read count of normal_1.fq checked in the QA report.
		normal = data.bam("normal", ref, chr1, 2000);
		mother = data.bam("mother", ref, chr1, 2000);
		tumor = data.bam("tumor", ref, data.fasta("tumor.fa", "chr1 " + mutated), 2000);
		byName = tmp.getRoot() + "/byname.bam";
		fastqs = tmp.newFolder("fastq").getPath();
		// Relative names resolve in the test folder root; the name-sorted copy feeds the sort and
		// duplicate-marking tests, and the normal read pair fills the FASTQ folder.
		data.bash("samtools sort -n -o byname.bam normal.bam && cp normal_1.fq normal_2.fq fastq/");
		// VCF prefix up to and including ALT for 1-based position 501 (index 500); callers are
		// expected to report it, so index 500 must be one of the bases withSnps changes.
		snp = "chr1\t501\t.\t" + seq.charAt(500) + "\t" + mutated.charAt(500) + "\t";
		// A one-record VCF used as VEP input and as the samples and primers files of the R
		// pipelines.
		vcf = data.write("calls.vcf", "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n" + snp + "50\tPASS\t.\n");
	}

	static String text(JobRun run, String output) throws Exception {
		// Reads the first path of the named output; a missing output makes get return null and the
		// test fail with an exception.
		return Files.readString(Path.of(run.outputs.get(output).get(0)));
	}

	/** Whether a record of the VCF text is an indel (REF and ALT of other lengths). */
	static boolean hasIndel(String vcf) {
		// Header lines are skipped and each record split on tabs; REF is field 3 and ALT field 4,
		// so REF "ACG" with ALT "A" counts as an indel.
		return vcf.lines().filter(line -> !line.startsWith("#")).map(line -> line.split("\t")).anyMatch(f -> f[3].length() != f[4].length());
	}

	@Test
	public void addOrReplaceReadGroupsWritesTheSampleNameIntoASortedIndexedBam() throws Exception {
		JobRun run = data.run(data.job(PicardAddReplaceReadGroupsJob.class, "INPUT_BAM_FILES=" + normal, "INPUT_RG_SM=patient1",
				"INPUT_RG_PU=unit1"), "rg", "picard AddOrReplaceReadGroups ", " PU=${");
		String bam = run.outputs.get("OUTPUT_BAM_FILES").get(0);
		// The index is looked up by replacing ".bam" with ".bai", e.g. rg/x.bam gives rg/x.bai,
		// and must be non-empty.
		data.bash("samtools view -H " + bam + " | grep -q 'SM:patient1' && [ -s " + bam.replace(".bam", ".bai") + " ]");
	}

	@Test
	public void markDuplicatesSortsAnUnsortedBamFirstAndWritesItsMetrics() throws Exception {
		// The input is name-sorted, so a samtools sort step is expected ahead of MarkDuplicates.
		JobRun run = data.run(data.job(PicardMarkDuplicatesJob.class, "INPUT_BAM_FILES=" + byName), "md", "samtools sort -o ",
				"picard MarkDuplicates ");
		assertTrue(text(run, "OUTPUT_METRICS_FILES").contains("PERCENT_DUPLICATION"));
		data.bash("samtools view -H " + run.outputs.get("OUTPUT_BAM_FILES").get(0) + " | grep -q 'SO:coordinate'");
	}

	@Test
	public void createSequenceDictionaryWritesTheDictBesideTheReference() throws Exception {
		// A separate 100-base FASTA keeps the .dict away from the shared reference; LN:100 in the
		// check matches that length.
		String copy = data.fasta("dict.fa", "chr1 " + data.randomSeq(100, JobTestData.DNA));
		JobRun run = data.run(data.job(PicardCreateSequenceDictionaryJob.class, "INPUT_REF_FASTA=" + copy), "dict",
				"picard CreateSequenceDictionary ");
		assertTrue(text(run, "OUTPUT_REF_DICT").contains("@SQ\tSN:chr1\tLN:100"));
	}

	@Test
	public void samtoolsIndexesALinkToEachBam() throws Exception {
		JobRun run = data.run(data.job(SAMToolsIndexJob.class, "INPUT_FILES=" + normal), "index", "samtools index ");
		assertTrue(new File(run.outputs.get("OUTPUT_BAM_FILES").get(0) + ".bai").length() > 0);
	}

	@Test
	public void samtoolsSortsByCoordinate() throws Exception {
		JobRun run = data.run(data.job(SAMToolsSortJob.class, "INPUT_FILES=" + byName, "-l=6"), "sort", "samtools sort ");
		data.bash("samtools view -H " + run.outputs.get("OUTPUT_BAM_FILES").get(0) + " | grep -q 'SO:coordinate'");
	}

	@Test
	public void samtoolsMergesTheBamsIntoOneOfTheSampleName() throws Exception {
		JobRun run = data.run(data.job(SAMToolsMergeJob.class, "INPUT_FILES=" + normal + "," + tumor, "INPUT_SAMPLE_NAME=pair"),
				"merge", "samtools merge ");
		// Bash arithmetic compares the merged read count with the sum of the two inputs' counts.
		data.bash("[ $(samtools view -c " + run.outputs.get("OUTPUT_BAM_FILE").get(0) + ") -eq $(( $(samtools view -c normal.bam) + $(samtools view -c tumor.bam) )) ]");
	}

	@Test
	public void varScanGermlineCallsTheSnpsAndTheIndelOfTheTumor() throws Exception {
		// Without subPrgram the germline job runs mpileup2cns.
		JobRun run = data.run(data.job(Varscan2GermlineVariantsJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor), "germline",
				"samtools.1.8  mpileup ", "VarScan2  mpileup2cns ");
		assertTrue(text(run, "OUTPUT_VARIANTS_VCF").contains(snp) && hasIndel(text(run, "OUTPUT_VARIANTS_VCF")));
		// 'Report only variant positions' left unchecked: the reference positions are reported too
		assertTrue(text(run, "OUTPUT_VARIANTS_VCF").contains("\t.\t.\tPASS\t"));
	}

	@Test
	public void varScanGermlineCallingSnpsWritesNoIndel() throws Exception {
		JobRun run = data.run(data.job(Varscan2GermlineVariantsJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor,
				"subPrgram=SNPs"), "germlineSnps", "VarScan2  mpileup2snp ");
		// subPrgram=SNPs switches to mpileup2snp, so the 3-base deletion must not appear.
		assertTrue(text(run, "OUTPUT_VARIANTS_VCF").contains(snp) && !hasIndel(text(run, "OUTPUT_VARIANTS_VCF")));
	}

	@Test
	public void varScanSomaticFindsTheTumorSnpsAbsentFromTheNormal() throws Exception {
		JobRun run = data.run(data.job(VarScanSomaticJob.class, "INPUT_REF_FASTA=" + ref, "NORMAL_BAM=" + normal, "TUMOR_BAM=" + tumor),
				"somatic", "VarScan2  somatic ");
		// Expects a record carrying SS=2 among the somatic SNPs.
		assertTrue(text(run, "OUTPUT_SNP_VCF").contains("SS=2"));
	}

	@Test
	public void varScanTrioFindsTheChildsDeNovoSnps() throws Exception {
		// Normal stands in as father and mother is built from the same chr1, so the SNP at
		// position 501 is only in the child.
		JobRun run = data.run(data.job(VarScanTrioJob.class, "INPUT_REF_FASTA=" + ref, "FATHER_BAM=" + normal, "MOTHER_BAM=" + mother,
				"CHILD_BAM=" + tumor), "trio", "VarScan2  trio ");
		assertTrue(text(run, "OUTPUT_SNP_VCF").contains(snp));
	}

	@Test
	public void coverageListsTheTargetThatNoReadCovers() throws Exception {
		// Both BED rows are inside their contigs; only the chr1 row can be covered.
		String bed = data.write("targets.bed", "chr1\t100\t600\nchr2\t100\t300\n");
		JobRun run = data.run(data.job(CoverageAnalysisJob.class, "INPUT_BAM_FILES=" + normal, "INPUT_BED_FILE=" + bed), "coverage",
				"bedtools  coverage -hist ", "plot_coverage.R");
		// The histogram file must open with bedtools' genome-wide "all" summary lines.
		assertTrue(text(run, "OUTPUT_HIST_FILES").startsWith("all\t"));
		// The uncovered-targets file must list the chr2 row first.
		assertTrue(text(run, "OUTPUT_UNSEQ_TARGETS_FILES").startsWith("chr2\t100\t300"));
	}

	@Test
	public void vepAnnotatesEachVcfWithTheSpeciesAssembly() throws Exception {
		JobRun run = data.run(data.job(AnnotationVEPJob.class, "INPUT_SPECIES=mus_musculus", "INPUT_VARIANTS_VCF=" + vcf), "vep",
				"db_download_vep $assemblyOption --species  ${", " --tab  --cache ");
		// For mus_musculus the log must show the GRCm39 assembly right before --tab.
		assertTrue(Files.readString(run.log.toPath()).contains("--assembly GRCm39 --tab"));
	}

	@Test
	public void vepKeepsTheGRCh37ChosenForHumans() throws Exception {
		// No command fragments are passed here; the checks below read the script and the log
		// themselves.
		JobRun run = data.run(data.job(AnnotationVEPJob.class, "INPUT_SPECIES=homo_sapiens", "INPUT_VERSION=true", "INPUT_VARIANTS_VCF=" + vcf), "vep37");
		String script = Files.readString(run.script.toPath()), log = Files.readString(run.log.toPath());
		// With INPUT_VERSION=true for homo_sapiens, GRCh37 and port 3337 must be used and GRCh38
		// may appear nowhere.
		assertTrue(log, log.contains("--assembly GRCh37 --port 3337 --tab") && !script.contains("GRCh38") && !log.contains("GRCh38"));
	}

	@Test
	public void umicCorrectsTheReadsOfTheFolder() throws Exception {
		// UMI_LOC holds spaces and "&", which must reach the R script unsplit.
		JobRun run = data.run(data.job(UMIcJob.class, "INPUT_FOLDER=" + fastqs, "UMI_LOC=R1 & R2", "UMI_LEN=12", "SEQ_LEN=70", "COUNT_CUTOFF=1",
				"UMI_DIST=1", "SEQ_DIST=2"), "umic", "UMIc.R ${UMIcJob_INPUT_FOLDER} ${outputFolder} ");
		// Shows the run folder resolving to <tmp>/umic and the argument order of the expanded
		// command.
		assertTrue(Files.readString(run.log.toPath()).contains(fastqs + " " + tmp.getRoot() + "/umic T R1 & R2 12 70 1 1 2"));
	}

	@Test
	public void trainingSetCallsTheVariantsOfTheMergedSample() throws Exception {
		JobRun run = data.run(data.job(PostProcessingGenerateTrainingSetJob.class, "INPUT_SAMPLE_NAME=train", "INPUT_REF_FASTA=" + ref,
				"INPUT_BAM_FILES=" + normal + "," + tumor, "PL=illumina", "PU=unit1"), "training", "picard MergeSamFiles ",
				"picard MarkDuplicates ", "samtools mpileup ", "VarScan2  mpileup2cns ");
		assertTrue(text(run, "OUTPUT_VCF_FILE").contains(snp));
	}

	@Test
	public void miSeqQualityAnalysisReadsTheRunFolder() throws Exception {
		data.run(data.job(MISeqRAVQAPiplineJob.class, "INPUT_FASTQs_FOlDER_NAME=" + fastqs, "INPUT_AMPLES_NAME=" + vcf,
				"INPUT_PRIMERS_NAME=" + vcf, "INPUT_AMPLICONREFSEQS_NAME=" + ref), "qa", "01_MiSeq_RAV_QA_Pipeline-v2.2.R  -r ");
		// The report counts the 2000 reads of normal_1.fq made in samples().
		assertTrue(Files.readString(Path.of(tmp.getRoot().getPath(), "qa/QA_report.txt")).contains("normal_1.fq\t2000"));
	}

	@Test
	public void vqsHaplotyperReadsTheSamples() throws Exception {
		// The one-record VCF is passed as both samples and primers file.
		data.run(data.job(VQSHaplotyperJob.class, "INPUT_FLASH_FLIT_FOlDER_NAME=" + fastqs, "INPUT_AMPLES_NAME=" + vcf,
				"INPUT_PRIMERS_NAME=" + vcf, "INPUT_AMPLICONREFSEQS_NAME=" + ref), "vqs", "02_VQS-haplotyper-v1.06.R  -qa_out ");
		assertTrue(Files.readString(Path.of(tmp.getRoot().getPath(), "vqs/haplotypes.txt")).contains(snp));
	}
}
