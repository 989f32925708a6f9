// Stand-in for the GPRO platform's JobsCatalog: the jobs a module offers, its toolboxes, and making a job from an item.
package com.calvetro.workflow.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.ui.menus.JobsToolBox;

public abstract class JobsCatalog {

	/** Toolboxes by application (protocol) name, filled by the module's static block. */
	protected static Map<String, JobsToolBox> toolboxPerApp = new LinkedHashMap<>();
	protected static String defaultToolBoxId;

	protected final ClassLoader classLoader;
	/** The module's own jobs. */
	protected List<JobCatalogItem> jobsItems = new ArrayList<>();
	/** The platform's shared jobs, registered by SharedCatalog.initCatalog. */
	protected List<JobCatalogItem> sharedItems = new ArrayList<>();

	public JobsCatalog(ClassLoader classLoader) {
		this.classLoader = classLoader;
		initCatalog();
	}

	protected abstract void initCatalog();

	public List<JobCatalogItem> getJobsItems() {
		return jobsItems;
	}

	public void addSharedItem(String label, String jobId, String jobClassName) {
		sharedItems.add(new JobCatalogItem(this, label, jobId, jobClassName));
	}

	/** The item whose job id or class name is given, own jobs first; null when none. */
	public JobCatalogItem findItem(String jobIdOrClassName) {
		for (List<JobCatalogItem> items : List.of(jobsItems, sharedItems))
			for (JobCatalogItem item : items)
				if (item.jobId.equals(jobIdOrClassName) || item.jobClassName.equals(jobIdOrClassName))
					return item;
		return null;
	}

	/** The toolbox of an application, or the default one when the id is null or unknown. */
	public static JobsToolBox getToolbox(String toolboxId) {
		JobsToolBox toolbox = toolboxId == null ? null : toolboxPerApp.get(toolboxId);
		return toolbox != null ? toolbox : toolboxPerApp.get(defaultToolBoxId);
	}

	public static class JobCatalogItem {
		public final JobsCatalog owner;
		public final String label, jobId, jobClassName;

		public JobCatalogItem(JobsCatalog owner, String label, String jobId, String jobClassName) {
			this.owner = owner;
			this.label = label;
			this.jobId = jobId;
			this.jobClassName = jobClassName;
		}

		/** A new job of this item, made through the catalog's ClassLoader. */
		public ISWFJob createJob() {
			try {
				return (ISWFJob) Class.forName(jobClassName, true, owner.classLoader).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No job " + jobClassName, e);
			}
		}
	}
}
