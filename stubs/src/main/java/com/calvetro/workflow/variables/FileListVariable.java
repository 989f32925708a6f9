// Stand-in for the GPRO platform's FileListVariable: a list of input files, single or paired-end.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FileListVariable extends JobVariable {

	FileListVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	/** Paired: the items are read 1 and read 2 files, in turn; the list is used the same either way. */
	public void setIsPairedFiles(boolean paired) { }
}
