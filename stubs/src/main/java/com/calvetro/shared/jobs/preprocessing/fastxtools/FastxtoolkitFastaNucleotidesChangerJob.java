// Stand-in for the GPRO platform's shared job FastxtoolkitFastaNucleotidesChangerJob: FASTX-Toolkit: FASTA Nucleotides Changer.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastaNucleotidesChangerJob extends SharedJob {

	public static final String JOB_ID = "fastaNucleotidesChanger";

	public FastxtoolkitFastaNucleotidesChangerJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTA Nucleotides Changer", ".rna.fasta");
	}

	@Override
	protected String command(String out) {
		return "fasta_nucleotide_changer -d -i " + in(INPUT_FILE) + " -o " + out;
	}
}
