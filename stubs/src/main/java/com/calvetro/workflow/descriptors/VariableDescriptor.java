// Stand-in for the GPRO platform's VariableDescriptor: how one job variable is shown, checked and rendered on the command line.
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;

public class VariableDescriptor {

	public enum VariableType {
		Checked, File, Double, Files, Int, String, Strings, Folder, FileList, SelectionList, MultiSelectionList
	}

	public enum VariableRole {
		Option, Input, Output, Internal
	}

	String key;
	private final VariableType type;
	private final VariableRole role;
	public boolean isRequired;
	private String name, helpMsg, subProgName;
	private String cmdParam, cmdParamSep;
	protected String defaultValue;
	private CmdListMergeStrategy mergeStrategy = CmdListMergeStrategy.Repeat;
	private String mergeSep = ",", mergeQuote = "";

	protected VariableDescriptor(String key, VariableType type, VariableRole role) {
		this.key = key;
		this.type = type;
		this.role = role;
	}

	/** A descriptor of the class that fits the type; key "auto" becomes unique when added to a job. */
	public static VariableDescriptor createDescriptorFor(String key, VariableType type, VariableRole role) {
		switch (type) {
		case SelectionList: return new SelectionListVariableDescriptor(key, type, role);
		case MultiSelectionList: return new MultiSelectionListVariableDescriptor(key, role);
		case Int: return new IntVariableDescriptor(key, type, role);
		case Double: return new DoubleVariableDescriptor(key, role);
		case Checked: return new CheckedVariableDescriptor(key, role);
		case Strings: return new StringsVariableDescriptor(key, role);
		case Files: return new FilesVariableDescriptor(key, role);
		default: return new VariableDescriptor(key, type, role);
		}
	}

	public static SelectionListVariableDescriptor SelectionList(String key, VariableRole role) {
		return (SelectionListVariableDescriptor) createDescriptorFor(key, VariableType.SelectionList, role);
	}

	public static MultiSelectionListVariableDescriptor MultiSelectionList(String key, VariableRole role) {
		return new MultiSelectionListVariableDescriptor(key, role);
	}

	public static IntVariableDescriptor Int(String key, VariableRole role) {
		return (IntVariableDescriptor) createDescriptorFor(key, VariableType.Int, role);
	}

	public static DoubleVariableDescriptor Double(String key, VariableRole role) {
		return new DoubleVariableDescriptor(key, role);
	}

	public static CheckedVariableDescriptor Checked(String key, VariableRole role) {
		return new CheckedVariableDescriptor(key, role);
	}

	public static StringsVariableDescriptor Strings(String key, VariableRole role) {
		return new StringsVariableDescriptor(key, role);
	}

	public static FilesVariableDescriptor Files(String key, VariableRole role) {
		return new FilesVariableDescriptor(key, role);
	}

	/** True for the types whose value is a list (a bash array). */
	public boolean isList() {
		return type == VariableType.Files || type == VariableType.FileList || type == VariableType.Strings
				|| type == VariableType.MultiSelectionList;
	}

	public String getKey() { return key; }
	public VariableType getType() { return type; }
	public VariableRole getRole() { return role; }
	public String getVariableName() { return name == null ? key : name; }
	public String getHelpMsg() { return helpMsg; }
	public String getSubProgName() { return subProgName; }
	public String getCommandParamater() { return cmdParam; }
	public String getCommandParamaterSep() { return cmdParamSep == null ? " " : cmdParamSep; }
	public String getDefaultValue() { return defaultValue == null ? "" : defaultValue; }
	public CmdListMergeStrategy getCmdListMergeStrategy() { return mergeStrategy; }
	public String getCmdListMergerSep() { return mergeSep; }
	public String getCmdListMergerQuate() { return mergeQuote; }

	public void setVariableName(String name) { this.name = name; }
	public void setHelpMsg(String helpMsg) { this.helpMsg = helpMsg; }
	/** The short help, group, recommended value, accepted formats and sample files only describe the variable; nothing here reads them. */
	public void setShortHelpMsg(String shortHelpMsg) { }
	public void setCommandParamater(String cmdParam) { this.cmdParam = cmdParam; }
	/** The long form of the switch; the command uses the primary one. */
	public void setCommandParamaterAlt(String cmdParamAlt) { }
	public void setCommandParamaterSep(String cmdParamSep) { this.cmdParamSep = cmdParamSep; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public void setVariableGroup(String group) { }
	public void setSubProgName(String subProgName) { this.subProgName = subProgName; }
	public void setRecommendedValue(String recommendedValue) { }
	/** The value names a file to be created; nothing changes for the command. */
	public void setIsFileName(boolean isFileName) { }
	public void addAcceptedFileFormat(String format) { }
	public void addSampleResources(String name, String resource) { }
	public void addAcceptedFileFormat(String format, boolean pairedEnd, boolean pairedOutput) { }

	/** How a list reaches the command: Repeat "-sw a -sw b", Once "-sw a<sep>b" (sep "," unless set). */
	public void setCmdListMergeStrategy(CmdListMergeStrategy strategy) { this.mergeStrategy = strategy; }
	public void setCmdListMergerSep(String sep) { this.mergeSep = sep; }
	/** Quote put around each item, escaped for the double-quoted text the option string is put in. */
	public void setCmdListMergerQuate(String quote) { this.mergeQuote = quote; }
}
