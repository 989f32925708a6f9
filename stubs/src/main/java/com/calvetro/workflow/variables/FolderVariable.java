// Stand-in for the GPRO platform's FolderVariable: a folder path value.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FolderVariable extends JobVariable {

	FolderVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}
}
