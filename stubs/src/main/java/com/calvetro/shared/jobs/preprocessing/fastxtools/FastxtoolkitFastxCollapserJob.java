// Stand-in for the GPRO platform's shared job FastxtoolkitFastxCollapserJob: FASTX-Toolkit: FASTX Collapser.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxCollapserJob extends SharedJob {

	public static final String JOB_ID = "fastxCollapser";

	public FastxtoolkitFastxCollapserJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Collapser", ".collapsed.fasta");
	}

	@Override
	protected String command(String out) {
		return "fastx_collapser -Q33 -i " + in(INPUT_FILE) + " -o " + out;
	}
}
