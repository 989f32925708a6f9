// Stand-in for the GPRO platform's WorkflowJob: a job's id, descriptor and variables, looked up by key or switch.
package com.calvetro.workflow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

public abstract class WorkflowJob {

	private final String jobId, jobName;
	protected JobDescriptor jobDesc;
	private final Map<String, JobVariable> variablesByKey = new LinkedHashMap<>();

	protected WorkflowJob(String jobId, String jobName) {
		this.jobId = jobId;
		this.jobName = jobName;
		jobDesc = new JobDescriptor();
	}

	/** Makes one variable per descriptor of jobDesc, of the class its type asks for. */
	protected void createVariables() {
		for (VariableDescriptor d : jobDesc.getVariables())
			variablesByKey.put(d.getKey(), JobVariable.create(d, jobId));
	}

	public String getJobId() { return jobId; }
	public String getJobName() { return jobName; }
	public JobDescriptor getJobDescriptor() { return jobDesc; }
	/** The variables in the order their descriptors were added. */
	public Collection<JobVariable> getVariables() { return variablesByKey.values(); }

	/** The variable of key, or null. */
	public JobVariable getVariable(String key) {
		return variablesByKey.get(key);
	}

	/** The variable whose primary switch is cmdSwitch (the last added when several), or null. */
	public JobVariable getVariableByCMDSwitch(String cmdSwitch) {
		VariableDescriptor d = jobDesc.getVariableDescByCMDSwitch(cmdSwitch);
		return d == null ? null : variablesByKey.get(d.getKey());
	}

	/** The lines of resource folder/name of classLoader; none when it is absent. */
	public static List<String> loadJobResource(String folder, String name, ClassLoader classLoader) {
		try (InputStream in = classLoader.getResourceAsStream(folder + "/" + name)) {
			if (in == null)
				return new ArrayList<>();
			return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
