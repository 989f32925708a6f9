// Stand-in for the GPRO platform's shared job PreProcessingPRINSEQJob: PRINSEQ.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingPRINSEQJob extends SharedJob {

	public static final String JOB_ID = "preprocessingPrinseq";

	public PreProcessingPRINSEQJob() {
		super(JOB_ID, "PRINSEQ", ".good.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-min_len", " ", "Minimum read length", "20");
	}

	@Override
	protected String command(String out) {
		return "prinseq-lite -fastq " + in(INPUT_FILE) + getOptionParamatersStrAs$() + " -out_bad null -out_good \"${" + getVariable(OUTPUT_FILE).getBashVarName() + "%.fastq}\"";
	}
}
