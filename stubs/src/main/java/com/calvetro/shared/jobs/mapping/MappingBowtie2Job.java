// Stand-in for the GPRO platform's shared job MappingBowtie2Job: Mapping - Bowtie2.
package com.calvetro.shared.jobs.mapping;

public class MappingBowtie2Job extends MappingJob {

	public static final String JOB_ID = "mappingBowtie2";

	public MappingBowtie2Job() {
		super(JOB_ID, "Mapping - Bowtie2", ".sam");
	}

	@Override
	protected String command(String out) {
		return "bowtie2-build -q " + in(INPUT_REF) + " \"${outputFolder}/ref\" && bowtie2 -x \"${outputFolder}/ref\" " + reads("-U", "-1", "-2") + " -S " + out;
	}
}
