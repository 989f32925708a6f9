package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class MMseqs2Job extends ISWFJob {

  public static final String JOB_ID   = "mmseqs2";
  public static final String JOB_NAME = "MMseqs2";

  public MMseqs2Job() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs sequence clustering for redundancy reduction using MMseqs2. " +
                    "Clusters homologous sequences at configurable identity thresholds to produce " +
                    "a non-redundant pan-genome gene set.");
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
