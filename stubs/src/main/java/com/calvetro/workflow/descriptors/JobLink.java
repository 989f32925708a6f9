// Stand-in for the GPRO platform's JobLink: a titled link of a job (its manual); it only describes the job, nothing here reads it.
package com.calvetro.workflow.descriptors;

public class JobLink {

	public enum LinkType {
		Manual
	}

	public JobLink setTitle(String title) { return this; }
	public JobLink setUrl(String url) { return this; }
	public JobLink setType(LinkType type) { return this; }
}
