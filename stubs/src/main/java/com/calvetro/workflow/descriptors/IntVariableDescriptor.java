// Stand-in for the GPRO platform's IntVariableDescriptor: a number variable with an optional range.
package com.calvetro.workflow.descriptors;

public class IntVariableDescriptor extends VariableDescriptor {

	private double minValue = Double.NEGATIVE_INFINITY, maxValue = Double.POSITIVE_INFINITY;

	IntVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	public void setMinValue(double minValue) { this.minValue = minValue; }
	public void setMaxValue(double maxValue) { this.maxValue = maxValue; }
	public double getMinValue() { return minValue; }
	public double getMaxValue() { return maxValue; }
}
