// Stand-in for the GPRO platform's CheckedVariableDescriptor: a switch, value "true" or "false".
package com.calvetro.workflow.descriptors;

public class CheckedVariableDescriptor extends VariableDescriptor {

	CheckedVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Checked, role);
	}
}
