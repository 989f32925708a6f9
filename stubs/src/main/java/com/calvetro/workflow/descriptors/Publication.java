// Stand-in for the GPRO platform's Publication: a citation of a job's tool.
package com.calvetro.workflow.descriptors;

public class Publication {

	public String authors, title, journal, pages, doi, pubmed, url;
	public int volume, issue, year;

	public Publication setAuthors(String authors) { this.authors = authors; return this; }
	public Publication setTitle(String title) { this.title = title; return this; }
	public Publication setJournal(String journal) { this.journal = journal; return this; }
	public Publication setVolume(int volume) { this.volume = volume; return this; }
	public Publication setIssue(int issue) { this.issue = issue; return this; }
	public Publication setYear(int year) { this.year = year; return this; }
	public Publication setPages(String pages) { this.pages = pages; return this; }
	public Publication setDOI(String doi) { this.doi = doi; return this; }
	public Publication setPubmed(String pubmed) { this.pubmed = pubmed; return this; }
	public Publication setUrl(String url) { this.url = url; return this; }

	/** "Authors (year). Title. Journal volume(issue):pages. doi:..." with the parts that are set. */
	@Override
	public String toString() {
		return authors + " (" + year + "). " + title + "."
				+ (journal == null ? "" : " " + journal + " " + volume + "(" + issue + "):" + pages + ".")
				+ (doi == null ? "" : " doi:" + doi) + (url == null ? "" : " " + url);
	}
}
