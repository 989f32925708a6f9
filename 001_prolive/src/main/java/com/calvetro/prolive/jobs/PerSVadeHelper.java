package com.calvetro.prolive.jobs;

import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;

public class PerSVadeHelper {

	public static Publication getCitation() {
		return new Publication().setAuthors("Schikora-Tamarit, M.A. and Gabald\ufffd\ufffdn, T.")
		.setTitle("PerSVade: personalized structural variant detection in any species of interest")
		.setJournal("Genome Biology").setVolume(23).setIssue(1).setYear(2022).setPages("175")
		.setDOI("10.1186/s13059-022-02737-4").setPubmed("35974382");
	}
	
	public static JobLink getWikiLink() {
		return new JobLink().setTitle("perSVade Wiki").setUrl("https://github.com/Gabaldonlab/perSVade/wiki/1.-Pipeline-overview")
		.setType(JobLink.LinkType.Manual);
	}
	
	
	
}
