// Stand-in for the GPRO platform's shared job MappingHisat2Job: Mapping - HISAT2.
package com.calvetro.shared.jobs.mapping;

public class MappingHisat2Job extends MappingJob {

	public static final String JOB_ID = "mappingHisat2";

	public MappingHisat2Job() {
		super(JOB_ID, "Mapping - HISAT2", ".sam");
	}

	@Override
	protected String command(String out) {
		return "hisat2-build -q " + in(INPUT_REF) + " \"${outputFolder}/ref\" && hisat2 -x \"${outputFolder}/ref\" " + reads("-U", "-1", "-2") + " -S " + out;
	}
}
