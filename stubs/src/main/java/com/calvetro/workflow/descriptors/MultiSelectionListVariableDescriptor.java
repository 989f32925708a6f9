// Stand-in for the GPRO platform's MultiSelectionListVariableDescriptor: several choices, a list value.
package com.calvetro.workflow.descriptors;

public class MultiSelectionListVariableDescriptor extends SelectionListVariableDescriptor {

	MultiSelectionListVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.MultiSelectionList, role);
	}
}
