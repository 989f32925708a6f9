// Stand-in for the GPRO platform's Publication: a citation of a job's tool; it only describes the job, nothing here reads it.
package com.calvetro.workflow.descriptors;

public class Publication {

	public Publication setAuthors(String authors) { return this; }
	public Publication setTitle(String title) { return this; }
	public Publication setJournal(String journal) { return this; }
	public Publication setVolume(int volume) { return this; }
	public Publication setIssue(int issue) { return this; }
	public Publication setYear(int year) { return this; }
	public Publication setPages(String pages) { return this; }
	public Publication setDOI(String doi) { return this; }
	public Publication setPubmed(String pubmed) { return this; }
	public Publication setUrl(String url) { return this; }
}
