// Stand-in for the GPRO platform's shared job FastxtoolkitFastxRenamerJob: FASTX-Toolkit: FASTX Renamer.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxRenamerJob extends SharedJob {

	public static final String JOB_ID = "fastxRenamer";

	public FastxtoolkitFastxRenamerJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Renamer", ".renamed.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-n", " ", "Rename type (SEQ or COUNT)", "COUNT");
	}

	@Override
	protected String command(String out) {
		return "fastx_renamer -Q33" + getOptionParamatersStrAs$() + " -i " + in(INPUT_FILE) + " -o " + out;
	}
}
