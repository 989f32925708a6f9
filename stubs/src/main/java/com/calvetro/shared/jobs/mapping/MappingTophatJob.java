// Stand-in for the GPRO platform's shared job MappingTophatJob: Mapping - TopHat2.
package com.calvetro.shared.jobs.mapping;

public class MappingTophatJob extends MappingJob {

	public static final String JOB_ID = "mappingTophat";

	public MappingTophatJob() {
		super(JOB_ID, "Mapping - TopHat2", ".bam");
	}

	@Override
	protected String command(String out) {
		return "bowtie2-build -q " + in(INPUT_REF) + " \"${outputFolder}/ref\" && tophat -o \"${outputFolder}/tophat\" \"${outputFolder}/ref\" " + in(INPUT_FILE) + " " + in(INPUT_MATE)
				+ " && mv \"${outputFolder}/tophat/accepted_hits.bam\" " + out;
	}
}
