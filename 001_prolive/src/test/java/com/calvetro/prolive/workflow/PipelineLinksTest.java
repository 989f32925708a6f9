/*
 * Runs a three-job pipeline (the GSVC starter, Picard MarkDuplicates, then samtools index) through
 * the fixture's manager. It checks from each job's log that outputs flow forward along the links,
 * and that the run stops at the first job that fails. runMarkDupThenIndex builds the template anew
 * for each test and writes its single BAM into the fixture's temporary folder.
 */
package com.calvetro.prolive.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.calvetro.prolive.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.prolive.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.prolive.platform.PlatformFixture;
import com.calvetro.prolive.workflow.starters.PipelineGSVCStarter;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.PipelineRun;
import com.calvetro.workflow.template.WorkflowTemplate;

/** A pipeline of the first commit's jobs on fake programs: starter, MarkDuplicates, then samtools index. */
public class PipelineLinksTest extends PlatformFixture {

	private PipelineRun runMarkDupThenIndex() throws Exception {
		WorkflowTemplate wf = new WorkflowTemplate("MarkDuplicates and index", "");
		// The input holds only a SAM header line that declares coordinate sort order.
		ISWFJob starter = wf.addJob(job(PipelineGSVCStarter.class, "INPUT_FILES=" + file("s.bam", "@HD\tVN:1.6\tSO:coordinate\n")));
		ISWFJob markDup = wf.addJob(job(PicardMarkDuplicatesJob.class)), index = wf.addJob(job(SAMToolsIndexJob.class));
		// A link maps an output variable of one job to an input variable of the next, so the
		// starter's OUTPUT_FILES become the INPUT_BAM_FILES of MarkDuplicates.
		wf.link(starter, PipelineGSVCStarter.OUTPUT_FILES, markDup, "INPUT_BAM_FILES");
		wf.link(markDup, "OUTPUT_BAM_FILES", index, "INPUT_FILES");
		return manager.runPipeline(wf, null, new File(tmp.getRoot(), "out"));
	}

	@Test
	public void eachJobTakesTheOutputsOfTheOneBefore() throws Exception {
		PipelineRun run = runMarkDupThenIndex();
		assertTrue(run.message, run.ok());
		assertEquals(3, run.runs.size());
		// runs.get(0) is the starter, and run 1 (MarkDuplicates) must log I= the input BAM and O=
		// a same-named file under picardMarkDuplicates; run 2 must index exactly that file.
		assertTrue(log(run.runs.get(1)), log(run.runs.get(1)).contains("|I=" + tmp.getRoot() + "/s.bam|O=" + out("picardMarkDuplicates/s.bam|")));
		assertTrue(log(run.runs.get(2)), log(run.runs.get(2)).contains("samtools index: " + out("picardMarkDuplicates/s.bam") + "\n"));
	}

	@Test
	public void stopsAtTheFirstFailingJob() throws Exception {
		// Deleting the picard program makes MarkDuplicates exit with code 1, so only the starter
		// and the failed job are recorded, two runs, and the index job never starts.
		new File(tmp.getRoot(), "tools/picard").delete();
		PipelineRun run = runMarkDupThenIndex();
		assertTrue(run.message, run.message.startsWith(PicardMarkDuplicatesJob.JOB_ID + " failed with exit code 1"));
		assertEquals(2, run.runs.size());
	}
}
