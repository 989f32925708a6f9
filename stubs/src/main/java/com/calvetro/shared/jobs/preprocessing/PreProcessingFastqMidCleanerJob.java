// Stand-in for the GPRO platform's shared job PreProcessingFastqMidCleanerJob: FastqMidCleaner.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingFastqMidCleanerJob extends SharedJob {

	public static final String JOB_ID = "preprocessingFastqMidCleaner";

	public PreProcessingFastqMidCleanerJob() {
		super(JOB_ID, "FastqMidCleaner", ".clean.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-g", " ^", "MID sequence", "ACGAGTGCGT");
	}

	@Override
	protected String command(String out) {
		return "cutadapt --discard-untrimmed" + getOptionParamatersStrAs$() + " -o " + out + " " + in(INPUT_FILE);
	}
}
