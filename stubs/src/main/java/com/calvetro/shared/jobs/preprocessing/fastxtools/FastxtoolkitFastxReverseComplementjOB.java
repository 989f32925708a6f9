// Stand-in for the GPRO platform's shared job FastxtoolkitFastxReverseComplementjOB: FASTX-Toolkit: FASTX Reverse Complement.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxReverseComplementjOB extends SharedJob {

	public static final String JOB_ID = "fastxReverseComplement";

	public FastxtoolkitFastxReverseComplementjOB() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Reverse Complement", ".revcomp.fastq");
	}

	@Override
	protected String command(String out) {
		return "fastx_reverse_complement -Q33 -i " + in(INPUT_FILE) + " -o " + out;
	}
}
