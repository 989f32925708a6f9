package com.calvetro.prolive.workflow.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowConfiguration;

/**
 * The experiment a user describes for a PROlive pipeline: the paired FASTQ files of each sample, the sample (library)
 * names and the reference genome, put into ProlivePipelineStarter's INPUT_FILES, INPUT_LIBRARY and INPUT_REF_FASTA.
 */
public class ProliveExperimentConfiguration implements IWorkflowConfiguration {

	public static final String INPUT_FILES = "INPUT_FILES";

	/** R1, R2 of the first sample, then of the next one... */
	private final List<String> fastqFiles = new ArrayList<>();
	private final List<String> sampleNames = new ArrayList<>();
	private String refGenome = "";

	public void addSample(String name, String fastq1, String fastq2) {
		sampleNames.add(name);
		fastqFiles.add(fastq1);
		fastqFiles.add(fastq2);
	}

	public void setReferenceGenome(String fasta) {
		refGenome = fasta;
	}

	/** INPUT_FILES (FASTQ files, pair after pair), INPUT_LIBRARY (sample names), INPUT_REF_FASTA; lists comma-separated. */
	@Override
	public void setValue(String key, String value) {
		// A blank value gives no items rather than one empty item; " a , b " gives [a, b].
		List<String> items = value.isBlank() ? List.of() : Arrays.asList(value.trim().split("\\s*,\\s*"));
		switch (key) {
		case INPUT_FILES -> {
			fastqFiles.clear();
			fastqFiles.addAll(items);
		}
		case ProlivePipelineStarter.INPUT_LIBRARY_NAMES -> {
			sampleNames.clear();
			sampleNames.addAll(items);
		}
		case ProlivePipelineStarter.INPUT_REF_FASTA -> refGenome = value.trim();
		default -> throw new IllegalArgumentException("The experiment has no " + key + " (" + INPUT_FILES + ", "
				+ ProlivePipelineStarter.INPUT_LIBRARY_NAMES + ", " + ProlivePipelineStarter.INPUT_REF_FASTA + ")");
		}
	}

	@Override
	public String configure(ISWFJob starter) {
		// Checked before the starter is touched, so a refused experiment leaves it as it was. The
		// message is returned, and null means accepted.
		if (fastqFiles.isEmpty() || fastqFiles.size() % 2 != 0)
			return "the FASTQ files go in pairs, R1 then R2 of each sample (" + fastqFiles.size() + " given)";
		if (refGenome.isEmpty())
			return "no reference genome (" + ProlivePipelineStarter.INPUT_REF_FASTA + ") given";
		List<String> names = new ArrayList<>(sampleNames);
		// Runs only when no names were given. Each name comes from the pair's R1: ".gz" is dropped
		// before the basename is taken, and a trailing "_R1", ".R1", "_1" or ".1" is dropped
		// after.
		for (int i = 0; sampleNames.isEmpty() && i < fastqFiles.size(); i += 2)
			names.add(FilenameUtils.getBasename(fastqFiles.get(i).replaceFirst("\\.gz$", "")).replaceFirst("[._]R?1$", ""));
		// Names the user gives must be one per pair, in the order of the pairs.
		if (names.size() * 2 != fastqFiles.size())
			return names.size() + " sample names for " + fastqFiles.size() / 2 + " pairs of FASTQ files";
		starter.getVariable(INPUT_FILES).setValues(fastqFiles);
		starter.getVariable(ProlivePipelineStarter.INPUT_LIBRARY_NAMES).setValues(names);
		starter.setValue(ProlivePipelineStarter.INPUT_REF_FASTA, refGenome);
		return null;
	}
}
