package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class MUMmerJob extends ISWFJob {

  public static final String JOB_ID   = "mummer";
  public static final String JOB_NAME = "MUMmer";

  public MUMmerJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs whole-genome alignment using MUMmer (nucmer/promer). " +
                    "Identifies homologous regions, structural rearrangements and sequence " +
                    "variants between genome assemblies for pan-genome construction.");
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
