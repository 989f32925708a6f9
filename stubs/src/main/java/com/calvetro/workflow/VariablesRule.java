// Stand-in for the GPRO platform's VariablesRule: when the source variable's value meets a condition, act on the target.
package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

public class VariablesRule {

	public enum Condition {
		EqualTo, NotEqualTo, Contain, True, False
	}

	public enum Action {
		Enable, Disable, Reset
	}

	private final JobVariable source, target;
	private final Condition condition;
	private final Action action;
	private final String value;
	private final boolean otherwiseOpposite;

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action) {
		this(source, target, condition, action, "", false);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, boolean otherwiseOpposite) {
		this(source, target, condition, action, "", otherwiseOpposite);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value) {
		this(source, target, condition, action, value, false);
	}

	/**
	 * Registers the rule on source and applies it now and on every change of source's value.
	 * otherwiseOpposite: when the condition fails, Enable disables and Disable enables.
	 */
	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value,
			boolean otherwiseOpposite) {
		this.source = source;
		this.target = target;
		this.condition = condition;
		this.action = action;
		this.value = value;
		this.otherwiseOpposite = otherwiseOpposite;
		source.addChangeListener(this::apply);
	}

	private boolean met() {
		switch (condition) {
		case EqualTo: return source.isList() ? source.getValues().contains(value) : source.getValue().equals(value);
		case NotEqualTo: return source.isList() ? !source.getValues().contains(value) : !source.getValue().equals(value);
		case Contain: return source.getValue().contains(value);
		case True: return source.getValue().equals("true");
		default: return !source.getValue().equals("true");
		}
	}

	private void apply() {
		boolean met = met();
		if (action == Action.Reset) {
			if (met && !target.getValue().equals(target.getDescriptor().getDefaultValue()))
				target.setValue(target.getDescriptor().getDefaultValue());
		} else if (met || otherwiseOpposite)
			target.setEnabled(met == (action == Action.Enable));
	}
}
