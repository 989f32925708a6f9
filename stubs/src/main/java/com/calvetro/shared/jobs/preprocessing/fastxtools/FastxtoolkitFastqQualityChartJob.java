// Stand-in for the GPRO platform's shared job FastxtoolkitFastqQualityChartJob: FASTX-Toolkit: FASTQ Quality Chart.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastqQualityChartJob extends SharedJob {

	public static final String JOB_ID = "fastqQualityChart";

	public FastxtoolkitFastqQualityChartJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTQ Quality Chart", "_quality.png");
	}

	@Override
	protected String command(String out) {
		return "fastx_quality_stats -Q33 -i " + in(INPUT_FILE) + " -o \"${outputFolder}/stats.txt\" && fastq_quality_boxplot_graph.sh -i \"${outputFolder}/stats.txt\" -o " + out;
	}
}
