// Stand-in for the GPRO platform's shared job FastxtoolkitFastxTrimmerJob: FASTX-Toolkit: FASTX Trimmer.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxTrimmerJob extends SharedJob {

	public static final String JOB_ID = "fastxTrimmer";

	public FastxtoolkitFastxTrimmerJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Trimmer", ".trimmed.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-f", " ", "First base to keep", "1");
		addOption("-l", " ", "Last base to keep", "100");
	}

	@Override
	protected String command(String out) {
		return "fastx_trimmer -Q33" + getOptionParamatersStrAs$() + " -i " + in(INPUT_FILE) + " -o " + out;
	}
}
