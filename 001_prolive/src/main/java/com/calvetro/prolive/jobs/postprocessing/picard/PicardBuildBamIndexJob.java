package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PicardBuildBamIndexJob extends ISWFJob {
    public static final String JOB_ID = "picardBuildBamIndex";
    public static final String JOB_NAME = "Picard tools : BuildBamIndex";

    public PicardBuildBamIndexJob() {
        super(JOB_ID, JOB_NAME);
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
