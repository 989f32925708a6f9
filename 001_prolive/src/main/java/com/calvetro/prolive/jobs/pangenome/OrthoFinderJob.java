/*
 * Runs OrthoFinder once over all input proteomes and exposes its orthogroup table and its
 * per-proteome gene-count table. OrthoFinder takes a folder rather than a list of files, so
 * generateCommand gathers the inputs as symlinks in a temp folder. It then runs orthofinder with
 * the fixed run name prolive, which lets the result paths be registered before the run.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class OrthoFinderJob extends ISWFJob {

  public static final String JOB_ID   = "orthofinder";
  public static final String JOB_NAME = "OrthoFinder";
  public static final String INPUT_PROTEOMES = "INPUT_PROTEOMES";
  public static final String OUTPUT_ORTHOGROUPS = "OUTPUT_ORTHOGROUPS";
  public static final String OUTPUT_GENE_COUNT = "OUTPUT_GENE_COUNT";

  public OrthoFinderJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs orthology-based secondary clustering using OrthoFinder. " +
                    "Infers orthogroups, gene trees and orthologs across multiple species " +
                    "to refine pan-genome gene families.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_PROTEOMES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Proteomes");
    varInputFiles.setHelpMsg("Protein sequences in FASTA, one file per species or genome (at least two).");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_ORTHOGROUPS,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Orthogroups");
    outputFile.setHelpMsg("The genes of each orthogroup, one column per proteome (TSV).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_GENE_COUNT,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Orthogroups gene count");
    outputFile.setHelpMsg("The number of genes of each proteome in each orthogroup (TSV).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto",
        VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Sequence search program");
    optionVarSelectionList.setHelpMsg("Program of the all-versus-all sequence search. Default diamond");
    optionVarSelectionList.addOptionValue("diamond");
    optionVarSelectionList.addOptionValue("blast");
    optionVarSelectionList.addOptionValue("mmseqs");
    optionVarSelectionList.setCommandParamater("-S");
    jobDesc.addVariable(optionVarSelectionList);

    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Gene tree inference method");
    optionVarSelectionList.setHelpMsg("dendroblast, or msa (multiple sequence alignments, slower). Default dendroblast");
    optionVarSelectionList.addOptionValue("dendroblast");
    optionVarSelectionList.addOptionValue("msa");
    optionVarSelectionList.setCommandParamater("-M");
    jobDesc.addVariable(optionVarSelectionList);

    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Threads");
    optionVar.setHelpMsg("Number of parallel sequence search threads.");
    optionVar.setCommandParamater("-t");
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_PROTEOMES);
    FilesVariable outputOrthogroupsVar = (FilesVariable) getVariable(OUTPUT_ORTHOGROUPS);
    FilesVariable outputGeneCountVar = (FilesVariable) getVariable(OUTPUT_GENE_COUNT);

    // OrthoFinder reads a folder of proteomes and writes Results_<name> in a new folder
    sb.append(st(BashHelper.assign("proteomesFolder", "${tmpFolder}/proteomes")));
    // Clears the proteome folder so that links from an earlier run do not join this one. It also
    // removes the earlier OrthoFinder folder, which is where -o points below.
    sb.append(st("rm -rf \"${proteomesFolder}\" \"${outputFolder}/OrthoFinder\" && mkdir -p \"${proteomesFolder}\""));
    // Each input becomes ${proteomesFolder}/<base name>.fa, so every proteome sits in one folder
    // with a FASTA extension. Base names must differ, because ln -s fails when the link already
    // exists.
    sb.append(BashHelper.Batcher_noLog(inputFilesVar,
        st("ln -s \"${_inputFile}\" \"${proteomesFolder}/${inputFileBaseName}.fa\""), true));
    // The Results_prolive directory comes from -n prolive below, so these two registered paths and
    // that run name must change together.
    sb.append(st(BashHelper.arrayAdd(outputOrthogroupsVar, "${outputFolder}/OrthoFinder/Results_prolive/Orthogroups/Orthogroups.tsv")));
    sb.append(st(BashHelper.arrayAdd(outputGeneCountVar, "${outputFolder}/OrthoFinder/Results_prolive/Orthogroups/Orthogroups.GeneCount.tsv")));
    // The proteome folder path, not an input file, is handed to command_withTrack. The user
    // options are placed between -f and -n.
    sb.append(BashHelper.command_withTrack("${proteomesFolder}",
        "orthofinder -f \"${proteomesFolder}\"" + getOptionParamatersStrAs$() + " -n prolive -o \"${outputFolder}/OrthoFinder\"",
        "OrthoFinder"));
  }
}
