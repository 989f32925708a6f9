/*
 * For each input BAM, extracts the reads that are unmapped or whose mate is unmapped, assembles
 * them into contigs with SPAdes or MEGAHIT, and predicts genes on the contigs with prodigal. The
 * create methods declare one BAM input, three per-sample file outputs, and the assembler, MEGAHIT,
 * thread and prodigal options. generateCommand then writes a bash script in which each input first
 * fills the three output arrays at one shared index. That input then runs extraction, assembly and
 * gene prediction in that order, and each step reads the files the step before it wrote.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class AssemblyUnmappedReadsJob extends ISWFJob {

  public static final String JOB_ID   = "assembly_unmapped_reads";
  public static final String JOB_NAME = "Assembly Unmapped Reads";
  public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
  /**
   * Key of the assembler choice. generateCommand compares its value with "spades" only, so any
   * other value, including the default first entry, takes the MEGAHIT branch.
   */
  public static final String ASSEMBLER = "ASSEMBLER";
  public static final String OUTPUT_CONTIGS = "OUTPUT_CONTIGS";
  public static final String OUTPUT_PROTEINS = "OUTPUT_PROTEINS";
  public static final String OUTPUT_GENES_GFF = "OUTPUT_GENES_GFF";
  /**
   * Sub-program names. generateCommand passes them to getOptionParamatersStrAs$ to put the options
   * tagged with them on the megahit and prodigal command lines.
   */
  static final String MEGAHIT = "megahit";
  static final String PRODIGAL = "prodigal";

  public AssemblyUnmappedReadsJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Assembles unmapped reads and performs gene prediction on the resulting contigs. " +
                    "Identifies novel genomic content not present in the reference, augmenting the " +
                    "pan-genome with sample-specific sequences.");
  }

  @Override
  protected void createInputs() {
    VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_BAM_FILES,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
    varInputFiles.isRequired = true;
    varInputFiles.setVariableName("Input Bam Files");
    varInputFiles.setHelpMsg("Paired reads of each sample mapped to the reference or pan-genome (BAM); its unmapped reads are assembled.");
    varInputFiles.addAcceptedFileFormat("BAM");
    jobDesc.addVariable(varInputFiles);
  }

  @Override
  protected void createOutputs() {
    VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_CONTIGS,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Contigs");
    outputFile.setHelpMsg("Contigs assembled from the unmapped reads of each sample (FASTA).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_PROTEINS,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Predicted proteins");
    outputFile.setHelpMsg("Proteins of the genes predicted on the contigs (FASTA).");
    jobDesc.addVariable(outputFile);

    outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_GENES_GFF,
        VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
    outputFile.setVariableName("Predicted genes");
    outputFile.setHelpMsg("Genes predicted on the contigs (GFF).");
    jobDesc.addVariable(outputFile);
  }

  @Override
  protected void createOptions() {
    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(ASSEMBLER,
        VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Assembler");
    optionVarSelectionList.setHelpMsg("MEGAHIT (fast, low memory) or SPAdes.");
    // generateCommand tests the assembler against "spades", the same string given here for SPAdes,
    // so the two must be kept in step.
    optionVarSelectionList.addOptionValue("MEGAHIT", "megahit", "MEGAHIT");
    optionVarSelectionList.addOptionValue("SPAdes", "spades", "SPAdes");
    optionVarSelectionList.setDefaultIndexValue(0);
    optionVarSelectionList.isRequired = true;
    jobDesc.addVariable(optionVarSelectionList);

    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto",
        VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Minimum contig length");
    optionVar.setHelpMsg("Minimum length of the contigs MEGAHIT writes. Default 200");
    optionVar.setCommandParamater("--min-contig-len");
    optionVar.setVariableGroup(MEGAHIT);
    optionVar.setSubProgName(MEGAHIT);
    jobDesc.addVariable(optionVar);

    // Untagged, so it is emitted by the argument-less getOptionParamatersStrAs$() call, which both
    // the spades and the megahit branch append.
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
        VariableDescriptor.VariableRole.Option);
    optionVar.setVariableName("Threads");
    optionVar.setHelpMsg("Number of assembler threads.");
    optionVar.setCommandParamater("-t");
    jobDesc.addVariable(optionVar);

    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
    optionVarSelectionList.setVariableName("Gene prediction mode");
    optionVarSelectionList.setHelpMsg("meta for short or mixed contigs, single to train on the contigs (needs 20 kb or more).");
    optionVarSelectionList.addOptionValue("meta");
    optionVarSelectionList.addOptionValue("single");
    optionVarSelectionList.setDefaultIndexValue(0);
    optionVarSelectionList.setCommandParamater("-p");
    optionVarSelectionList.setVariableGroup(PRODIGAL);
    optionVarSelectionList.setSubProgName(PRODIGAL);
    jobDesc.addVariable(optionVarSelectionList);
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
    JobVariable assemblerVar = getVariable(ASSEMBLER);
    FilesVariable outputContigsVar = (FilesVariable) getVariable(OUTPUT_CONTIGS);
    FilesVariable outputProteinsVar = (FilesVariable) getVariable(OUTPUT_PROTEINS);
    FilesVariable outputGffVar = (FilesVariable) getVariable(OUTPUT_GENES_GFF);
    // Per-input prefix in the temp folder. For base name S, samtools writes ${tmpFolder}/S_1.fq,
    // S_2.fq and S_s.fq, and both assemblers read those three files.
    String reads = "${tmpFolder}/${inputFileBaseName}";
    // Assembler output folder, removed at the start of each input's step. MEGAHIT stops if its
    // output folder already exists, and a stale SPAdes folder would mix with the new run.
    String asmFolder = "${tmpFolder}/${inputFileBaseName}_asm";

    // unmapped reads (pairs with one mate unmapped too) -> contigs -> genes
    String assemble = BashHelper.If(BashConditions.Equal(assemblerVar, "spades"))
        .Then(st("spades.py" + getOptionParamatersStrAs$() + " -1 " + reads + "_1.fq -2 " + reads + "_2.fq -s " + reads + "_s.fq -o "
            + asmFolder + " > /dev/null && cp " + asmFolder + "/contigs.fasta " + outputContigsVar.$("${_i}")))
        .Else(st("megahit" + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(MEGAHIT) + " -1 " + reads + "_1.fq -2 " + reads
            + "_2.fq -r " + reads + "_s.fq -o " + asmFolder + " 2> /dev/null && cp " + asmFolder + "/final.contigs.fa "
            + outputContigsVar.$("${_i}")))
        .toString();
    // The first block registers the contig, protein and GFF paths for the current input at index
    // ${_i}, so the $("${_i}") references in the commands name that input's files. In the command
    // block, samtools collate groups mates, view keeps records with flag.unmap or flag.munmap, and
    // fastq splits them into paired files and singletons, sending reads flagged neither READ1 nor
    // READ2 to /dev/null via -0. SPAdes takes the singletons with -s, MEGAHIT with -r. Each
    // assembler's contig file (contigs.fasta or final.contigs.fa) is copied only if the assembler
    // succeeded. prodigal then writes proteins with -a and GFF with -f gff.
    sb.append(BashHelper.BatcherParallelSingleton(inputFilesVar,
        st(BashHelper.arrayAdd(outputContigsVar, "${outputFolder}/${inputFileBaseName}.contigs.fa"))
            + st(BashHelper.arrayAdd(outputProteinsVar, "${outputFolder}/${inputFileBaseName}.proteins.faa"))
            + st(BashHelper.arrayAdd(outputGffVar, "${outputFolder}/${inputFileBaseName}.genes.gff")),
        st("rm -rf " + asmFolder)
            + st("samtools collate -u -O ${_inputFile} " + reads + "_collate | samtools view -u -e 'flag.unmap || flag.munmap' "
                + "| samtools fastq -1 " + reads + "_1.fq -2 " + reads + "_2.fq -s " + reads + "_s.fq -0 /dev/null - 2> /dev/null")
            + assemble
            + "prodigal" + getOptionParamatersStrAs$(PRODIGAL) + " -i " + outputContigsVar.$("${_i}") + " -a " + outputProteinsVar.$("${_i}")
            + " -f gff -o " + outputGffVar.$("${_i}") + " -q",
        "Assembly of unmapped reads"));
  }
}
