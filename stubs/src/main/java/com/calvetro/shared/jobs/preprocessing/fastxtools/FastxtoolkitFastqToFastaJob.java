// Stand-in for the GPRO platform's shared job FastxtoolkitFastqToFastaJob: FASTX-Toolkit: FASTQ to FASTA.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastqToFastaJob extends SharedJob {

	public static final String JOB_ID = "fastqToFasta";

	public FastxtoolkitFastqToFastaJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTQ to FASTA", ".fasta");
	}

	@Override
	protected String command(String out) {
		return "fastq_to_fasta -Q33 -i " + in(INPUT_FILE) + " -o " + out;
	}
}
