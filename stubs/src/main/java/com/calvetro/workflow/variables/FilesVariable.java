// Stand-in for the GPRO platform's FilesVariable: a list of file paths, a bash array.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FilesVariable extends FileVariable {

	FilesVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	/** NAME[index] */
	public String getBashVarName(String index) { return getBashVarName() + "[" + index + "]"; }
}
