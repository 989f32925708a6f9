// Stand-in for the GPRO platform's shared job PreProcessingFastqCollapserJob: FastqCollapser.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;

public class PreProcessingFastqCollapserJob extends SharedJob {

	public static final String JOB_ID = "preprocessingFastqCollapser";

	public PreProcessingFastqCollapserJob() {
		super(JOB_ID, "FastqCollapser", ".collapsed.fastq");
	}

	@Override
	protected String command(String out) {
		return "awk 'NR%4==1{h=$0} NR%4==2{s=$0} NR%4==0 && !(s in seen){seen[s]; print h; print s; print \"+\"; print}' " + in(INPUT_FILE) + " > " + out;
	}
}
