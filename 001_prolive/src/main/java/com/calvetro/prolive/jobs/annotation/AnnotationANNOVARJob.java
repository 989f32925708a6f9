package com.calvetro.prolive.jobs.annotation;

import com.calvetro.workflow.ISWFJob;

public class AnnotationANNOVARJob extends ISWFJob {

    public static final String JOB_ID = "annotationANNOVAR";
    public static final String JOB_NAME = "ANNOVAR Annotation";

    public AnnotationANNOVARJob() {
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
