package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PostProcessingPicardJob extends ISWFJob {
    public static final String JOB_ID = "postPicard";
    public static final String JOB_NAME = "Postprocessing picard";


    public PostProcessingPicardJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Duplicate marking and sorting Bam files using Picard tools.");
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
}
