package com.calvetro.prolive.jobs.calling.varscan2;

import com.calvetro.workflow.ISWFJob;

public class VarScanCNVJob extends ISWFJob {
    public static final String JOB_ID = "copynumberVarScan";
    public static final String JOB_NAME = "VarScan2 - copynumber";

    public VarScanCNVJob() {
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
