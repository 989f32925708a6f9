// Stand-in base of the GPRO platform's shared mapping jobs: reads (a mate for paired-end) mapped on a reference genome.
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.SharedJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;

public abstract class MappingJob extends SharedJob {

	protected MappingJob(String jobId, String jobName, String outputSuffix) {
		super(jobId, jobName, outputSuffix);
	}

	@Override
	protected void createInputs() {
		super.createInputs();
		addFile(INPUT_REF, "Reference genome (FASTA)", VariableRole.Input).isRequired = true;
		addFile(INPUT_MATE, "Mate file (paired-end)", VariableRole.Input);
	}
}
