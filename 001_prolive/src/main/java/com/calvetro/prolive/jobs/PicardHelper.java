/*
 * Static helpers for Picard-based job descriptors: help text, citations and manual links, a shared
 * create-index option, a required BAM input variable, and bash fragments. generateCheckandSortBam
 * writes the script steps that define the shell variable tmpFolder, and getTmpOption's TMP_DIR
 * setting refers to that same variable, so it belongs in scripts where the sort step came first.
 */
package com.calvetro.prolive.jobs;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class PicardHelper {
	
	
	public static final String PICARD_OPTION_SWITCH_CREATE_INDEX = "CREATE_INDEX";
	/**
	 * Spells the create-index switch with the "=" separator and the value "true", the same
	 * parameter and separator that createPicardSharedOptions sets up.
	 */
	public static final String PICARD_OPTION_SWITCH_CREATE_INDEX_CHECK = PICARD_OPTION_SWITCH_CREATE_INDEX + "=true";

	public static String getDesc(String programDesc) {
		// A null description becomes empty, so the result then ends with the fixed blurb and a
		// newline.
		if(programDesc == null) programDesc = "";
		return "Picard is a set of command line tools for manipulating high-throughput sequencing (HTS) data and formats such as SAM/BAM/CRAM and VCF.\n"+ programDesc;
	}

	public static String getPicardCmdPrefix() {
		return Constants.PIPELINE_PICARD_EXE; 
	}
	
	public static void getCitation(JobDescriptor jobDesc) {
		jobDesc.addPublication(new Publication().setAuthors("Wysoker A, Tibbetts K, Fennell T. 2011").setTitle("PicardTools 1.5.3").setYear(2011)
				.setUrl("http://sourceforge.net/projects/picard/files/picard-tools/"));		
	}
	
	public static String getCitation() {
		return "<a href=\"http://broadinstitute.github.io/picard/\">http://broadinstitute.github.io/picard/</a>";
	}

	public static String getCitation(String extCite) {
		return getCitation()+"\n"+extCite;
	}

	/**
	 * For "SortSam" this gives the name, two spaces, then an HTML anchor whose fragment is
	 * "SortSam".
	 */
	public static String getManualPage(String pName) {
		return pName+"  <a href=\"https://broadinstitute.github.io/picard/command-line-overview.html#"+pName+"\"> Manual Page</a>";
	}
	
	public static JobLink getManualLink(String pName) {
		return new JobLink().setTitle(pName)
				.setUrl("https://broadinstitute.github.io/picard/command-line-overview.html#"+pName)
				.setType(JobLink.LinkType.Manual);
	}

	
	/**
	 * Appends, in order: the temp folder setup, a per-file block over inputBams, then wait. Each
	 * input whose reported sort order differs from sortOrder is sorted by samtools in the
	 * background into tmpFolder, keeping its base name and extension, and that path is stored at
	 * the same index in outputBams. An input already in order is stored there unchanged. The
	 * trailing wait holds the script until every background sort has finished, so later steps
	 * never read a half-written file.
	 */
	public static void generateCheckandSortBam(StringBuilder command, FilesVariable inputBams, FilesVariable outputBams, String sortOrder) {
		command.append(BashHelper.st("tmpFolder=\"${outputFolder}/sort_tmp\""));
		command.append(BashHelper.st("mkdir -p ${tmpFolder}"));

		command.append(BashHelper.Batcher_noLog(inputBams, 
				BashHelper.st("sortType=$(getSortOrder $_inputFile)")+ 
				BashHelper.st("fileExt="+BashHelper.getExt("_inputFile"))+ 
				BashHelper.If(BashConditions.notEqual("${sortType}", sortOrder))
				.Then(
							Tracking.trackLog("$_inputFile is not sorted. Trying to Sort it.",true)
						+BashHelper.st(BashHelper.assign(outputBams,"${_i}", "${tmpFolder}/${inputFileBaseName}.${fileExt}"))
						+BashHelper.st("command_Id=\"${_i}_${inputFileBaseName}\"")
						+BashHelper.command_background_withTrack("$_inputFile",
								" samtools sort -o "+
										outputBams.$("${_i}") + " ${_inputFile}","command_Id","Sorting Bam File"))
				.Else( BashHelper.st(BashHelper.assign(outputBams, "${_i}", "${_inputFile}"))),true));
		command.append(BashHelper.st("wait"));
	}

	public static void createPicardSharedOptions(JobDescriptor jobDesc) {
		SelectionListVariableDescriptor optionalVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
		
		optionalVar.setVariableName("Create a BAM index when writing a coordinate-sorted BAM file");
		optionalVar.addOptionValue("true");
		optionalVar.addOptionValue("false");
		optionalVar.setCommandParamaterSep("=");
		optionalVar.setHelpMsg("Whether to create a BAM index when writing a coordinate-sorted BAM file or not. Default value: false");
		optionalVar.setCommandParamater(PICARD_OPTION_SWITCH_CREATE_INDEX);
		jobDesc.addVariable( optionalVar);
	}
	
	
		
	public static VariableDescriptor createInputBamFilesVar() {
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Bam Files");
		varReadInputFile.setHelpMsg("Input Bam Files.");
		varReadInputFile.addAcceptedFileFormat("BAM");
		return varReadInputFile;
	}
	
	/**
	 * The leading and trailing spaces let the text sit between other arguments; bash expands
	 * $tmpFolder when the script runs.
	 */
	public static String getTmpOption() {
		return " TMP_DIR=$tmpFolder ";
	}	
	
}
