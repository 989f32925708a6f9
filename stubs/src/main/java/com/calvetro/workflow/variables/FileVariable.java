// Stand-in for the GPRO platform's FileVariable: a file path value.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FileVariable extends JobVariable {

	FileVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	public String[] getFilesList() { return getValues().toArray(new String[0]); }
}
