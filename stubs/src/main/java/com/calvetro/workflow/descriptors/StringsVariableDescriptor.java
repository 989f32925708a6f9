// Stand-in for the GPRO platform's StringsVariableDescriptor: a list of strings.
package com.calvetro.workflow.descriptors;

public class StringsVariableDescriptor extends VariableDescriptor {

	StringsVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Strings, role);
	}
}
