/*
 * Builds the workflow manager from an Eclipse e4 context that holds the classpath's service
 * components, then checks its job catalog, toolboxes and pipeline templates. The static manager is
 * shared with PipelinesTest, which calls managerFromTheContext itself, so the lookup must be
 * repeatable. Each catalog item must create a job of its declared class, and each toolbox tool
 * must name a class in the catalog. The variant-type column of the pipelines must match the
 * expected list, in catalog order.
 */
package com.calvetro.prolive.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.rap.e4.ClasspathBundles;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvetro.prolive.jobs.calling.sv.CallSVsJob;
import com.calvetro.prolive.workflow.manager.ProliveJobsCatalog;
import com.calvetro.prolive.workflow.manager.ProliveWorkflowsSelectionFilters;
import com.calvetro.prolive.workflow.starters.PipelineGSVCStarter;
import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.JobsCatalog.JobCatalogItem;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/** The manager as the e4 context computes it (WorkflowManagerCreationFunction): its catalogs, toolboxes and pipelines. */
public class CatalogTest {

	/**
	 * Set by managerFromTheContext before the tests run, then read by the sections helper and by
	 * PipelinesTest.
	 */
	static IWorkflowManager manager;

	@BeforeClass
	public static void managerFromTheContext() {
		IEclipseContext context = EclipseContextFactory.create();
		// Registers the classpath's service components so that the context lookup below can
		// compute an IWorkflowManager.
		ClasspathBundles.addServiceComponents(context);
		manager = context.get(IWorkflowManager.class);
	}

	@Test
	public void everyCatalogItemMakesItsJobFoundByIdOrClassName() {
		JobsCatalog catalog = manager.getJobsCatalog();
		// The catalog holds 51 items, and both pipeline starters must be found by their JOB_ID.
		assertEquals(51, catalog.getJobsItems().size());
		assertNotNull(catalog.findItem(ProlivePipelineStarter.JOB_ID));
		assertNotNull(catalog.findItem(PipelineGSVCStarter.JOB_ID));
		List<JobCatalogItem> items = new ArrayList<>(catalog.getJobsItems());
		// MappingBwaJob is looked up by class name and appended to the checked list, so lookup by
		// class name is covered too.
		items.add(catalog.findItem(MappingBwaJob.class.getName()));
		// Each item's id must create a job whose class is exactly the item's jobClassName, and the
		// id serves as the failure message.
		for (JobCatalogItem item : items)
			assertEquals(item.jobId, item.jobClassName, manager.createJob(item.jobId).getClass().getName());
		// createJob also accepts a class name directly.
		assertEquals(CallSVsJob.class, manager.createJob(CallSVsJob.class.getName()).getClass());
	}

	@Test
	public void toolboxesHaveTheirSectionsAndEveryToolIsInTheCatalog() {
		// getToolbox(null) gives the default toolbox, and nested section labels follow their
		// parent in brackets, as the three subsections of Variant Calling do.
		assertEquals("[Preprocessing, Mapping, Reference Genome, Variant Calling [SV Calling, CNV Calling, Small Variant Calling], "
				+ "Integration & Annotation, Multi-sample]", sections(JobsCatalog.getToolbox(null).items));
		JobsToolBox panGenome = JobsCatalog.getToolbox(ProliveJobsCatalog.PAN_GENOME_ANALYSIS_PROTOCOL);
		assertEquals("[Pan-genome Construction, Pan-genome Augmentation]", sections(panGenome.items));
	}

	/** The labels of the sections (nested in brackets); asserts each tool's class is a catalog item. */
	private static String sections(List<?> items) {
		List<String> labels = new ArrayList<>();
		for (Object item : items)
			if (item instanceof JobsToolBoxItemList list) {
				String nested = sections(list.items);
				labels.add(list.getLabel() + (nested.equals("[]") ? "" : " " + nested));
			} else
				assertNotNull(((JobsToolBoxJobItemTool) item).getJobClassName(), manager.getJobsCatalog().findItem(((JobsToolBoxJobItemTool) item).getJobClassName()));
		return labels.toString();
	}

	@Test
	public void sevenPipelinesFromTheStarterTaggedByVariantType() {
		// Column 4 of the selection filters is the Variant Type text, for example SV / CNV for the
		// SV and CNV pipeline, and the templates come in catalog order.
		List<WorkflowTemplate> pipelines = manager.getWorkflowCatalog().getTemplates();
		ProliveWorkflowsSelectionFilters filters = new ProliveWorkflowsSelectionFilters();
		List<String> types = new ArrayList<>();
		for (WorkflowTemplate pipeline : pipelines) {
			// Every template must be started by a ProlivePipelineStarter.
			assertTrue(pipeline.getStarter() instanceof ProlivePipelineStarter);
			types.add(filters.getColumnText(pipeline, 4));
		}
		assertEquals(List.of("SV / CNV / Small Variants", "SV", "SV / CNV", "CNV", "Small Variants", "SV", "SV / CNV / Small Variants"), types);
	}
}
