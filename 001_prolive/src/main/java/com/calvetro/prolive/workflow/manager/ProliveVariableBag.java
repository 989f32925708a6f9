package com.calvetro.prolive.workflow.manager;

/**
 * Keys of the variables that PROlive's jobs share, so that a pipeline can pass one job's outputs
 * to the next job's inputs. Compile-time constants equal to their names (jobs compare them with ==).
 */
public class ProliveVariableBag {

	/**
	 * The tests set these keys by their literal text, so a changed value must be changed there
	 * too.
	 */
	public static final String INPUT_BAM_FILES = "INPUT_BAM_FILES";

	public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";

	public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";
}
