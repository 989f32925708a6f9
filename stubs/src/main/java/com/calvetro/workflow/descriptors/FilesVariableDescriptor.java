// Stand-in for the GPRO platform's FilesVariableDescriptor: a list of files.
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IListVariableDescriptor;

public class FilesVariableDescriptor extends VariableDescriptor implements IListVariableDescriptor {

	FilesVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Files, role);
	}
}
