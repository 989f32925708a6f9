// Stand-in for the GPRO platform's SharedCatalog: the jobs and citations shared by all GPRO modules.
package com.calvetro.shared.jobs;

import com.calvetro.workflow.descriptors.Publication;

public class SharedCatalog {

	public static Publication getSamtoolsCitation() {
		return new Publication()
				.setAuthors("Li, H., Handsaker, B., Wysoker, A., Fennell, T., Ruan, J., Homer, N., Marth, G., Abecasis, G., Durbin, R. and 1000 Genome Project Data Processing Subgroup")
				.setTitle("The Sequence Alignment/Map format and SAMtools")
				.setJournal("Bioinformatics").setVolume(25).setIssue(16).setYear(2009).setPages("2078-2079")
				.setDOI("10.1093/bioinformatics/btp352").setPubmed("19505943");
	}
}
