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
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(cmd + "\n" + out, 0, p.waitFor());
	}

	/** name.bam: pairs read pairs simulated from source, mapped to ref (bwa mem), sorted and indexed, read group name. */
	public String bam(String name, String ref, String source, int pairs) throws Exception {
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
			assertTrue(run.outputs.toString(), !files.isEmpty());
			for (String file : files)
				assertTrue(file + " missing\n" + log, new File(file).exists());
		}
		return run;
	}
}
