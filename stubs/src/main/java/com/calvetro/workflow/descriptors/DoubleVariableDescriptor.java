// Stand-in for the GPRO platform's DoubleVariableDescriptor: a decimal number variable with an optional range.
package com.calvetro.workflow.descriptors;

public class DoubleVariableDescriptor extends IntVariableDescriptor {

	DoubleVariableDescriptor(String key, VariableRole role) {
		super(key, VariableType.Double, role);
	}
}
