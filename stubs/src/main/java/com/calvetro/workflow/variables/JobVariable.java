// Stand-in for the GPRO platform's JobVariable: the value of one job variable and its bash name <JOB_ID>_<KEY>.
package com.calvetro.workflow.variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class JobVariable {

	private final VariableDescriptor desc;
	private final String bashName;
	private final List<String> values = new ArrayList<>();
	private final List<Runnable> onChange = new ArrayList<>();
	private boolean enabled = true;
	private String errMsg;
	private JobVariable mapping;

	public JobVariable(VariableDescriptor desc, String jobId) {
		this.desc = desc;
		this.bashName = (jobId + "_" + desc.getKey()).replaceAll("[^A-Za-z0-9_]", "_");
		setValue(desc.getDefaultValue());
	}

	/** The runtime class that follows the descriptor's type. */
	public static JobVariable create(VariableDescriptor desc, String jobId) {
		switch (desc.getType()) {
		case File: return new FileVariable(desc, jobId);
		case Files: return new FilesVariable(desc, jobId);
		case FileList: return new FileListVariable(desc, jobId);
		case Folder: return new FolderVariable(desc, jobId);
		case SelectionList: return new ListJobVariable(desc, jobId);
		case Strings: return new StringsJobVariable(desc, jobId);
		default: return new JobVariable(desc, jobId);
		}
	}

	public VariableDescriptor getDescriptor() { return desc; }
	public String getKey() { return desc.getKey(); }
	public boolean isList() { return desc.isList(); }

	/** The value; a list's items joined by ","; "true"/"false" for Checked. Never null. */
	public String getValue() { return String.join(",", values); }

	/** The items of a list; a single value as one item (none when empty). */
	public List<String> getValues() { return values; }

	/** Sets the value (a list takes comma-separated items) and applies the rules on this variable. */
	public void setValue(String value) {
		value = value == null ? "" : value.trim();
		setValues(value.isEmpty() ? List.of() : isList() ? Arrays.asList(value.split("\\s*,\\s*")) : List.of(value));
	}

	/** Sets the items and applies the rules on this variable. */
	public void setValues(List<String> items) {
		List<String> copy = new ArrayList<>(items);
		if (desc.getType() == VariableType.Checked)
			copy = List.of(String.valueOf(!copy.isEmpty() && copy.get(0).equalsIgnoreCase("true")));
		values.clear();
		for (String item : copy)
			if (!item.isEmpty())
				values.add(desc.getType() == VariableType.MultiSelectionList ? toOptionValue(item) : item);
		for (Runnable r : onChange)
			r.run();
	}

	String toOptionValue(String item) {
		return ((SelectionListVariableDescriptor) desc).toOptionValue(item);
	}

	/** Runs r now and whenever the value changes (rules, mappings). */
	public void addChangeListener(Runnable r) {
		onChange.add(r);
		r.run();
	}

	/** Disabled variables are left out of the command, not required, and written empty in the script. */
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/** The message of the last failed check, or null. */
	public String getErrMsg() { return errMsg; }
	public void setExternalErrMsg(String msg) { errMsg = msg; }

	/** The variable of another job (or of this one) whose value this one takes when the job runs. */
	public void setMapping(JobVariable source) { mapping = source; }
	public JobVariable getMapping() { return mapping; }
	public boolean hasMapping() { return mapping != null; }

	/** Required, enabled, unmapped and empty: a value the job still lacks. */
	public boolean lacksValue() { return desc.isRequired && enabled && mapping == null && values.isEmpty(); }

	/** Bare bash identifier, <JOB_ID>_<KEY>. */
	public String getBashVarName() { return bashName; }
	/** ${NAME} */
	public String $() { return "${" + bashName + "}"; }
	/** ${NAME[index]} */
	public String $(String index) { return "${" + bashName + "[" + index + "]}"; }
}
