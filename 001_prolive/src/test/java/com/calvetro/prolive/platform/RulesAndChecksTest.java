/*
 * Checks, through jobs built with the PlatformFixture helpers job and run, two things: changing
 * one variable's value enables, disables or resets other variables, and the manager refuses a job
 * whose inputs fail its checks, naming the variable in brackets.
 */
package com.calvetro.prolive.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.calvetro.prolive.jobs.annotation.AnnotationVEPJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.prolive.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.prolive.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.prolive.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/** VariablesRule actions as values change, and the manager's refusals. */
public class RulesAndChecksTest extends PlatformFixture {

	@Test
	public void rulesEnableDisableAndResetTheirTargets() {
		ISWFJob mutect = job(GATKMutec2Job.class);
		// Mutect's NORMAL_BAM starts enabled, and setting TUMOR_ONLY_MODE to true must disable it
		// at once, with no command built in between.
		assertTrue(mutect.getVariable("NORMAL_BAM").isEnabled());
		mutect.setValue("TUMOR_ONLY_MODE", "true");
		assertFalse(mutect.getVariable("NORMAL_BAM").isEnabled());

		ISWFJob vep = job(AnnotationVEPJob.class, "INPUT_SPECIES=homo_sapiens");
		assertTrue(vep.getVariable("INPUT_VERSION").isEnabled());
		assertFalse(vep.getVariable("INPUT_ASSEMPLY").isEnabled());
		// Switching species from homo_sapiens to mus_musculus disables INPUT_VERSION and also
		// writes GRCm39 into INPUT_ASSEMPLY, which stays disabled, so a rule can set a value as
		// well as toggle a variable.
		vep.setValue("INPUT_SPECIES", "mus_musculus");
		assertFalse(vep.getVariable("INPUT_VERSION").isEnabled());
		assertEquals("GRCm39", vep.getValue("INPUT_ASSEMPLY"));

		ISWFJob split = job(GATKSplitNCigarReadsJob.class, "--ambig-filter-bases=5");
		// The --ambig-filter-bases variable has a value but stays out of the command until the -RF
		// filter AmbiguousBaseReadFilter is chosen.
		assertFalse(split.buildCommand().contains("--ambig-filter-bases"));
		split.setValue("-RF", "AmbiguousBaseReadFilter");
		assertTrue(split.buildCommand().contains("--ambig-filter-bases"));
		// Setting --ambig-filter-frac resets --ambig-filter-bases to the empty string; the
		// variable is looked up by its command-line switch rather than by its name.
		split.setValue("--ambig-filter-frac", "0.1");
		assertEquals("", split.getVariableByCMDSwitch("--ambig-filter-bases").getValue());
	}

	@Test
	public void emptyRequiredInputIsRefusedByName() throws Exception {
		// The job has ref.fa but no INPUT_BAM_FILES, so the refusal must name INPUT_BAM_FILES, no
		// script is returned and none is written into the output folder.
		JobRun run = run(job(GATKHaplotypeCallerJob.class, "INPUT_REF_FASTA=" + file("ref.fa", "")));
		assertTrue(run.refusal, run.refusal.contains("(INPUT_BAM_FILES)"));
		assertNull(run.script);
		assertFalse(new File(out("haplotypeCaller.sh")).exists());
	}

	@Test
	public void failedIsValidIsRefusedByName() throws Exception {
		JobRun run = run(job(PicardAddReplaceReadGroupsJob.class, "INPUT_RG_SM=s1", "INPUT_RG_PU=u",
				"INPUT_BAM_FILES=" + file("a.bam", "") + "," + file("b.bam", "")));
		// Every value given to this job is non-empty, yet the refusal must still name INPUT_RG_SM,
		// the variable whose check failed.
		assertTrue(run.refusal, run.refusal.contains("(INPUT_RG_SM)"));
	}
}
