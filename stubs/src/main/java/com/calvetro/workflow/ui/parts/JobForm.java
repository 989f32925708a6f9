// Stand-in for the GPRO platform's job form (workflow.ui): a job's inputs and options, its description, Run, the log and outputs.
package com.calvetro.workflow.ui.parts;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor.OptionValue;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.IWorkflowManager.PipelineRun;
import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JobForm {

	/** What Run does with the job whose values the form has set: a run of the job, or of a pipeline it starts. */
	public interface Runner {
		PipelineRun run(ISWFJob job, File outputFolder) throws IOException, InterruptedException;
	}

	private final IWorkflowManager manager;
	private final ScrolledComposite scroll;
	private Composite content;
	/** Job -> its variable key -> the value the user sees. */
	private final Map<ISWFJob, Map<String, Supplier<String>>> fields = new LinkedHashMap<>();
	private Label message;
	private Text log, outputs;

	public JobForm(Composite parent, IWorkflowManager manager) {
		this.manager = manager;
		scroll = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		scroll.addListener(SWT.Resize, e -> {
			if (content != null)
				layout();
		});
	}

	public IWorkflowManager getManager() {
		return manager;
	}

	/** The form of a job that Run runs through the manager: a refusal, or its run. */
	public void show(ISWFJob job) {
		show(job, job.getJobName(), job.getJobDescriptor().getDesc(), (j, folder) -> {
			JobRun run = manager.run(j, folder);
			return new PipelineRun(run.refusal != null ? run.refusal : run.ok() ? null : "The run failed (exit code " + run.exitCode + "), see the log.",
					run.refusal != null ? List.of() : List.of(run));
		});
	}

	/** The form of a job (inputs, then options) under a title and a description, and Run, which hands the job to runner. */
	public void show(ISWFJob job, String title, String description, Runner runner) {
		show(job, title, description, runner, Map.of());
	}

	/** The same, then, under each job's name, the variables of jobInputs that Run sets on that job (a pipeline's jobs). */
	public void show(ISWFJob job, String title, String description, Runner runner, Map<ISWFJob, List<JobVariable>> jobInputs) {
		if (content != null)
			content.dispose();
		fields.clear();
		content = new Composite(scroll, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		Label name = new Label(content, SWT.NONE);
		name.setText(title);
		name.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		Label desc = new Label(content, SWT.WRAP);
		desc.setText(description);
		desc.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (VariableRole role : List.of(VariableRole.Input, VariableRole.Option))
			addGroup(job, role == VariableRole.Input ? "Inputs" : "Options", job.getVariables().stream().filter(var -> var.getDescriptor().getRole() == role).toList());
		jobInputs.forEach((other, vars) -> addGroup(other, other.getJobName(), vars));
		Button run = new Button(content, SWT.PUSH);
		run.setText("Run");
		run.addListener(SWT.Selection, e -> run(job, runner));
		message = new Label(content, SWT.WRAP);
		message.setForeground(content.getDisplay().getSystemColor(SWT.COLOR_RED));
		message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		outputs = text("Outputs", 80);
		log = text("Log", 300);
		scroll.setContent(content);
		layout();
	}

	private void addGroup(ISWFJob job, String title, List<JobVariable> vars) {
		Group group = null;
		for (JobVariable var : vars) {
			VariableDescriptor d = var.getDescriptor();
			if (d instanceof SelectionListVariableDescriptor && !((SelectionListVariableDescriptor) d).isGUIVisible())
				continue;
			if (group == null) {
				group = new Group(content, SWT.NONE);
				group.setText(title);
				group.setLayout(new GridLayout(2, false));
				group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			}
			Label label = new Label(group, SWT.NONE);
			label.setText(d.getVariableName() + (d.isRequired ? " *" : ""));
			Control field = addField(group, fields.computeIfAbsent(job, j -> new LinkedHashMap<>()), var);
			field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (d.getHelpMsg() != null) {
				label.setToolTipText(d.getHelpMsg());
				field.setToolTipText(d.getHelpMsg());
			}
		}
	}

	/** Into jobFields: text for files, strings and numbers; a check box for Checked; a combo of the labels for SelectionList. */
	private Control addField(Composite group, Map<String, Supplier<String>> jobFields, JobVariable var) {
		VariableDescriptor d = var.getDescriptor();
		if (d.getType() == VariableType.Checked) {
			Button check = new Button(group, SWT.CHECK);
			check.setSelection("true".equals(var.getValue()));
			jobFields.put(var.getKey(), () -> String.valueOf(check.getSelection()));
			return check;
		}
		if (d.getType() == VariableType.SelectionList) {
			List<OptionValue> options = ((SelectionListVariableDescriptor) d).getOptionValues();
			Combo combo = new Combo(group, SWT.READ_ONLY);
			for (OptionValue o : options) {
				combo.add(o.label);
				if (o.value.equals(var.getValue()))
					combo.select(combo.getItemCount() - 1);
			}
			jobFields.put(var.getKey(), () -> combo.getSelectionIndex() < 0 ? "" : options.get(combo.getSelectionIndex()).value);
			return combo;
		}
		Text text = new Text(group, SWT.BORDER);
		text.setText(var.getValue());
		jobFields.put(var.getKey(), text::getText);
		return text;
	}

	private Text text(String title, int height) {
		new Label(content, SWT.NONE).setText(title);
		Text text = new Text(content, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.heightHint = height;
		text.setLayoutData(data);
		return text;
	}

	/** Sets the job's values from the fields; the runner runs it in a new folder under OUTPUT_ROOT; shows what it gave. */
	private void run(ISWFJob job, Runner runner) {
		message.setText("");
		log.setText("");
		outputs.setText("");
		try {
			fields.forEach((j, values) -> values.forEach((key, value) -> j.setValue(key, value.get())));
			Path root = Files.createDirectories(Path.of(Constants.OUTPUT_ROOT));
			showRun(runner.run(job, Files.createTempDirectory(root, job.getJobId() + "-").toFile()));
		} catch (IOException | RuntimeException e) {
			message.setText(String.valueOf(e.getMessage()));
			layout();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The message (a refusal or the failed job), then each job run's script, exit code and log (or its refusal), and its output values. */
	private void showRun(PipelineRun run) throws IOException {
		message.setText(run.ok() ? "" : run.message);
		StringBuilder logs = new StringBuilder(), values = new StringBuilder();
		for (JobRun jobRun : run.runs) {
			if (jobRun.script == null) {
				logs.append("refused: ").append(jobRun.refusal).append('\n');
				continue;
			}
			String name = jobRun.script.getName().replaceFirst("\\.sh$", "");
			if (jobRun.script.getParentFile().getName().startsWith("sample"))
				name += " (" + jobRun.script.getParentFile().getName() + ")";
			logs.append("== ").append(name).append(": ").append(jobRun.script).append(" (exit code ").append(jobRun.exitCode).append(")\n")
					.append(Files.readString(jobRun.log.toPath())).append('\n');
			for (Map.Entry<String, List<String>> e : jobRun.outputs.entrySet())
				values.append(run.runs.size() > 1 ? name + ": " : "").append(e.getKey()).append(" = ").append(String.join(", ", e.getValue())).append('\n');
		}
		log.setText(logs.toString());
		outputs.setText(values.toString());
		layout();
		scroll.setOrigin(0, message.getLocation().y);
	}

	private void layout() {
		content.layout(true, true);
		scroll.setMinSize(content.computeSize(Math.max(400, scroll.getClientArea().width), SWT.DEFAULT));
	}

	public String getMessage() {
		return message.getText();
	}

	public String getLog() {
		return log.getText();
	}

	public String getOutputs() {
		return outputs.getText();
	}
}
