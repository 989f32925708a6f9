/*
 * Runs jobs through the fake tools and reads the logged "|"-separated arguments to check how
 * option values become command arguments once bash expands them. It covers switch values, true and
 * false flags, lists repeated per item or kept together, and options confined to one sub-program's
 * command.
 */
package com.calvetro.prolive.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.calvetro.prolive.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.prolive.jobs.calling.varscan2.VarScanSomaticJob;
import com.calvetro.prolive.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.prolive.jobs.trainingset.PostProcessingGenerateTrainingSetJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/** getOptionParamatersStrAs$ as bash expands it: switches, Checked, SelectionList, list strategies, sub-programs. */
public class OptionRenderingTest extends PlatformFixture {

	@Test
	public void inputsAndOptionsReachTheCommand() throws Exception {
		String ref = file("ref.fa", ""), a = file("a.bam", ""), b = file("b.bam", "");
		JobRun run = run(job(GATKHaplotypeCallerJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + a + "," + b,
				"-ERC=GVCF", "-L=chr1,chr2", "--dont-use-soft-clipped-bases=true", "--annotate-with-num-discovered-alleles=false"));
		String log = log(run);
		assertEquals(log, 0, run.exitCode);
		assertTrue(log, log.contains("|-R|" + ref + "|-ERC|GVCF|"));
		// "-L=chr1,chr2" becomes one -L per item, a true flag a bare switch, and each BAM its own
		// command; b.bam's ends with -O out/b.g.vcf.
		assertTrue(log, log.contains("|--dont-use-soft-clipped-bases|-L|chr1|-L|chr2|-I|" + b + "|-O|" + out("b.g.vcf") + "\n"));
		// A false flag is left out entirely.
		assertFalse(log, log.contains("--annotate-with-num-discovered-alleles"));
		assertEquals(List.of(out("a.g.vcf"), out("b.g.vcf")), run.outputs.get("OUTPUT_VARIANTS_VCF"));
	}

	@Test
	public void subProgramOptionsGoOnlyToTheirCommand() throws Exception {
		String ref = file("ref.fa", ""), normal = file("s1_normal.bam", ""), tumor = file("s1_tumor.bam", "");
		JobRun run = run(job(VarScanSomaticJob.class, "INPUT_REF_FASTA=" + ref, "NORMAL_BAM=" + normal, "TUMOR_BAM=" + tumor));
		String log = log(run);
		// The mpileup step gets the reference with -f plus its fixed -B -q 1 -B options, then both
		// BAMs.
		assertTrue(log, log.contains("samtools.1.8|mpileup|-f|" + ref + "|-B|-q|1|-B|" + normal + "|" + tumor + "\n"));
		int java = log.indexOf("\njava|");
		String varscan = log.substring(java, log.indexOf('\n', java + 1));
		// The output prefix s1 comes from the BAM names' shared s1 prefix; the recorded output
		// adds .vcf.
		assertTrue(log, varscan.startsWith("\njava|-jar|" + tmp.getRoot() + "/tools/VarScan2|somatic|--output-snp|" + out("s1.snp") + "|"));
		// The reference option must stay in the mpileup command and not leak into VarScan's.
		assertFalse(log, varscan.contains("|-f|"));
		assertEquals(List.of(out("s1.snp.vcf")), run.outputs.get("OUTPUT_SNP_VCF"));
	}

	@Test
	public void quotedRepeatedItemsKeepTheirSpaces() throws Exception {
		String vcf = file("v.vcf", "");
		String log = log(run(job(GATKVariantFiltrationJob.class, "INPUT_VARIANTS_VCF=" + vcf,
				"--filter-expression=QD < 2.0,FS > 60.0", "--filter-name=lowQD,highFS")));
		// Each comma-separated item gets its own switch and keeps its inner spaces.
		assertTrue(log, log.contains("|--filter-expression|QD < 2.0|--filter-expression|FS > 60.0|--filter-name|lowQD|--filter-name|highFS|"));
	}

	@Test
	public void onceMergedItemsFollowOneSwitch() throws Exception {
		String ref = file("ref.fa", ""), bam = file("a.bam", "");
		String log = log(run(job(PostProcessingGenerateTrainingSetJob.class, "INPUT_REF_FASTA=" + ref, "INPUT_BAM_FILES=" + bam,
				"INPUT_SAMPLE_NAME=s", "-t=AD,DP")));
		// The -t items stay comma-joined behind a single switch.
		assertTrue(log, log.contains("|-t|AD,DP|"));
	}
}
