package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PicardMergeSamFilesJob extends ISWFJob {
    public static final String JOB_ID = "picardMergeSamFiles";
    public static final String JOB_NAME = "Picard - MergeSamFiles";

    public PicardMergeSamFilesJob() {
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
