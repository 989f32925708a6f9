// Stand-in for the GPRO platform's ListJobVariable: a choice of a selection list; holds the option value.
package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class ListJobVariable extends JobVariable {

	ListJobVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	/** Takes an option's value or label; keeps the value. */
	@Override
	public void setValue(String value) {
		super.setValue(value == null ? "" : toOptionValue(value.trim()));
	}

	/** After the descriptor's options changed: an empty choice takes the default. */
	public void refresh() {
		if (getValue().isEmpty())
			setValue(getDescriptor().getDefaultValue());
	}
}
