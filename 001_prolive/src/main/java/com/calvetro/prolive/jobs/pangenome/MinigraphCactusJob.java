/*
 * Builds a pan-genome graph from many assemblies with one cactus-pangenome run. generateCommand
 * writes a seqFile that lists each assembly as a sample name and a path, resolves the reference
 * sample name, and registers the gzipped GFA and VCF paths. It then runs cactus-pangenome with its
 * job store in the temp folder and its results in the output folder. The output name option feeds
 * both --outName and the registered paths, so the registered files match what the run writes.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class MinigraphCactusJob extends ISWFJob {

  public static final String JOB_ID   = "minigraph_cactus";
  public static final String JOB_NAME = "Minigraph-Cactus";
  public static final String INPUT_ASSEMBLIES = "INPUT_ASSEMBLIES";
  public static final String REFERENCE_NAME = "REFERENCE_NAME";
  public static final String OUTPUT_NAME = "OUTPUT_NAME";
  public static final String OUTPUT_GFA = "OUTPUT_GFA";
  public static final String OUTPUT_VCF = "OUTPUT_VCF";

  public MinigraphCactusJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Constructs a pan-genome graph using the Minigraph-Cactus pipeline. " +
                    "Combines minigraph SV-aware graph construction with Cactus base-level " +
                    "alignment for a comprehensive pan-genome reference.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_ASSEMBLIES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Genome assemblies");
    varInputFiles.setHelpMsg("Genome assemblies in FASTA, one per sample; each sample is named after its file.");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_GFA,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Pan-genome graph");
    outputFile.setHelpMsg("Pan-genome graph in GFA format (gzipped).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Pan-genome variants");
    outputFile.setHelpMsg("Variants of the graph against the reference sample, VCF (gzipped).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    // Has no command parameter. generateCommand reads the value itself and passes it with
    // --reference, falling back to the first assembly's base name when the value is empty.
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(REFERENCE_NAME,
        VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Reference sample");
    optionVar.setHelpMsg("Name of the reference sample (an assembly's file name without extension). Default: the first assembly.");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor(OUTPUT_NAME,
        VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
    optionVar.isRequired = true;
    optionVar.setVariableName("Output name");
    optionVar.setHelpMsg("Name of the output files.");
    // With this default, the registered outputs are ${outputFolder}/pangenome.gfa.gz and
    // ${outputFolder}/pangenome.vcf.gz.
    optionVar.setDefaultValue("pangenome");
    optionVar.setCommandParamater("--outName");
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Maximum cores");
    optionVar.setHelpMsg("Maximum number of cores to use.");
    optionVar.setCommandParamater("--maxCores");
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_ASSEMBLIES);
    JobVariable refNameVar = getVariable(REFERENCE_NAME);
    JobVariable outNameVar = getVariable(OUTPUT_NAME);
    FilesVariable outputGfaVar = (FilesVariable) getVariable(OUTPUT_GFA);
    FilesVariable outputVcfVar = (FilesVariable) getVariable(OUTPUT_VCF);

    // the seqFile names each sample after its assembly file
    sb.append(st(BashHelper.assign("seqFile", "${tmpFolder}/seqfile.txt")));
    // Truncates the seqFile so that a rerun starts from an empty list instead of appending after
    // the lines of an earlier run.
    sb.append(st(": > \"${seqFile}\""));
    // Writes one line per assembly, in input order: base name, a tab, then the path. For example,
    // /data/B.fa with base name B gives "B<TAB>/data/B.fa". The base name is the sample name, so
    // the reference name must equal one of these names, and input base names must differ.
    sb.append(BashHelper.Batcher_noLog(inputFilesVar,
        st("printf '%s\\t%s\\n' \"${inputFileBaseName}\" \"${_inputFile}\" >> \"${seqFile}\""), true));
    sb.append(st(BashHelper.assign("refName", refNameVar.$())));
    // If the option is empty, the -z test succeeds and refName becomes the base name of input 0. A
    // non-empty value is kept as given.
    sb.append(st("[ -z \"${refName}\" ] && " + BashHelper.assign("refName", BashHelper.getBaseName(inputFilesVar, "0"))));
    sb.append(st(BashHelper.arrayAdd(outputGfaVar, "${outputFolder}/" + outNameVar.$() + ".gfa.gz")));
    sb.append(st(BashHelper.arrayAdd(outputVcfVar, "${outputFolder}/" + outNameVar.$() + ".vcf.gz")));
    // --gfa and --vcf request the two files registered just above, written under --outDir with the
    // --outName the options append.
    sb.append(BashHelper.command_withTrack("${seqFile}",
        "cactus-pangenome \"${tmpFolder}/jobstore\" \"${seqFile}\" --outDir \"${outputFolder}\" --reference \"${refName}\""
            + getOptionParamatersStrAs$() + " --gfa --vcf", "cactus-pangenome"));
  }
}
