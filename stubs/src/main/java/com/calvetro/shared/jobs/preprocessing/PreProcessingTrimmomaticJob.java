// Stand-in for the GPRO platform's shared job PreProcessingTrimmomaticJob: Trimmomatic.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingTrimmomaticJob extends SharedJob {

	public static final String JOB_ID = "preprocessingTrimmomatic";

	public PreProcessingTrimmomaticJob() {
		super(JOB_ID, "Trimmomatic", ".trimmed.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("SLIDINGWINDOW:", "", "Sliding window (size:quality)", "4:20");
		addOption("MINLEN:", "", "Minimum length", "36");
	}

	@Override
	protected String command(String out) {
		return "TrimmomaticSE -phred33 " + in(INPUT_FILE) + " " + out + getOptionParamatersStrAs$();
	}
}
