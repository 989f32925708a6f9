// Stand-in for the GPRO platform's shared job FastxtoolkitFastxStatisticsJob: FASTX-Toolkit: FASTX Statistics.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxStatisticsJob extends SharedJob {

	public static final String JOB_ID = "fastxStatistics";

	public FastxtoolkitFastxStatisticsJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Statistics", ".stats.txt");
	}

	@Override
	protected String command(String out) {
		return "fastx_quality_stats -Q33 -i " + in(INPUT_FILE) + " -o " + out;
	}
}
