/*
 * Fills the inherited catalog with the application's pipeline templates and links its starter job
 * to its experiment configuration. initCatalog hands the inherited workflowManager to the helper's
 * static field, then registers seven templates built by helper factory methods.
 * setConfigurationImlp pairs ProlivePipelineStarter with ProliveExperimentConfiguration.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.workflow.manager.WorkflowCatalog;

public class ProliveWorkflowCatalog  extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
		// This is assigned before any factory call below, so the helper's static manager is
		// already set when those calls run.
		ProlivePipelinesCreatorHelper.manager = workflowManager;
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_FullVariantAnalysis());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_SVCalling());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_SV_CNV_Calling());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_CNVCalling());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_SmallVariantCalling());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_RefGenomePreparation());
		addtemplateWorkflow(ProlivePipelinesCreatorHelper.createWorkflow_perSVade_MultiSampleIntegration());		
	}

	@Override
	protected void setConfigurationImlp() {
		addConfigurationImlp(ProlivePipelineStarter.class, ProliveExperimentConfiguration.class) ;		
	}

}
