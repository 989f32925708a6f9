// Stand-in for the GPRO platform's shared job FastxtoolkitFastqQualityFilterJob: FASTX-Toolkit: FASTQ Quality Filter.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastqQualityFilterJob extends SharedJob {

	public static final String JOB_ID = "fastqQualityFilter";

	public FastxtoolkitFastqQualityFilterJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTQ Quality Filter", ".filtered.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-q", " ", "Minimum quality", "20");
		addOption("-p", " ", "Minimum percent of bases", "80");
	}

	@Override
	protected String command(String out) {
		return "fastq_quality_filter -Q33" + getOptionParamatersStrAs$() + " -i " + in(INPUT_FILE) + " -o " + out;
	}
}
