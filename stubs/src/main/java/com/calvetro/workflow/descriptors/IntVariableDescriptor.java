// Stand-in for the GPRO platform's IntVariableDescriptor: a number variable with an optional range.
package com.calvetro.workflow.descriptors;

public class IntVariableDescriptor extends VariableDescriptor {

	IntVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	/** The range only describes the number to the user; nothing here checks it. */
	public void setMinValue(double minValue) { }
	public void setMaxValue(double maxValue) { }
}
