// Stand-in for the GPRO platform's shared job FastxtoolkitFastxClipperJob: FASTX-Toolkit: FASTX Clipper.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxClipperJob extends SharedJob {

	public static final String JOB_ID = "fastxClipper";

	public FastxtoolkitFastxClipperJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Clipper", ".clipped.fastq");
	}

	@Override
	protected void createOptions() {
		addOption("-a", " ", "Adapter", "CCTTAAGG");
	}

	@Override
	protected String command(String out) {
		return "fastx_clipper -Q33" + getOptionParamatersStrAs$() + " -i " + in(INPUT_FILE) + " -o " + out;
	}
}
