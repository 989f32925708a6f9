/*
 * Builds a pan-genome by growing a reference FASTA one assembly at a time. The reference is copied
 * to a single pan-genome file. Then, for each assembly in input order, that file is indexed, reads
 * are simulated from the assembly with wgsim and mapped with bwa mem into a sorted BAM, and the
 * reads left unmapped are appended to the file as new sequences. The pan-genome file is state
 * shared across iterations: assembly k is mapped against the reference plus the unmapped reads of
 * assemblies 1 to k-1, and the final file holds all of them.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class IterativeReadSimulationJob extends ISWFJob {

  public static final String JOB_ID   = "iterative_read_simulation";
  public static final String JOB_NAME = "Iterative Read Simulation";
  public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;
  public static final String INPUT_ASSEMBLIES = "INPUT_ASSEMBLIES";
  public static final String OUTPUT_PANGENOME = "OUTPUT_PANGENOME";
  public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;
  /**
   * Sub-program names passed to getOptionParamatersStrAs$ in generateCommand, so the wgsim options
   * go only on the wgsim line and the thread count only on the bwa mem line.
   */
  static final String WGSIM = "wgsim";
  static final String BWA = "bwa";

  public IterativeReadSimulationJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Iterative read-simulation approach for pan-genome construction. " +
                    "Uses standard mapping tools (bwa mem) to iteratively simulate and map reads, " +
                    "identifying novel genomic content across samples.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA,
        VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
    varReferenceFasta.isRequired = true;
    varReferenceFasta.setVariableName("Reference genome");
    varReferenceFasta.setHelpMsg("Reference genome in FASTA: the pan-genome the iterations start from.");
    varReferenceFasta.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varReferenceFasta);

    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_ASSEMBLIES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Genome assemblies");
    varInputFiles.setHelpMsg("Genome assemblies in FASTA, added one after the other: reads simulated from each are mapped "
        + "to the pan-genome so far, and the reads left unmapped are added to it as novel content.");
    varInputFiles.addAcceptedFileFormat("FASTA");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_PANGENOME,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Pan-genome");
    outputFile.setHelpMsg("The reference plus the novel sequences of the assemblies (FASTA).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Bam Files");
    outputFile.setHelpMsg("The simulated reads of each assembly mapped to the pan-genome of its iteration (sorted BAM).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
    optionVar.isRequired = true;
    optionVar.setVariableName("Read pairs");
    optionVar.setHelpMsg("Number of read pairs simulated from each assembly.");
    // Passed as wgsim -N. Each pair yields two reads, so one assembly can append at most 2 × N
    // sequences to the pan-genome, for example 200000 with this default.
    optionVar.setDefaultValue("100000");
    optionVar.setCommandParamater("-N");
    optionVar.setVariableGroup(WGSIM);
    optionVar.setSubProgName(WGSIM);
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Base error rate");
    optionVar.setHelpMsg("Base error rate of the simulated reads. Default 0.020");
    optionVar.setCommandParamater("-e");
    optionVar.setVariableGroup(WGSIM);
    optionVar.setSubProgName(WGSIM);
    jobDesc.addVariable(optionVar);

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Threads");
    optionVar.setHelpMsg("Number of bwa mem threads.");
    optionVar.setCommandParamater("-t");
    optionVar.setVariableGroup(BWA);
    optionVar.setSubProgName(BWA);
    jobDesc.addVariable(optionVar);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_ASSEMBLIES);
    FilesVariable outputPanGenomeVar = (FilesVariable) getVariable(OUTPUT_PANGENOME);
    FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
    // Per-assembly temp prefix: wgsim writes <prefix>_1.fq and <prefix>_2.fq, and bwa mem reads
    // them. The steps are chained with &&, so each runs only if the previous one succeeded. bwa
    // index runs again before every mapping because the previous iteration grew the file. samtools
    // fasta -f 4 outputs only records flagged unmapped. sed prefixes each header with the
    // assembly's base name, so >r7 from assembly B becomes >B_r7, which keeps read names from
    // different assemblies apart.
    String reads = "${tmpFolder}/${inputFileBaseName}";

    // The pan-genome array holds one element, index 0, which every iteration indexes, maps against
    // and extends.
    sb.append(st(BashHelper.arrayAdd(outputPanGenomeVar, "${outputFolder}/pangenome.fa")));
    // The copy leaves the input reference as it is, since all later appends go to the copy.
    sb.append(st("cp " + refFileVar.$() + " " + outputPanGenomeVar.$("0")));
    // one iteration per assembly, in order: each maps to the pan-genome the previous ones left
    sb.append(BashHelper.Batcher_noLog(inputFilesVar,
        st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
            + BashHelper.command_withTrack("${_inputFile}",
                "bwa index " + outputPanGenomeVar.$("0") + " 2> /dev/null &&\n"
                    + "wgsim" + getOptionParamatersStrAs$(WGSIM) + " ${_inputFile} " + reads + "_1.fq " + reads + "_2.fq > /dev/null &&\n"
                    + "bwa mem" + getOptionParamatersStrAs$(BWA) + " " + outputPanGenomeVar.$("0") + " " + reads + "_1.fq "
                        + reads + "_2.fq | samtools sort -o " + outputBamFilesVar.$("${_i}") + " - &&\n"
                    + "samtools fasta -f 4 " + outputBamFilesVar.$("${_i}") + " 2> /dev/null"
                    + " | sed \"s/^>/>${inputFileBaseName}_/\" >> " + outputPanGenomeVar.$("0"),
                "Read simulation and mapping"),
        true));
  }
}
