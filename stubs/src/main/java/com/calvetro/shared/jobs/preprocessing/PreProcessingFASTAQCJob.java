// Stand-in for the GPRO platform's shared job PreProcessingFASTAQCJob: FASTQC.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingFASTAQCJob extends SharedJob {

	public static final String JOB_ID = "preprocessingFastQC";

	public PreProcessingFASTAQCJob() {
		super(JOB_ID, "FASTQC", "_fastqc.html");
	}

	@Override
	protected String command(String out) {
		return "fastqc -o \"${outputFolder}\" " + in(INPUT_FILE) + " && [ -e " + out + " ]";
	}
}
