// Stand-in for the GPRO platform's shared job FastxtoolkitFastaFormatterJob: FASTX-Toolkit: FASTA Formatter.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastaFormatterJob extends SharedJob {

	public static final String JOB_ID = "fastaFormatter";

	public FastxtoolkitFastaFormatterJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTA Formatter", ".formatted.fasta");
	}

	@Override
	protected void createOptions() {
		addOption("-w", " ", "Line width", "60");
	}

	@Override
	protected String command(String out) {
		return "fasta_formatter" + getOptionParamatersStrAs$() + " -i " + in(INPUT_FILE) + " -o " + out;
	}
}
