// Stand-in for the GPRO platform's shared job PreProcessingCUTADAPTJob: CUTADAPT.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingCUTADAPTJob extends SharedJob {

	public static final String JOB_ID = "preprocessingCutadapt";

	public PreProcessingCUTADAPTJob() {
		super(JOB_ID, "CUTADAPT", ".trimmed.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-a", " ", "Adapter", "AGATCGGAAGAGC");
	}

	@Override
	protected String command(String out) {
		return "cutadapt" + getOptionParamatersStrAs$() + " -o " + out + " " + in(INPUT_FILE);
	}
}
