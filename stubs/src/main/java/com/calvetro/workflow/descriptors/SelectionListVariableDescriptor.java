// Stand-in for the GPRO platform's SelectionListVariableDescriptor: a choice among labelled option values.
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

public class SelectionListVariableDescriptor extends VariableDescriptor {

	/** One choice: the label shown, the value used, a description. */
	public static class OptionValue {
		public final String label, value, desc;

		OptionValue(String label, String value, String desc) {
			this.label = label;
			this.value = value;
			this.desc = desc;
		}
	}

	private final List<OptionValue> options = new ArrayList<>();
	private int defaultIndex = -1;
	private boolean guiVisible = true;

	SelectionListVariableDescriptor(String key, VariableType type, VariableRole role) {
		super(key, type, role);
	}

	public void addOptionValue(String value) { addOptionValue(value, value, value); }
	public void addOptionValue(String label, String value, String desc) { options.add(new OptionValue(label, value, desc)); }
	public void clearOptionValues() { options.clear(); }
	public List<OptionValue> getOptionValues() { return options; }
	public void setDefaultIndexValue(int index) { defaultIndex = index; }
	/** The recommendation only describes the choice; nothing here reads it. */
	public void setRecommendedValueIndex(int index) { }
	public void setRecommendationDesc(String desc) { }
	public void setGUIVisible(boolean visible) { guiVisible = visible; }
	public boolean isGUIVisible() { return guiVisible; }

	/** The value set as default, else the value of the option at the default index, else "". */
	@Override
	public String getDefaultValue() {
		if (defaultValue != null)
			return defaultValue;
		return defaultIndex >= 0 && defaultIndex < options.size() ? options.get(defaultIndex).value : "";
	}

	/** The option value of a label (a value stays itself). */
	public String toOptionValue(String labelOrValue) {
		for (OptionValue o : options)
			if (o.value.equals(labelOrValue))
				return labelOrValue;
		for (OptionValue o : options)
			if (o.label.equals(labelOrValue))
				return o.value;
		return labelOrValue;
	}
}
