/*
 * Aligns each query assembly against one reference with nucmer or promer, then turns each
 * alignment into a coordinates table with show-coords. generateCommand sets refBaseName once. For
 * each query it registers a delta and a coords path named <reference>_<query> and runs the aligner
 * with that name as its -p prefix, so the aligner's <prefix>.delta lands on the registered delta
 * path and show-coords reads it from there. Options tagged SHOW_COORDS go to show-coords through
 * getOptionParamatersStrAs$(SHOW_COORDS). The untagged ones are emitted by the argument-less call
 * on the aligner line.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class MUMmerJob extends ISWFJob {

  public static final String JOB_ID   = "mummer";
  public static final String JOB_NAME = "MUMmer";
  public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;
  public static final String INPUT_QUERY_FILES = "INPUT_QUERY_FILES";
  /**
   * Has no command parameter. Its value, nucmer or promer, is written as the command name itself
   * at the start of each query's command.
   */
  public static final String PROGRAM = "PROGRAM";
  public static final String OUTPUT_DELTA_FILES = "OUTPUT_DELTA_FILES";
  public static final String OUTPUT_COORDS_FILES = "OUTPUT_COORDS_FILES";
  /**
   * Both the group and the sub-program name of the show-coords options. generateCommand passes it
   * to getOptionParamatersStrAs$ for the show-coords line.
   */
  static final String SHOW_COORDS = "show-coords";

  public MUMmerJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs whole-genome alignment using MUMmer (nucmer/promer). " +
                    "Identifies homologous regions, structural rearrangements and sequence " +
                    "variants between genome assemblies for pan-genome construction.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA,
        VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
    varReferenceFasta.isRequired = true;
    varReferenceFasta.setVariableName("Reference assembly");
    varReferenceFasta.setHelpMsg("Reference genome assembly in FASTA.");
    varReferenceFasta.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varReferenceFasta);

    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_QUERY_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Query assemblies");
    varInputFiles.setHelpMsg("Genome assemblies in FASTA, each aligned against the reference.");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_DELTA_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Delta files");
    outputFile.setHelpMsg("Alignments of each query against the reference (delta format).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_COORDS_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Coordinates files");
    outputFile.setHelpMsg("Coordinates of the aligned regions (show-coords).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(PROGRAM,
        VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Alignment program");
    optionVarSelectionList.setHelpMsg("nucmer aligns DNA sequences; promer aligns their six-frame translations (more divergent genomes).");
    optionVarSelectionList.addOptionValue("nucmer");
    optionVarSelectionList.addOptionValue("promer");
    optionVarSelectionList.setDefaultIndexValue(0);
    optionVarSelectionList.isRequired = true;
    jobDesc.addVariable(optionVarSelectionList);

    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Use all matches");
    optionVar.setHelpMsg("Use all anchor matches regardless of their uniqueness.");
    optionVar.setCommandParamater("--maxmatch");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum cluster length");
    optionVar.setHelpMsg("Minimum length of a cluster of matches. Default 65 (nucmer), 20 (promer)");
    // This -c is the aligner's minimum cluster length. The show-coords -c (percent coverage)
    // declared below is kept apart from it only by its SHOW_COORDS sub-program name.
    optionVar.setCommandParamater("-c");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum match length");
    optionVar.setHelpMsg("Minimum length of a single match. Default 20 (nucmer), 6 (promer)");
    optionVar.setCommandParamater("-l");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Sort by reference");
    optionVar.setHelpMsg("Sort the coordinates by reference ID and position.");
    optionVar.setCommandParamater("-r");
    // On by default, like the -c below, so show-coords sorts by reference and adds coverage
    // columns unless the user clears them.
    optionVar.setDefaultValue("true");
    optionVar.setVariableGroup(SHOW_COORDS);
    optionVar.setSubProgName(SHOW_COORDS);
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Percent coverage");
    optionVar.setHelpMsg("Include the percent coverage of the sequences.");
    optionVar.setCommandParamater("-c");
    optionVar.setDefaultValue("true");
    optionVar.setVariableGroup(SHOW_COORDS);
    optionVar.setSubProgName(SHOW_COORDS);
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Tab-delimited");
    optionVar.setHelpMsg("Write tab-delimited coordinates without the header.");
    optionVar.setCommandParamater("-T");
    optionVar.setVariableGroup(SHOW_COORDS);
    optionVar.setSubProgName(SHOW_COORDS);
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
    JobVariable programVar = getVariable(PROGRAM);
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_QUERY_FILES);
    FilesVariable outputDeltaVar = (FilesVariable) getVariable(OUTPUT_DELTA_FILES);
    FilesVariable outputCoordsVar = (FilesVariable) getVariable(OUTPUT_COORDS_FILES);

    // one alignment per query, its prefix named after the reference and the query
    sb.append(st(BashHelper.assign("refBaseName", "$(hlp_baseName " + refFileVar.$() + ")")));
    // The first block fills both output arrays at index ${_i} for the current query. The command
    // runs the aligner and, only if it succeeds (&&), runs show-coords on
    // outputDeltaVar.$("${_i}"), redirecting the table to the coords path at the same index. Query
    // base names must differ, since equal names produce the same prefix and therefore the same
    // output files.
    sb.append(BashHelper.BatcherParallelSingleton(inputFilesVar,
        st(BashHelper.arrayAdd(outputDeltaVar, "${outputFolder}/${refBaseName}_${inputFileBaseName}.delta"))
            + st(BashHelper.arrayAdd(outputCoordsVar, "${outputFolder}/${refBaseName}_${inputFileBaseName}.coords")),
        programVar.$() + getOptionParamatersStrAs$() + " -p ${outputFolder}/${refBaseName}_${inputFileBaseName} "
            + refFileVar.$() + " ${_inputFile}"
            + " && show-coords " + getOptionParamatersStrAs$(SHOW_COORDS) + outputDeltaVar.$("${_i}") + " > "
            + outputCoordsVar.$("${_i}"),
        "MUMmer"));
  }
}
