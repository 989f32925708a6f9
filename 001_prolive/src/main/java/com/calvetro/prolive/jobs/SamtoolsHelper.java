/*
 * Static helpers for samtools jobs: the reference fasta input variable, the command prefix, and
 * the option variables of the mpileup sub-program. createMpileupOptions adds ten options to a job
 * descriptor in a fixed order. Each one is tagged with the Mpileup constant as both its variable
 * group and its sub-program name, so all ten share one grouping key.
 */
package com.calvetro.prolive.jobs;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class SamtoolsHelper {

	/**
	 * Serves as both group name and sub-program name for every mpileup option, so changing it
	 * moves all ten together.
	 */
	public static final String Mpileup = "Mpileup";
	
	public static VariableDescriptor createReferenceVar() {
		// A single file in the input role, handed to the command after -f.
		VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReferenceFasta.setVariableName("Input Reference fasta file");
		varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
		varReferenceFasta.setHelpMsg("Reference fasta file.");
		varReferenceFasta.setCommandParamater("-f");
		return varReferenceFasta;
	}
	
	
	public static String getSamtoolsCmdPrefix() {
		// The trailing space lets callers append the subcommand directly, as in prefix + "mpileup
		// ...".
		return Constants.PIPELINE_BASE_PATH + "samtools.1.8 ";
	}

	/**
	 * Five options are on/off checkboxes, four take an integer and one takes a file; only the BAQ
	 * switch gets a default, "true". Each descriptor is added before optionVar is reassigned, so
	 * no two options share an object.
	 */
	public static void createMpileupOptions(JobDescriptor jobDesc) {
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Disable probabilistic realignment for the computation of base alignment quality (BAQ)");
		optionVar.setHelpMsg("Disable probabilistic realignment for the computation of base alignment quality (BAQ). BAQ is the Phred-scaled probability of a read base being misaligned. Applying this option greatly helps to reduce false SNPs caused by misalignments.");
		optionVar.setCommandParamater("-B");
		optionVar.setCommandParamaterAlt("--no-BAQ");
		optionVar.setDefaultValue("true");
		
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		
		// Reassignment starts a new descriptor; the previous one survives only through the
		// addVariable call just before, so removing such a call drops that option.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Assume the quality is in the Illumina 1.3+ encoding");
		optionVar.setHelpMsg("Assume the quality is in the Illumina 1.3+ encoding");
		optionVar.setCommandParamater("-6");
		optionVar.setCommandParamaterAlt("--illumina1.3+");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);		
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Do not skip anomalous read pairs in variant calling");
		optionVar.setHelpMsg("Do not skip anomalous read pairs in variant calling");
		optionVar.setCommandParamater("-A");
		optionVar.setCommandParamaterAlt("--count-orphans");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);		

		// Unlike the checkbox switches above, this option carries an integer value, as in
		// samtools's -C 50.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Coefficient for adjusting Mapping Quality");
		optionVar.setShortHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches.");
		// With INT 50 and q 10, the formula in the help text gives sqrt(40/50)*50, about 44.7; a
		// value of 0 leaves mapping qualities unchanged.
		optionVar.setHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches. Given a read with a phred-scaled probability q of being generated from the mapped position, the new mapping quality is about sqrt((INT-q)/INT)*INT. A zero value disables this functionality; if enabled, the recommended value for BWA is 50. Default is 0");
		optionVar.setCommandParamater("-C");
		optionVar.setCommandParamaterAlt("--adjust-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);		

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Read Max Depth");
		optionVar.setShortHelpMsg("At a position, read maximally INT reads per input file.");
		// By the help text, with n = 4 input files the floor is 8000/4 = 2000 reads, so a setting
		// below 2000 has no effect.
		optionVar.setHelpMsg("At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup. This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect. Default is 250");
		optionVar.setCommandParamater("-d");
		optionVar.setCommandParamaterAlt("--max-depth");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);		
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setHelpMsg("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setCommandParamater("-E");
		optionVar.setCommandParamaterAlt("--redo-BAQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);		

		// The only file-valued option in this set; it uses the option role rather than the input
		// role of the reference fasta.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("BED or position list file containing a list of regions");
		// Position lists count from 1 and BED is 0-based half-open, so position 100 on chr1 in a
		// list is the BED line chr1 99 100.
		optionVar.setHelpMsg("BED or position list file containing a list of regions or sites where pileup or BCF should be generated. Position list files contain two columns (chromosome and position) and start counting from 1. BED files contain at least 3 columns (chromosome, start and end position) and are 0-based half-open.\n"
				+ "While it is possible to mix both position-list and BED coordinates in the same file, this is strongly ill advised due to the differing coordinate systems");
		optionVar.setCommandParamater("-l");
		optionVar.setCommandParamaterAlt("--positions");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Minimum mapping quality for an alignment to be used");
		// By the help text, the default of 0 keeps every alignment regardless of mapping quality.
		optionVar.setHelpMsg("Minimum mapping quality for an alignment to be used. Default is 0");
		optionVar.setCommandParamater("-q");
		optionVar.setCommandParamaterAlt("-min-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Minimum base quality for a base to be considered");
		optionVar.setHelpMsg("Minimum base quality for a base to be considered. Default is 13");
		optionVar.setCommandParamater("-Q");
		optionVar.setCommandParamaterAlt("--min-BQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Disable read-pair overlap detection");
		optionVar.setHelpMsg("Disable read-pair overlap detection");
		optionVar.setCommandParamater("-x");
		optionVar.setCommandParamaterAlt("--ignore-overlaps");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		
		
	}
}
