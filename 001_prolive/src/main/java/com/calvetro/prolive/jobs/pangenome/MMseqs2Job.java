/*
 * Clusters all input FASTA files together in one mmseqs easy-cluster run and exposes two of its
 * result files as outputs: the representative sequences and the representative-member table. The
 * options declared in createOptions carry no sub-program name and are appended by
 * getOptionParamatersStrAs$() to that single command. generateCommand registers the output paths
 * before the run, and those paths depend on the fixed result prefix the command is given.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class MMseqs2Job extends ISWFJob {

  public static final String JOB_ID   = "mmseqs2";
  public static final String JOB_NAME = "MMseqs2";
  public static final String INPUT_SEQUENCE_FILES = "INPUT_SEQUENCE_FILES";
  public static final String OUTPUT_REP_SEQ = "OUTPUT_REP_SEQ";
  public static final String OUTPUT_CLUSTERS = "OUTPUT_CLUSTERS";

  public MMseqs2Job() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs sequence clustering for redundancy reduction using MMseqs2. " +
                    "Clusters homologous sequences at configurable identity thresholds to produce " +
                    "a non-redundant pan-genome gene set.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_SEQUENCE_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Sequence files");
    varInputFiles.setHelpMsg("Protein or nucleotide sequences in FASTA (e.g. the genes of each genome), clustered together.");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_REP_SEQ,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Representative sequences");
    outputFile.setHelpMsg("One representative sequence per cluster: the non-redundant gene set (FASTA).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_CLUSTERS,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Clusters");
    outputFile.setHelpMsg("Cluster table: representative and member, one pair per line (TSV).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum sequence identity");
    // A fraction from 0.0 to 1.0, passed as --min-seq-id. For example, 0.9 keeps only matches with
    // at least 90% identity.
    optionVar.setHelpMsg("List matches above this sequence identity (0.0-1.0). Default 0.0");
    optionVar.setCommandParamater("--min-seq-id");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum coverage");
    // Read together with --cov-mode. Mode 0 requires both query and target to be covered to this
    // fraction, mode 1 only the target, mode 2 only the query. For example, -c 0.8 with --cov-mode
    // 1 needs 80% of the target aligned.
    optionVar.setHelpMsg("List matches above this fraction of aligned (covered) residues. Default 0.8");
    optionVar.setCommandParamater("-c");
    jobDesc.addVariable(optionVar);

    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto",
        VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Coverage mode");
    optionVarSelectionList.setHelpMsg("How the coverage is computed. Default 0");
    // mmseqs takes the numeric codes 0, 1 and 2 for --cov-mode. They appear here beside the
    // labels, so the labels can change but the codes must not be renumbered.
    optionVarSelectionList.addOptionValue("query and target", "0", "coverage of query and target");
    optionVarSelectionList.addOptionValue("target", "1", "coverage of target");
    optionVarSelectionList.addOptionValue("query", "2", "coverage of query");
    optionVarSelectionList.setCommandParamater("--cov-mode");
    jobDesc.addVariable(optionVarSelectionList);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Threads");
    optionVar.setHelpMsg("Number of CPU cores used.");
    optionVar.setCommandParamater("--threads");
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_SEQUENCE_FILES);
    FilesVariable outputRepSeqVar = (FilesVariable) getVariable(OUTPUT_REP_SEQ);
    FilesVariable outputClustersVar = (FilesVariable) getVariable(OUTPUT_CLUSTERS);

    // easy-cluster writes <prefix>_rep_seq.fasta, <prefix>_cluster.tsv and <prefix>_all_seqs.fasta
    sb.append(st(BashHelper.arrayAdd(outputRepSeqVar, "${outputFolder}/clusters_rep_seq.fasta")));
    // Both registered paths must match the prefix ${outputFolder}/clusters given to easy-cluster
    // below. If that prefix is renamed without updating these paths, the outputs point at files
    // the run does not write.
    sb.append(st(BashHelper.arrayAdd(outputClustersVar, "${outputFolder}/clusters_cluster.tsv")));
    // All inputs go to one call. "${VAR[@]}" expands the bash array to one quoted argument per
    // file, so paths with spaces stay whole. ${tmpFolder}/mmseqs is the temporary folder
    // easy-cluster takes as its last positional argument. The first input file is the one handed
    // to command_withTrack.
    sb.append(BashHelper.command_withTrack(inputFilesVar.$("0"),
        "mmseqs easy-cluster \"${" + inputFilesVar.getBashVarName() + "[@]}\" ${outputFolder}/clusters ${tmpFolder}/mmseqs"
            + getOptionParamatersStrAs$(), "mmseqs easy-cluster"));
  }
}
