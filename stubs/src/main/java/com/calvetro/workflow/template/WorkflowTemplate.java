// Stand-in for the GPRO platform's WorkflowTemplate: a pipeline, its jobs in order (the starter first) and the links between them.
package com.calvetro.workflow.template;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.JobVariable;

public class WorkflowTemplate {

	/** The tags a pipeline is filtered by. */
	public static class Metadata {
		private final Set<String> tags = new LinkedHashSet<>();

		public void addTag(String tag) { tags.add(tag); }
		public boolean hasTag(String tag) { return tags.contains(tag); }
		public Set<String> getTags() { return tags; }
	}

	/**
	 * An input of a job fed by another job's output (mate -1) or, for paired files, by mate 0 or 1 of each pair; or,
	 * when columns is set, by a tab-separated table: the header, then one row per item of the first column, each
	 * column giving its items of that row (two cells for a column of pairs).
	 */
	public static class Link {
		public final ISWFJob to;
		public final String inputKey;
		public final JobVariable source;
		public final int mate;
		public final String header;
		public final List<JobVariable> columns;

		Link(ISWFJob to, String inputKey, JobVariable source, int mate, String header, List<JobVariable> columns) {
			this.to = to;
			this.inputKey = inputKey;
			this.source = source;
			this.mate = mate;
			this.header = header;
			this.columns = columns;
		}
	}

	private final String name, description;
	private final Metadata metadata = new Metadata();
	private final List<ISWFJob> jobs = new ArrayList<>();
	private final List<Link> links = new ArrayList<>();

	public WorkflowTemplate(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public Metadata getMetadata() { return metadata; }
	/** The jobs in the order they run, the starter first. */
	public List<ISWFJob> getJobs() { return jobs; }
	public ISWFJob getStarter() { return jobs.get(0); }
	public List<Link> getLinks() { return links; }

	/** Adds job as the next one to run. */
	public <T extends ISWFJob> T addJob(T job) {
		jobs.add(job);
		return job;
	}

	/** The job of jobId, or null. */
	public ISWFJob getJob(String jobId) {
		for (ISWFJob job : jobs)
			if (job.getJobId().equals(jobId))
				return job;
		return null;
	}

	/** inputKey of to takes the value of outputKey of from. */
	public void link(ISWFJob from, String outputKey, ISWFJob to, String inputKey) {
		add(new Link(to, inputKey, from.getVariable(outputKey), -1, null, null));
	}

	/** Paired files: mate1Key of to takes the first file of each pair of outputKey, mate2Key the second. */
	public void linkMates(ISWFJob from, String outputKey, ISWFJob to, String mate1Key, String mate2Key) {
		add(new Link(to, mate1Key, from.getVariable(outputKey), 0, null, null));
		add(new Link(to, mate2Key, from.getVariable(outputKey), 1, null, null));
	}

	/** inputKey of to takes a table written at run time: header, then per sample the items of columns. */
	public void linkTable(ISWFJob to, String inputKey, String header, JobVariable... columns) {
		add(new Link(to, inputKey, columns[0], -1, header, List.of(columns)));
	}

	private void add(Link link) {
		link.to.getVariable(link.inputKey).setMapping(link.source);
		links.add(link);
	}

	/** The links into job. */
	public List<Link> linksInto(ISWFJob job) {
		return links.stream().filter(l -> l.to == job).toList();
	}
}
