// Stand-in for the GPRO platform's WorkflowManager: the runner of jobs (catalogs and pipelines build on it).
package com.calvetro.workflow.manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.di.annotations.Optional;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.JobsCatalog.JobCatalogItem;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.template.WorkflowTemplate.Link;
import com.calvetro.workflow.variables.JobVariable;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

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

	/** The catalogs that the e4 context holds when DI makes the manager. */
	@Inject @Optional
	private JobsCatalog jobsCatalog;
	@Inject @Optional
	private WorkflowCatalog workflowCatalog;

	public WorkflowManager() {
	}

	/** Once DI has set the catalogs: the pipelines catalog gets this manager, then builds its templates. */
	@PostConstruct
	public void initWorkflowCatalog() {
		if (workflowCatalog != null)
			workflowCatalog.init(this);
	}

	@Override
	public JobsCatalog getJobsCatalog() {
		return jobsCatalog;
	}

	@Override
	public WorkflowCatalog getWorkflowCatalog() {
		return workflowCatalog;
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

	/** The class name of a job id or class name in the jobs catalog; else a class name stays itself. */
	protected String jobClassName(String jobIdOrClassName) {
		JobCatalogItem item = jobsCatalog == null ? null : jobsCatalog.findItem(jobIdOrClassName);
		return item == null ? jobIdOrClassName : item.jobClassName;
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
			boolean empty = isOutput(var) && !var.hasMapping() || !var.isEnabled();
			List<String> items = new ArrayList<>();
			for (String item : empty ? List.<String>of() : var.getValues())
				items.add(quote(item));
			String value = String.join(" ", items);
			sb.append(var.getBashVarName()).append('=').append(var.isList() ? "(" + value + ")" : value.isEmpty() ? "''" : value).append('\n');
		}
		sb.append("# command\n").append(job.buildCommand()).append("\n# outputs, read back by the workflow manager\n{ :\n");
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

	@Override
	public PipelineRun runPipeline(WorkflowTemplate template, IWorkflowConfiguration configuration, File outputFolder) throws IOException, InterruptedException {
		List<JobRun> runs = new ArrayList<>();
		String refusal = configuration == null ? null : configuration.configure(template.getStarter());
		if (refusal != null)
			return new PipelineRun(template.getStarter().getJobId() + " refused: " + refusal, runs);
		for (ISWFJob job : template.getJobs()) {
			List<Link> links = template.linksInto(job);
			int samples = 1;
			for (Link link : links)
				if (link.columns == null && !job.getVariable(link.inputKey).isList())
					samples = Math.max(samples, link.source.getValues().size() / (link.mate < 0 ? 1 : 2));
			Map<String, List<String>> outputs = new LinkedHashMap<>();
			for (int i = 0; i < samples; i++) {
				File folder = new File(outputFolder, job.getJobId() + (samples == 1 ? "" : "/sample" + (i + 1)));
				for (Link link : links)
					job.getVariable(link.inputKey).setMapping(pick(link, i, samples, folder));
				JobRun run = run(job, folder);
				runs.add(run);
				for (Link link : links)
					job.getVariable(link.inputKey).setMapping(link.source);
				if (!run.ok())
					return new PipelineRun(job.getJobId() + (run.refusal != null ? " refused: " + run.refusal
							: " failed with exit code " + run.exitCode + ", see " + run.log), runs);
				run.outputs.forEach((key, items) -> outputs.computeIfAbsent(key, k -> new ArrayList<>()).addAll(items));
			}
			outputs.forEach((key, items) -> job.getVariable(key).setValues(items));
		}
		return new PipelineRun(null, runs);
	}

	/** What the input of link takes for sample i of n: its source, the item of that sample, or a table written in folder. */
	private static JobVariable pick(Link link, int i, int n, File folder) throws IOException {
		List<String> all = link.source.getValues(), items;
		if (link.columns != null) {
			StringBuilder table = new StringBuilder(link.header).append('\n');
			for (int row = 0; row < all.size(); row++) {
				List<String> cells = new ArrayList<>();
				for (JobVariable column : link.columns) {
					int per = column.getValues().size() / all.size();
					cells.addAll(column.getValues().subList(row * per, row * per + per));
				}
				table.append(String.join("\t", cells)).append('\n');
			}
			File file = new File(folder, link.inputKey + ".tab");
			Files.createDirectories(folder.toPath());
			Files.writeString(file.toPath(), table);
			items = List.of(file.getAbsolutePath());
		} else if (link.mate >= 0)
			items = 2 * i + link.mate < all.size() ? List.of(all.get(2 * i + link.mate)) : List.of();
		else if (n > 1 && all.size() == n && !link.to.getVariable(link.inputKey).isList())
			items = List.of(all.get(i));
		else
			return link.source;
		JobVariable picked = JobVariable.create(link.source.getDescriptor(), "pick");
		picked.setValues(items);
		return picked;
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
