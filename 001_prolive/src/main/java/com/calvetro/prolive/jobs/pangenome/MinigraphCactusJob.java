package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class MinigraphCactusJob extends ISWFJob {

  public static final String JOB_ID   = "minigraph_cactus";
  public static final String JOB_NAME = "Minigraph-Cactus";

  public MinigraphCactusJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Constructs a pan-genome graph using the Minigraph-Cactus pipeline. " +
                    "Combines minigraph SV-aware graph construction with Cactus base-level " +
                    "alignment for a comprehensive pan-genome reference.");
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
