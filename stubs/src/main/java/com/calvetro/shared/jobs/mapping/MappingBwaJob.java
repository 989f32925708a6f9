// Stand-in for the GPRO platform's shared job MappingBwaJob: Mapping - BWA.
package com.calvetro.shared.jobs.mapping;

public class MappingBwaJob extends MappingJob {

	public static final String JOB_ID = "mappingBwa";

	public MappingBwaJob() {
		super(JOB_ID, "Mapping - BWA", ".sam");
	}

	@Override
	protected String command(String out) {
		return "bwa index -p \"${outputFolder}/ref\" " + in(INPUT_REF) + " && bwa mem \"${outputFolder}/ref\" " + in(INPUT_FILE) + " " + in(INPUT_MATE) + " > " + out;
	}
}
