package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class AssemblyUnmappedReadsJob extends ISWFJob {

  public static final String JOB_ID   = "assembly_unmapped_reads";
  public static final String JOB_NAME = "Assembly Unmapped Reads";

  public AssemblyUnmappedReadsJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Assembles unmapped reads and performs gene prediction on the resulting contigs. " +
                    "Identifies novel genomic content not present in the reference, augmenting the " +
                    "pan-genome with sample-specific sequences.");
  }

  @Override
  protected void createInputs() {
  }

  @Override
  protected void createOutputs() {
  }

  @Override
  protected void createOptions() {
  }

  @Override
  protected void createRules() {
  }

  @Override
  protected void generateCommand(StringBuilder sb) {
  }
}
