// Stand-in for the GPRO platform's FileListVariable: a list of input files, single or paired-end.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class FileListVariable extends JobVariable {

	private boolean pairedFiles;

	FileListVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	/** Paired: the items are read 1 and read 2 files, in turn. */
	public void setIsPairedFiles(boolean paired) { pairedFiles = paired; }
	public boolean isPairedFiles() { return pairedFiles; }
}
