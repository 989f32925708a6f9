package com.calvetro.prolive.jobs.calling;

import com.calvetro.workflow.ISWFJob;

public class CallingVarScanJob extends ISWFJob {

    public static final String JOB_ID = "callingVarScan";
    public static final String JOB_NAME = "Variant Calling - VarScan";

    public CallingVarScanJob() {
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
