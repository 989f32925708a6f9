// Stand-in for the GPRO platform's shared job FastxtoolkitFastxNucleotideDistJob: FASTX-Toolkit: FASTX Nucleotide Distribution.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxNucleotideDistJob extends SharedJob {

	public static final String JOB_ID = "fastxNucleotideDist";

	public FastxtoolkitFastxNucleotideDistJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Nucleotide Distribution", "_nuc_dist.png");
	}

	@Override
	protected String command(String out) {
		return "fastx_quality_stats -Q33 -i " + in(INPUT_FILE) + " -o \"${outputFolder}/stats.txt\" && fastx_nucleotide_distribution_graph.sh -i \"${outputFolder}/stats.txt\" -o " + out;
	}
}
