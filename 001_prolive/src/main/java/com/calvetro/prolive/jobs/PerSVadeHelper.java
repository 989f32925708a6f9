package com.calvetro.prolive.jobs;

import static com.calvetro.workflow.executer.BashHelper.$;
import static com.calvetro.workflow.executer.BashHelper.assign;
import static com.calvetro.workflow.executer.BashHelper.command_withTrack;
import static com.calvetro.workflow.executer.BashHelper.st;

import com.calvetro.workflow.ISWFJob;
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
	
	/**
	 * The command of a perSVade job: "perSVade <module> <the job's parameters> -o <outdir>", where the
	 * module is the job's id and outdir is ${outputFolder}/<module> (perSVade's --replace deletes its outdir);
	 * then each output variable named in outputKeysAndFiles (key, file, key, file...) is set to its file
	 * inside outdir. A file name may hold a glob, for the names perSVade makes of option values; "" names outdir itself.
	 */
	public static String command(ISWFJob job, String parameters, String... outputKeysAndFiles) {
		String module = job.getJobId(), outdir = $("outputFolder") + "/" + module;
		// parameters is appended directly after the module, so it must start with a space.
		// stripTrailing keeps an empty or space-ended parameters from doubling the gap, e.g. ""
		// gives "perSVade <module> -o "<outdir>"".
		StringBuilder sb = new StringBuilder(command_withTrack(outdir,
				("perSVade " + module + parameters).stripTrailing() + " -o \"" + outdir + "\"", "perSVade " + module));
		// The i + 1 bound reads complete pairs only. A trailing key without a file is ignored, and
		// an empty list adds no assignments.
		for (int i = 0; i + 1 < outputKeysAndFiles.length; i += 2)
			sb.append(st(assign(job.getVariable(outputKeysAndFiles[i]).getBashVarName(), "(\"" + outdir + "\"/" + outputKeysAndFiles[i + 1] + ")", true)));
		return sb.toString();
	}
}
