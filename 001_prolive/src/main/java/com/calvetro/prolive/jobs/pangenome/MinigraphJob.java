package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class MinigraphJob extends ISWFJob {

  public static final String JOB_ID   = "minigraph";
  public static final String JOB_NAME = "Minigraph";

  public MinigraphJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Constructs a pan-genome graph from multiple genome assemblies using minigraph. " +
                    "Maps sequences against a reference graph and augments it with structural variations.");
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
