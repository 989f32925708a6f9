package com.calvetro.prolive.jobs.calling;

import com.calvetro.workflow.ISWFJob;

public class CallingContraJob extends ISWFJob {

    public static final String JOB_ID = "callingContra";
    public static final String JOB_NAME = "CNV Calling - Contra";

    public CallingContraJob() {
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
