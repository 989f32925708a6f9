// Stand-in for the GPRO platform's shared job PreProcessingFastqIntersectJob: FastqIntersect.
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.SharedJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;

public class PreProcessingFastqIntersectJob extends SharedJob {

	public static final String JOB_ID = "preprocessingFastqIntersect";

	public PreProcessingFastqIntersectJob() {
		super(JOB_ID, "FastqIntersect", ".intersect.fastq");
	}

	@Override
	protected void createInputs() {
		super.createInputs();
		addFile(INPUT_MATE, "Mate file", VariableRole.Input).isRequired = true;
	}

	@Override
	protected String command(String out) {
		return "awk '{id=$1; sub(/\\/[12]$/, \"\", id)} NR==FNR{if (FNR%4==1) ids[id]; next} FNR%4==1{keep=(id in ids)} keep' " + in(INPUT_MATE) + " " + in(INPUT_FILE) + " > " + out;
	}
}
