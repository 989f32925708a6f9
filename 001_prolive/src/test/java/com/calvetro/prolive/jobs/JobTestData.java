package com.calvetro.prolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.WorkflowManager;

/**
 * Small test data made on the fly (random sequences, reads simulated with wgsim, BAMs mapped with bwa mem) and
 * jobs run on it through the WorkflowManager with the real programs (stubs/install-tools.sh installs them).
 */
public class JobTestData {

	public static final String DNA = "ACGT", PROTEIN = "ACDEFGHIKLMNPQRSTVWY";

	public final WorkflowManager manager = new WorkflowManager();
	public final File dir;
	/**
	 * Fixed seed: the same calls in the same order give the same sequences on every run. A test
	 * class's sequences depend on the order of its randomSeq calls.
	 */
	private final Random random = new Random(8);

	public JobTestData(File dir) {
		this.dir = dir;
	}

	public String randomSeq(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	/** A FASTA file of name whose records are the lines "id sequence". */
	public String fasta(String name, String... records) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String record : records)
			sb.append('>').append(record.replace(' ', '\n')).append('\n');
		return write(name, sb.toString());
	}

	public String write(String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	/** Runs cmd with bash in the data folder; fails the test when it fails. */
	public void bash(String cmd) throws Exception {
		Process p = new ProcessBuilder("bash", "-c", cmd).directory(dir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot block the process.
		// stderr is merged in so that it shows with the failure.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(cmd + "\n" + out, 0, p.waitFor());
	}

	/** name.bam: pairs read pairs simulated from source, mapped to ref (bwa mem), sorted and indexed, read group name. */
	public String bam(String name, String ref, String source, int pairs) throws Exception {
		// The reference is indexed only when its .bwt is missing, so a shared reference is indexed
		// once. wgsim's fixed seed keeps the reads the same. ID and SM are name, which becomes the
		// sample's column in the callers' VCFs. Relative names land in dir, where bash runs.
		bash("[ -e " + ref + ".bwt ] || bwa index " + ref + " 2> /dev/null; wgsim -S 8 -N " + pairs + " " + source + " " + name + "_1.fq " + name
				+ "_2.fq > /dev/null 2>&1 && bwa mem -R '@RG\\tID:" + name + "\\tSM:" + name + "' " + ref + " " + name + "_1.fq " + name
				+ "_2.fq 2> /dev/null | samtools sort -o " + name + ".bam - && samtools index " + name + ".bam");
		return new File(dir, name + ".bam").getPath();
	}

	/** A job of jobClass made by the manager, with the values "KEY=value" (KEY a key or a switch). */
	public ISWFJob job(Class<? extends ISWFJob> jobClass, String... values) {
		ISWFJob job = manager.createJob(jobClass.getName());
		for (String kv : values)
			job.setValue(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return job;
	}

	/** Runs job into the folder out; checks exit 0, that the script calls each of commands and that each output exists. */
	public JobRun run(ISWFJob job, String out, String... commands) throws Exception {
		JobRun run = manager.run(job, new File(dir, out));
		assertNull(run.refusal, run.refusal);
		String script = Files.readString(run.script.toPath()), log = Files.readString(run.log.toPath());
		assertEquals(log, 0, run.exitCode);
		for (String command : commands)
			assertTrue(command + " not in\n" + script, script.contains(command));
		for (List<String> files : run.outputs.values()) {
			// Each output key must list at least one file.
			assertTrue(run.outputs.toString(), !files.isEmpty());
			for (String file : files)
				assertTrue(file + " missing\n" + log, new File(file).exists());
		}
		return run;
	}

	/** Gives the BAM made by bam(...) Illumina's platform (PL) and bases of Q20 for GATK (wgsim writes Q17, below its callers' threshold). */
	public void illumina(String bam) throws Exception {
		// '5' is Phred+33 for 20 (53 − 33). The BAM is written to .tmp, moved over the original
		// and indexed again, since samtools still reads the original while writing.
		bash("samtools view -h " + bam + " | awk 'BEGIN { OFS = \"\\t\" } /^@RG/ { $0 = $0 \"\\tPL:ILLUMINA\" } !/^@/ { gsub(/./, \"5\", $11) } 1'"
				+ " | samtools view -b -o " + bam + ".tmp - && mv " + bam + ".tmp " + bam + " && samtools index " + bam);
	}

	/**
	 * name.vcf: 400 SNPs on the contig chr1 of seq (20 kb at least) with the annotations QD, MQ and FS, every tenth of them poor;
	 * name.truth.vcf.gz (bgzip, tabix) holds half of the good ones: enough for GATK's variant recalibration to train its model.
	 */
	public String[] annotatedSnps(String name, String seq) throws Exception {
		// Its own generator, seeded 8, so the VCF does not depend on what the shared generator
		// gave before.
		Random random = new Random(8);
		StringBuilder calls = new StringBuilder("##fileformat=VCFv4.2\n##contig=<ID=chr1,length=" + seq.length() + ">\n");
		for (String key : new String[] { "QD", "MQ", "FS" })
			calls.append("##INFO=<ID=" + key + ",Number=1,Type=Float,Description=\"" + key + "\">\n");
		calls.append("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n");
		StringBuilder truth = new StringBuilder(calls);
		for (int i = 0; i < 400; i++) {
			boolean poor = i % 10 == 0;
			// POS is 100 + 49i (1-based, up to 19651 for i = 399), and REF is the base at index
			// POS − 1. The 40 poor calls (i % 10 == 0) have QD near 6, MQ near 50 and FS near 12.
			// The others have QD near 20, MQ near 60 and FS near |2 + 2g|.
			String line = String.format("chr1\t%d\t.\t%s\t%s\t60\tPASS\tQD=%.2f;MQ=%.2f;FS=%.3f\n", 100 + i * 49, seq.charAt(99 + i * 49),
					seq.charAt(99 + i * 49) == 'A' ? "C" : "A", (poor ? 6 : 20) + random.nextGaussian() * (poor ? 1 : 4),
					(poor ? 50 : 60) + random.nextGaussian() * (poor ? 1 : 3), poor ? 12 + random.nextGaussian() : Math.abs(2 + 2 * random.nextGaussian()));
			calls.append(line);
			// Good calls of even i: 200 even values, less 40 poor, gives 160 truth lines.
			if (!poor && i % 2 == 0)
				truth.append(line);
		}
		write(name + ".truth.vcf", truth.toString());
		// -f overwrites an earlier .gz; tabix indexes only bgzip files.
		bash("bgzip -f " + name + ".truth.vcf && tabix -p vcf " + name + ".truth.vcf.gz");
		return new String[] { write(name + ".vcf", calls.toString()), new File(dir, name + ".truth.vcf.gz").getPath() };
	}

	/** seq with a SNP every 500 bases from the 501st (A to C, any other base to A). */
	public static String withSnps(String seq) {
		StringBuilder mutated = new StringBuilder(seq);
		// Index 500 is the 501st base; a 2000-base seq gets SNPs at indices 500, 1000 and 1500.
		for (int pos = 500; pos < seq.length(); pos += 500)
			mutated.setCharAt(pos, seq.charAt(pos) == 'A' ? 'C' : 'A');
		return mutated.toString();
	}
}
