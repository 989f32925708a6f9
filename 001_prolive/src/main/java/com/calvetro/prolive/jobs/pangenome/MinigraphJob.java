/*
 * Builds a graph pan-genome by handing every assembly, in input order, to a single minigraph run
 * and capturing its standard output as the GFA file. All options are untagged and go into that one
 * command. The output array holds a single path at index 0.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class MinigraphJob extends ISWFJob {

  public static final String JOB_ID   = "minigraph";
  public static final String JOB_NAME = "Minigraph";
  public static final String INPUT_ASSEMBLIES = "INPUT_ASSEMBLIES";
  public static final String OUTPUT_GFA = "OUTPUT_GFA";

  public MinigraphJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Constructs a pan-genome graph from multiple genome assemblies using minigraph. " +
                    "Maps sequences against a reference graph and augments it with structural variations.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_ASSEMBLIES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Genome assemblies");
    varInputFiles.setHelpMsg("Genome assemblies in FASTA; the first one is the reference the graph starts from, "
        + "the others are added to it in the given order.");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor gfaOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_GFA,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    gfaOutputFile.setVariableName("Pan-genome graph");
    gfaOutputFile.setHelpMsg("Pan-genome graph in GFA (rGFA) format.");
    jobDesc.addVariable(gfaOutputFile);
  }

  @Override
  protected void createOptions() {
    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto",
        VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Preset");
    optionVarSelectionList.setHelpMsg("ggs: incremental graph generation from assemblies.");
    // ggs is the only entry and default index 0 selects it, so -x ggs is passed unless the list is
    // extended.
    optionVarSelectionList.addOptionValue("ggs");
    optionVarSelectionList.setDefaultIndexValue(0);
    optionVarSelectionList.setCommandParamater("-x");
    optionVarSelectionList.isRequired = true;
    jobDesc.addVariable(optionVarSelectionList);

    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Base alignment");
    optionVar.setHelpMsg("Perform base alignment (slower, more accurate graph).");
    optionVar.setCommandParamater("-c");
    // Ticked by default, so base alignment with -c is on unless the user clears it.
    optionVar.setDefaultValue("true");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum variant length");
    optionVar.setHelpMsg("Minimum length of a structural variant added to the graph. Default 50");
    optionVar.setCommandParamater("-L");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Threads");
    optionVar.setHelpMsg("Number of threads. Default 4");
    optionVar.setCommandParamater("-t");
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_ASSEMBLIES);
    FilesVariable outputGfaVar = (FilesVariable) getVariable(OUTPUT_GFA);

    sb.append(st(BashHelper.arrayAdd(outputGfaVar, "${outputFolder}/pangenome.gfa")));
    // The array order is the order in which minigraph adds assemblies: "${VAR[@]}" expands to one
    // quoted argument per file, and the first file is the starting graph the others are added to.
    // The redirect writes the GFA from stdout to outputGfaVar.$("0"). The first input file is the
    // one given to command_withTrack.
    sb.append(BashHelper.command_withTrack(inputFilesVar.$("0"),
        "minigraph " + getOptionParamatersStrAs$() + " \"${" + inputFilesVar.getBashVarName() + "[@]}\" > "
            + outputGfaVar.$("0"), "minigraph"));
  }
}
