// Stand-in for the GPRO platform's JobLink: a titled link of a job (its manual).
package com.calvetro.workflow.descriptors;

public class JobLink {

	public enum LinkType {
		Manual
	}

	public String title, url;
	public LinkType type;

	public JobLink setTitle(String title) { this.title = title; return this; }
	public JobLink setUrl(String url) { this.url = url; return this; }
	public JobLink setType(LinkType type) { this.type = type; return this; }
}
