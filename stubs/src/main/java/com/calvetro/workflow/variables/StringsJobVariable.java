// Stand-in for the GPRO platform's StringsJobVariable: a list of strings, a bash array.
package com.calvetro.workflow.variables;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.descriptors.VariableDescriptor;

public class StringsJobVariable extends JobVariable {

	StringsJobVariable(VariableDescriptor desc, String jobId) {
		super(desc, jobId);
	}

	public String[] getStringsList() { return getValues().toArray(new String[0]); }

	public void addString(String s) {
		List<String> items = new ArrayList<>(getValues());
		items.add(s);
		setValues(items);
	}
}
