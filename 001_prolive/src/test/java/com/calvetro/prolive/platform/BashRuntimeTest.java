/*
 * Runs PicardMarkDuplicatesJob and SAMToolsIndexJob through the fixture's fake tools to check the
 * bash the jobs generate. It checks loops and conditions, output paths read back into the run,
 * outputs passed to another job by mapping, and that a failing task fails the whole run.
 */
package com.calvetro.prolive.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.calvetro.prolive.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/** BashHelper's loops and conditions run by bash; outputs read back and passed on through a mapping. */
public class BashRuntimeTest extends PlatformFixture {

	@Test
	public void loopsAndConditionsRunAndOutputsReachTheNextJob() throws Exception {
		// Only the SO tag differs; a queryname-sorted file must be sorted into out/sort_tmp before
		// MarkDuplicates, a coordinate-sorted one goes straight in.
		String sorted = file("s.bam", "@HD\tVN:1.6\tSO:coordinate\n"), unsorted = file("u.bam", "@HD\tVN:1.6\tSO:queryname\n");
		ISWFJob markDup = job(PicardMarkDuplicatesJob.class, "INPUT_BAM_FILES=" + sorted + "," + unsorted);
		JobRun run = run(markDup);
		String log = log(run);
		assertEquals(log, 0, run.exitCode);
		assertTrue(log, log.contains("samtools|sort|-o|" + out("sort_tmp/u.bam") + "|" + unsorted + "\n"));
		assertTrue(log, log.contains("|I=" + sorted + "|O=" + out("s.bam") + "|"));
		assertTrue(log, log.contains("|I=" + out("sort_tmp/u.bam") + "|O=" + out("u.bam") + "|"));
		// Outputs come back in input order, named like their inputs under out/.
		assertEquals(List.of(out("s.bam"), out("u.bam")), run.outputs.get("OUTPUT_BAM_FILES"));

		ISWFJob index = job(SAMToolsIndexJob.class);
		index.getVariable("INPUT_FILES").setMapping(markDup.getVariable("OUTPUT_BAM_FILES"));
		JobRun indexRun = manager.run(index, new File(tmp.getRoot(), "out2"));
		// The index command runs on u.bam under out2, the index job's own folder, not on the out/
		// file.
		assertTrue(log(indexRun), log(indexRun).contains("samtools|index|" + tmp.getRoot() + "/out2/u.bam\n"));
	}

	@Test
	public void failedTaskFailsTheRun() throws Exception {
		// Without the fake picard script MarkDuplicates cannot start, so the run must exit 1 and
		// log the error.
		new File(tmp.getRoot(), "tools/picard").delete();
		JobRun run = run(job(PicardMarkDuplicatesJob.class, "INPUT_BAM_FILES=" + file("s.bam", "@HD\tSO:coordinate\n")));
		assertEquals(1, run.exitCode);
		assertTrue(log(run).contains("[ERROR] MarkDuplicates failed"));
	}
}
