package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class IterativeReadSimulationJob extends ISWFJob {

  public static final String JOB_ID   = "iterative_read_simulation";
  public static final String JOB_NAME = "Iterative Read Simulation";

  public IterativeReadSimulationJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Iterative read-simulation approach for pan-genome construction. " +
                    "Uses standard mapping tools (bwa mem) to iteratively simulate and map reads, " +
                    "identifying novel genomic content across samples.");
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
