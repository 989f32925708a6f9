// Stand-in for the GPRO platform's WorkflowCatalog: a module's pipeline templates and the configuration class of each starter.
package com.calvetro.workflow.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.template.WorkflowTemplate;

public abstract class WorkflowCatalog {

	/** Set by the manager before it calls initCatalog and setConfigurationImlp. */
	protected IWorkflowManager workflowManager;
	private final List<WorkflowTemplate> templates = new ArrayList<>();
	private final Map<Class<?>, Class<?>> configurations = new LinkedHashMap<>();

	public WorkflowCatalog() {
	}

	protected abstract void initCatalog();

	protected abstract void setConfigurationImlp();

	/** Called by the manager once it exists. */
	void init(IWorkflowManager manager) {
		workflowManager = manager;
		initCatalog();
		setConfigurationImlp();
	}

	public void addtemplateWorkflow(WorkflowTemplate template) {
		templates.add(template);
	}

	/** The pipelines whose starter is a startupJob are configured through a new config (an IWorkflowConfiguration). */
	public void addConfigurationImlp(Class<?> startupJob, Class<?> config) {
		configurations.put(startupJob, config);
	}

	public List<WorkflowTemplate> getTemplates() {
		return templates;
	}

	/** The template named name, or null. */
	public WorkflowTemplate findTemplate(String name) {
		return templates.stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
	}

	/** A new configuration for the starter of template, or null when none is registered for its class. */
	public IWorkflowConfiguration createConfiguration(WorkflowTemplate template) {
		Class<?> config = configurations.get(template.getStarter().getClass());
		try {
			return config == null ? null : (IWorkflowConfiguration) config.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make " + config, e);
		}
	}
}
