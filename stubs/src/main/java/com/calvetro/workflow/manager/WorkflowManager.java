// Stand-in for the GPRO platform's WorkflowManager: the runner of jobs (catalogs and pipelines build on it).
package com.calvetro.workflow.manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.JobVariable;

public class WorkflowManager implements IWorkflowManager {

	/** Bash functions and variables that generated commands rely on. */
	static final String RUNTIME = String.join("\n",
			"tmpFolder=\"${outputFolder}/tmp\"",
			"mkdir -p \"$tmpFolder\"",
			"newline=$'\\n'",
			"_jobFailed=0",
			"hlp_failed() { echo \"[ERROR] $1 failed\"; _jobFailed=1; return 1; }",
			"hlp_item() { _inputFile=\"$1\"; inputFileBaseName=\"${1##*/}\"; inputFileBaseName=\"${inputFileBaseName%.*}\"; }",
			"hlp_baseName() { local b=\"${1##*/}\"; echo \"${b%.*}\"; }",
			"hlp_join() { local sep=\"$1\" out=\"\" x; shift; for x in \"$@\"; do out=\"${out:+$out$sep}$x\"; done; echo \"$out\"; }",
			"getSortOrder() { samtools view -H \"$1\" | sed -n 's/^@HD.*SO:\\([^[:space:]]*\\).*/\\1/p' | head -n 1; }",
			"getSamRG() { samtools view -H \"$1\" | sed -n 's/^@RG.*SM:\\([^[:space:]]*\\).*/\\1/p' | head -n 1; }",
			"hlp_lncName() { local a=\"$1\" b=\"$2\" i=0 p; while [ $i -lt ${#a} ] && [ \"${a:i:1}\" == \"${b:i:1}\" ]; do i=$((i+1)); done;",
			"  p=\"${a:0:i}\"; while [[ \"$p\" == *[._-] ]]; do p=\"${p%?}\"; done; echo \"$p\"; }",
			"hlp_lncNamesArr() { local arr=(\"${!1}\") p x; p=\"${arr[0]}\"; for x in \"${arr[@]:1}\"; do p=\"$(hlp_lncName \"$p\" \"$x\")\"; done; echo \"$p\"; }",
			"");

	public WorkflowManager() {
	}

	@Override
	public ISWFJob createJob(String jobIdOrClassName) {
		try {
			return (ISWFJob) Class.forName(jobClassName(jobIdOrClassName), true, getClass().getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No job " + jobIdOrClassName, e);
		}
	}

	/** The class name of a job id; the catalog lookup goes here. A class name stays itself. */
	protected String jobClassName(String jobIdOrClassName) {
		return jobIdOrClassName;
	}

	@Override
	public String validate(ISWFJob job) {
		if (job.isValid())
			return null;
		for (JobVariable var : job.getVariables())
			if (var.getErrMsg() != null)
				return job.getJobId() + ": " + var.getDescriptor().getVariableName() + " (" + var.getKey() + "): " + var.getErrMsg();
		return job.getJobId() + ": the values are not valid";
	}

	@Override
	public File writeScript(ISWFJob job, File outputFolder) throws IOException {
		outputFolder = outputFolder.getAbsoluteFile();
		Files.createDirectories(outputFolder.toPath());
		StringBuilder sb = new StringBuilder("#!/usr/bin/env bash\n# " + job.getJobName() + " (" + job.getJobId() + ")\n");
		sb.append("export PATH=" + quote(Constants.PIPELINE_BASE_PATH) + ":\"$PATH\"\n");
		sb.append("outputFolder=" + quote(outputFolder.getPath()) + "\n").append(RUNTIME);
		sb.append("# job variables\n");
		for (JobVariable var : job.getVariables()) {
			boolean empty = isOutput(var) && !var.hasMapping();
			List<String> items = new ArrayList<>();
			for (String item : empty ? List.<String>of() : var.getValues())
				items.add(quote(item));
			String value = String.join(" ", items);
			sb.append(var.getBashVarName()).append('=').append(var.isList() ? "(" + value + ")" : value.isEmpty() ? "''" : value).append('\n');
		}
		sb.append("# command\n").append(job.buildCommand()).append("\n# outputs, read back by the workflow manager\n{\n");
		for (JobVariable var : job.getVariables())
			if (isOutput(var))
				sb.append("printf '" + var.getKey() + "\\t%s\\n' \"${" + var.getBashVarName() + "[@]}\"\n");
		sb.append("} > " + quote(outputsFile(job, outputFolder).getPath()) + "\nexit $_jobFailed\n");
		File script = new File(outputFolder, job.getJobId() + ".sh");
		Files.writeString(script.toPath(), sb);
		return script;
	}

	@Override
	public JobRun run(ISWFJob job, File outputFolder) throws IOException, InterruptedException {
		for (JobVariable var : job.getVariables())
			if (var.hasMapping())
				var.setValues(var.getMapping().getValues());
		String refusal = validate(job);
		if (refusal != null)
			return new JobRun(refusal, null, null, -1, Map.of());
		File script = writeScript(job, outputFolder);
		File log = new File(script.getParentFile(), job.getJobId() + ".log");
		File outputs = outputsFile(job, script.getParentFile());
		Files.deleteIfExists(outputs.toPath());
		int exitCode = new ProcessBuilder("bash", script.getPath()).directory(script.getParentFile())
				.redirectErrorStream(true).redirectOutput(log).start().waitFor();
		Map<String, List<String>> values = new LinkedHashMap<>();
		for (JobVariable var : job.getVariables())
			if (isOutput(var))
				values.put(var.getKey(), new ArrayList<>());
		if (outputs.exists())
			for (String line : Files.readAllLines(outputs.toPath())) {
				String[] kv = line.split("\t", 2);
				if (kv.length == 2 && !kv[1].isEmpty() && values.containsKey(kv[0]))
					values.get(kv[0]).add(kv[1]);
			}
		values.forEach((key, items) -> job.getVariable(key).setValues(items));
		return new JobRun(null, script, log, exitCode, values);
	}

	private static boolean isOutput(JobVariable var) {
		return var.getDescriptor().getRole() == VariableRole.Output;
	}

	private static File outputsFile(ISWFJob job, File outputFolder) {
		return new File(outputFolder, job.getJobId() + ".outputs");
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
