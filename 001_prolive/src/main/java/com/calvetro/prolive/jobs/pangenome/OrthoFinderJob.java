package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.workflow.ISWFJob;

public class OrthoFinderJob extends ISWFJob {

  public static final String JOB_ID   = "orthofinder";
  public static final String JOB_NAME = "OrthoFinder";

  public OrthoFinderJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc("Performs orthology-based secondary clustering using OrthoFinder. " +
                    "Infers orthogroups, gene trees and orthologs across multiple species " +
                    "to refine pan-genome gene families.");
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
