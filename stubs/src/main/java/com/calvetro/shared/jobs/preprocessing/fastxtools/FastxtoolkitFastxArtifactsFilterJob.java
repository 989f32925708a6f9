// Stand-in for the GPRO platform's shared job FastxtoolkitFastxArtifactsFilterJob: FASTX-Toolkit: FASTX Artifacts Filter.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxArtifactsFilterJob extends SharedJob {

	public static final String JOB_ID = "fastxArtifactsFilter";

	public FastxtoolkitFastxArtifactsFilterJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Artifacts Filter", ".noartifacts.fastq");
	}

	@Override
	protected String command(String out) {
		return "fastx_artifacts_filter -Q33 -i " + in(INPUT_FILE) + " -o " + out;
	}
}
