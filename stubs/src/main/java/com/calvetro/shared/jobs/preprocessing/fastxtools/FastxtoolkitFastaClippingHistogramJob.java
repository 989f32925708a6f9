// Stand-in for the GPRO platform's shared job FastxtoolkitFastaClippingHistogramJob: FASTX-Toolkit: FASTA Clipping Histogram.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastaClippingHistogramJob extends SharedJob {

	public static final String JOB_ID = "fastaClippingHistogram";

	public FastxtoolkitFastaClippingHistogramJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTA Clipping Histogram", ".png");
	}

	@Override
	protected String command(String out) {
		return "fasta_clipping_histogram.pl " + in(INPUT_FILE) + " " + out;
	}
}
