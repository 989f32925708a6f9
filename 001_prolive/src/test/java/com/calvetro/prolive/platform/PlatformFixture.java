package com.calvetro.prolive.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.WorkflowManager;

/**
 * Runs jobs through the WorkflowManager on fake programs: each prints its name and arguments, "|"-separated,
 * to stderr (the job's log) in one write, so that the programs of a pipe do not mix their lines; "samtools view"
 * prints the file itself, so a test "BAM" is its SAM header text.
 */
public abstract class PlatformFixture {

	/**
	 * The programs jobs call under the base path; each gets the same script.
	 */
	static final String[] TOOLS = { "gatk", "picard", "samtools", "samtools.1.8", "java" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected final WorkflowManager manager = new WorkflowManager();
	private String basePath, picardExe;

	@Before
	public void fakeTools() throws IOException {
		File dir = tmp.newFolder("tools");
		for (String tool : TOOLS) {
			File f = new File(dir, tool);
			// The line is built first and echoed once, so the programs of a pipe write whole
			// lines. ${@: -1} needs its space, or it reads as a default value. The explicit exit 0
			// matters: for any subcommand but view the && line returns 1, which would otherwise be
			// the script's status.
			Files.writeString(f.toPath(), "#!/usr/bin/env bash\nline=$(printf '%s' \"${0##*/}\"; printf '|%s' \"$@\")\necho \"$line\" >&2\n"
					+ "[ \"$1\" == view ] && cat \"${@: -1}\"\nexit 0\n");
			f.setExecutable(true);
		}
		// These Constants fields are static and shared by all tests, so they are saved here and
		// restored after each test.
		basePath = Constants.PIPELINE_BASE_PATH;
		picardExe = Constants.PIPELINE_PICARD_EXE;
		Constants.PIPELINE_BASE_PATH = dir.getPath() + "/";
		// Derived from the new base path, so this assignment must come after it.
		Constants.PIPELINE_PICARD_EXE = Constants.PIPELINE_BASE_PATH + "picard";
	}

	@After
	public void realTools() {
		Constants.PIPELINE_BASE_PATH = basePath;
		Constants.PIPELINE_PICARD_EXE = picardExe;
	}

	/** A job of jobClass with the values "KEY=value" (KEY a key or a switch). */
	protected ISWFJob job(Class<? extends ISWFJob> jobClass, String... values) {
		ISWFJob job = manager.createJob(jobClass.getName());
		// Splits at the first '=', so any later '=' stays in the value. A value without '=' makes
		// substring throw.
		for (String kv : values)
			job.setValue(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return job;
	}

	/** A file in the test folder holding text (for a BAM: its SAM header). */
	protected String file(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	protected JobRun run(ISWFJob job) throws Exception {
		// All runs of one test write to the same out folder.
		return manager.run(job, new File(tmp.getRoot(), "out"));
	}

	protected String out(String name) {
		return new File(tmp.getRoot(), "out/" + name).getPath();
	}

	protected static String log(JobRun run) throws IOException {
		return Files.readString(run.log.toPath());
	}
}
