/*
 * Runs GATK jobs end to end through JobTestData's manager, on data that samples builds once per
 * class in a temporary folder. The reference has chr1 of 4000 bases and chr2 of 1500. The tumor
 * reads come from a chr1 with SNPs at 0-based 600, 1200, 1800 and 2400 (VCF positions 601 to 2401)
 * and bases 3300 to 3302 removed, while the normal reads come from the reference itself. Chained
 * tests call setMapping on the later job's input with the earlier job's output variable before
 * running it. Each run checks that the script has the given commands and that every output exists
 * and is not empty, and the test then looks for expected text in the outputs.
 */
package com.calvetro.prolive.jobs.gatk;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.prolive.jobs.JobTestData;
import com.calvetro.prolive.jobs.calling.gatk.GATKCombineGVCFsJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKGenotypeGVCFJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.prolive.jobs.calling.gatk.GATKUnifedGenotyperJob;
import com.calvetro.prolive.jobs.calling.gatk.GermlineVariantsHaplotypeCallerJob;
import com.calvetro.prolive.jobs.filtering.gatk.CrossSampleContaminationJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKCreateSomaticPanelOfNormalsJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKFilterMutectCallsJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantQualityScoreRecalibrationJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.BaseScoreQualityRecalibrationJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.GATKApplyBQSRJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.GATKBaseRecalibratorJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.IndelLocalRealignmentJob;
import com.calvetro.prolive.jobs.postprocessing.gatk.LeftAlignIndelJob;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/**
 * The GATK jobs through the manager on a two-contig reference, a normal BAM and a tumor BAM whose reads carry 4 SNPs and a
 * 3 bp deletion on chr1, and a VCF of known sites (AF=0.1, the SNPs among them).
 */
public class GATKJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static JobTestData data;
	static String ref, normal, tumor, sites;

	@BeforeClass
	public static void samples() throws Exception {
		data = new JobTestData(tmp.getRoot());
		// data's Random is seeded with 8, and chr1 is drawn before chr2, so the sequences and the
		// SNP alleles derived from them are the same in every run.
		String chr1 = data.randomSeq(4000, JobTestData.DNA), chr2 = data.randomSeq(1500, JobTestData.DNA);
		StringBuilder mutated = new StringBuilder(chr1);
		// The loop stops below 3000, giving 600, 1200, 1800 and 2400. alt turns A into C and any
		// other base into A, so each of these bases really changes.
		for (int pos = 600; pos < 3000; pos += 600)
			mutated.setCharAt(pos, alt(chr1.charAt(pos)));
		// Only bases past the SNPs are removed, so the SNP offsets still match chr1 and the
		// reference.
		mutated.delete(3300, 3303);
		ref = data.fasta("ref.fa", "chr1 " + chr1, "chr2 " + chr2);
		// Each BAM holds 2000 simulated pairs; the normal is simulated from the reference, so its
		// reads carry none of the tumor's changes.
		normal = data.bam("normal", ref, ref, 2000);
		tumor = data.bam("tumor", ref, data.fasta("tumor.fa", "chr1 " + mutated, "chr2 " + chr2), 2000);
		// Both BAMs are rewritten (read group platform and qualities) before any job reads them.
		data.illumina(normal);
		data.illumina(tumor);
		StringBuilder vcf = new StringBuilder("##fileformat=VCFv4.2\n##INFO=<ID=AF,Number=A,Type=Float,Description=\"AF\">\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n");
		// Sites fall at 0-based 300, 600, …, 3900, which is 13 records at VCF positions 301 to
		// 3901. The four at 600 to 2400 carry the same alternate base as the tumor SNPs.
		for (int pos = 300; pos < 4000; pos += 300)
			vcf.append("chr1\t" + (pos + 1) + "\t.\t" + chr1.charAt(pos) + "\t" + alt(chr1.charAt(pos)) + "\t50\tPASS\tAF=0.1\n");
		sites = data.write("sites.vcf", vcf.toString());
	}

	static char alt(char base) {
		return base == 'A' ? 'C' : 'A';
	}

	/** data.run(...), then each output file is not empty. */
	static JobRun run(ISWFJob job, String out, String... commands) throws Exception {
		// data.run already checks that each output exists; the loop below also fails on any empty
		// output file.
		JobRun run = data.run(job, out, commands);
		for (List<String> files : run.outputs.values())
			for (String file : files)
				assertTrue(file + " is empty", new File(file).length() > 0);
		return run;
	}

	static String text(JobRun run, String key) throws Exception {
		// Only the first file of the key is read. A key with no outputs fails with an exception
		// rather than an assertion.
		return Files.readString(Path.of(run.outputs.get(key).get(0)));
	}

	static void contains(String text, String... parts) {
		for (String part : parts)
			assertTrue(part + " not in\n" + text, text.contains(part));
	}

	@Test
	public void haplotypeCallerGvcfsAreCombinedThenGenotyped() throws Exception {
		// Both BAMs go into one HaplotypeCaller job in GVCF mode, so its output must carry the
		// <NON_REF> allele.
		ISWFJob hc = data.job(GATKHaplotypeCallerJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + normal + "," + tumor,
				"EMIT_REF_CONFIDENCE=GVCF");
		contains(text(run(hc, "hc", "HaplotypeCaller ", "-ERC ${haplotypeCaller_EMIT_REF_CONFIDENCE}"), "OUTPUT_VARIANTS_VCF"),
				"<NON_REF>");
		ISWFJob combine = data.job(GATKCombineGVCFsJob.class, "INPUT_REF_FASTA=" + ref);
		combine.getVariable("INPUT_VARIANTS_VCF").setMapping(hc.getVariable("OUTPUT_VARIANTS_VCF"));
		JobRun combined = run(combine, "combine", "CombineGVCFs ");
		// The sample columns come from the SM tags that bam(...) wrote, normal then tumor.
		contains(text(combined, "OUTPUT_VARIANTS_VCF"), "\tnormal\ttumor");
		ISWFJob genotype = data.job(GATKGenotypeGVCFJob.class, "INPUT_REF_FASTA=" + ref);
		genotype.getVariable("INPUT_VARIANTS_VCF").setMapping(combine.getVariable("OUTPUT_VARIANTS_VCF"));
		String calls = text(run(genotype, "genotype", "GenotypeGVCFs "), "OUTPUT_VARIANTS_VCF");
		// 601 and 2401 are the first and last tumor SNPs.
		contains(calls, "chr1\t601\t", "chr1\t2401\t");
		// Any position from 3200 to 3399 with a four-base REF and a one-base ALT is accepted,
		// because the caller may place the deletion's anchor base a little away from 3300.
		assertTrue("the 3 bp deletion not in\n" + calls, Pattern.compile("\nchr1\t3[23]\\d\\d\t\\.\t[ACGT]{4}\t[ACGT]\t").matcher(calls).find());
	}

	@Test
	public void mutect2CallsTheTumorAgainstTheNormalAndItsCallsAreFilteredWithTheContamination() throws Exception {
		// The contamination job reads the known sites with their AF=0.1 and is limited to chr1 by
		// -L.
		ISWFJob contamination = data.job(CrossSampleContaminationJob.class, "TUMOR_BAM=" + tumor, "NORMAL_BAM=" + normal, "-V=" + sites,
				"-L=chr1");
		contains(text(run(contamination, "contamination", "GetPileupSummaries ", "CalculateContamination "), "contaminationTables"),
				"contamination");
		ISWFJob mutect = data.job(GATKMutec2Job.class, "INPUT_REF_FASTA=" + ref, "TUMOR_BAM=" + tumor, "NORMAL_BAM=" + normal);
		// The script must name the normal sample through ${sampleNormalName}, and the tumor-only
		// SNP at 601 must be called.
		contains(text(run(mutect, "mutect2", "Mutect2 ", "-normal ${sampleNormalName}"), "OUTPUT_VARIANTS_VCF"), "chr1\t601\t");
		ISWFJob filter = data.job(GATKFilterMutectCallsJob.class, "INPUT_REF_FASTA=" + ref);
		filter.getVariable("INPUT_VARIANTS_VCF").setMapping(mutect.getVariable("OUTPUT_VARIANTS_VCF"));
		// The filter takes two upstream outputs, the Mutect2 VCF and the contamination tables, and
		// 601 must survive filtering.
		filter.getVariable("CONTAMINATION_TABLE_FILE").setMapping(contamination.getVariable("contaminationTables"));
		contains(text(run(filter, "filter", "FilterMutectCalls ", "--contamination-table "), "OUTPUT_VARIANTS_VCF"), "chr1\t601\t");
	}

	@Test
	public void panelOfNormalsRunsMutect2OnEachNormalBam() throws Exception {
		// In BAM mode each BAM is treated as a normal, so the script must run Mutect2 before
		// CreateSomaticPanelOfNormals.
		JobRun run = run(data.job(GATKCreateSomaticPanelOfNormalsJob.class, "INPUT_REF_FASTA=" + ref, "createMode=BAM",
				"NORMAL_BAM=" + normal + "," + tumor), "pon", "Mutect2 ", "CreateSomaticPanelOfNormals ");
		contains(text(run, "PONsFile"), "#CHROM");
	}

	@Test
	public void variantFiltrationNamesTheFilteredSites() throws Exception {
		// Every site has AF=0.1, so the expression AF > 0.05 matches each record and its FILTER
		// becomes common.
		JobRun run = run(data.job(GATKVariantFiltrationJob.class, "INPUT_VARIANTS_VCF=" + sites, "--filter-expression=AF > 0.05",
				"--filter-name=common"), "vf", "VariantFiltration ");
		contains(text(run, "OUTPUT_VARIANTS_VCF"), "\tcommon\tAF=0.1");
	}

	@Test
	public void vqsrTrainsItsModelOnTheTruthResourceAndAppliesIt() throws Exception {
		// annotatedSnps needs at least 20 kb, since its last SNP sits at 100 + 399 × 49 = 19651.
		String seq = data.randomSeq(20000, JobTestData.DNA);
		String[] snps = data.annotatedSnps("snps", seq);
		// The only resource is the truth VCF, marked as training and truth but not as known, with
		// prior 15; the model trains on the QD, MQ and FS annotations.
		JobRun run = run(data.job(GATKVariantQualityScoreRecalibrationJob.class, "INPUT_REF_FASTA=" + data.fasta("big.fa", "chr1 " + seq),
				"INPUT_VARIANTS_VCF=" + snps[0], "ANNOTATIONS=QD,MQ,FS", "RESOURCE_FILES=" + snps[1], "RESOURCE_NAMES=truth",
				"RESOURCE_KNOWN=false", "RESOURCES_ISTRAINING=true", "RESOURCES_ISTRUTH=true", "RESOURCES_PRIOR=15"), "vqsr",
				"VariantRecalibrator ", "ApplyVQSR ");
		// VQSLOD appears only once ApplyVQSR has scored the records.
		contains(text(run, "OUTPUT_VARIANTS_VCF"), "VQSLOD=");
	}

	@Test
	public void baseRecalibratorTableIsAppliedByApplyBQSR() throws Exception {
		ISWFJob recal = data.job(GATKBaseRecalibratorJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + normal,
				"INPUT_KNOWN_SITES=" + sites);
		// #:GATKTable: is the header of a recalibration report.
		contains(text(run(recal, "br", "BaseRecalibrator "), "OUTPUT_recalibration_report"), "#:GATKTable:");
		ISWFJob apply = data.job(GATKApplyBQSRJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + normal);
		apply.getVariable("INPUT_recalibration_report").setMapping(recal.getVariable("OUTPUT_recalibration_report"));
		String applied = run(apply, "applybqsr", "ApplyBQSR ").outputs.get("OUTPUT_BAM_FILES").get(0);
		// the same reads with their Q20 written in Phred64 ('T'): fixed first, they are recalibrated alike
		data.bash("samtools view -h normal.bam | awk 'BEGIN { OFS = \"\\t\" } !/^@/ { gsub(/./, \"T\", $11) } 1' | samtools view -b -o phred64.bam -");
		// With APPLY_FIX_MISENCODEDBQREADS the script must run FixMisencodedBaseQualityReads
		// before ApplyBQSR on the Phred64 copy.
		ISWFJob fixed = data.job(GATKApplyBQSRJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tmp.getRoot() + "/phred64.bam",
				"APPLY_FIX_MISENCODEDBQREADS=true");
		fixed.getVariable("INPUT_recalibration_report").setMapping(recal.getVariable("OUTPUT_recalibration_report"));
		String fixedApplied = run(fixed, "fixbqsr", "FixMisencodedBaseQualityReads ", "ApplyBQSR ").outputs.get("OUTPUT_BAM_FILES").get(0);
		// Process substitution needs bash, which data.bash uses. Column 11 holds the base
		// qualities, and any difference makes cmp exit non-zero and fails the test.
		data.bash("cmp <(samtools view " + applied + " | cut -f 11) <(samtools view " + fixedApplied + " | cut -f 11)");
	}

	@Test
	public void bqsrIndexesTheKnownSitesThenRecalibratesAndApplies() throws Exception {
		// One job both builds the recalibration table from the known sites and applies it.
		run(data.job(BaseScoreQualityRecalibrationJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor,
				"INPUT_KNOWN_SITES=" + sites), "bqsr", "BaseRecalibrator ", "ApplyBQSR ");
	}

	@Test
	public void splitNCigarReadsWritesTheBam() throws Exception {
		run(data.job(GATKSplitNCigarReadsJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + normal), "split",
				"SplitNCigarReads ");
	}

	@Test
	public void leftAlignIndelsWritesTheBam() throws Exception {
		run(data.job(LeftAlignIndelJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor), "leftalign",
				"LeftAlignIndels ");
	}

	@Test
	public void indelRealignerRealignsAroundTheTargetIntervals() throws Exception {
		// The script must call both GATK steps in the -T form: first the target creation, then the
		// realignment.
		run(data.job(IndelLocalRealignmentJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor), "realign",
				"-T RealignerTargetCreator ", "-T IndelRealigner ");
	}

	@Test
	public void unifiedGenotyperWritesAGvcfPerBam() throws Exception {
		// The script must run HaplotypeCaller with -ERC GVCF, and the tumor SNP at 601 must appear
		// in the output.
		contains(text(run(data.job(GATKUnifedGenotyperJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + tumor), "ug",
				"HaplotypeCaller ", "-ERC GVCF"), "OUTPUT_VARIANTS_VCF"), "chr1\t601\t");
	}

	@Test
	public void germlineCallingJointlyGenotypesTheBams() throws Exception {
		// One job covers all three steps, so the joint output holds both sample columns and the
		// tumor SNP at 601.
		JobRun run = run(data.job(GermlineVariantsHaplotypeCallerJob.class, "INPUT_REF_FASTA=" + ref,
				"INPUT_BAM_FILES=" + normal + "," + tumor), "germline", "HaplotypeCaller ", "CombineGVCFs ", "GenotypeGVCFs ");
		contains(text(run, "OUTPUT_VARIANTS_VCF"), "\tnormal\ttumor", "chr1\t601\t");
	}
}
