// Stand-in for the GPRO platform's PipelinesCreatorHelper: made by DI; builds templates from jobs the manager makes.
package com.calvetro.workflow.manager;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.template.WorkflowTemplate;

public class PipelinesCreatorHelper {

	/** A template whose first job, the starter, is made by manager from starterJobId. */
	public static WorkflowTemplate createTemplate(IWorkflowManager manager, String name, String description, String starterJobId, String... tags) {
		WorkflowTemplate template = new WorkflowTemplate(name, description);
		for (String tag : tags)
			template.getMetadata().addTag(tag);
		template.addJob(manager.createJob(starterJobId));
		return template;
	}

	/** Adds the job of jobId, made by manager, as the template's next job. */
	public static ISWFJob addJob(IWorkflowManager manager, WorkflowTemplate template, String jobId) {
		return template.addJob(manager.createJob(jobId));
	}
}
