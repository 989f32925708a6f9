package com.calvetro.prolive.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.rap.e4.ClasspathBundles;
import org.junit.Test;

import com.calvetro.workflow.manager.IWorkflowManager;

public class CatalogTest {

	@Test
	public void managerFromTheContextListsTheCatalog() {
		IEclipseContext context = EclipseContextFactory.create();
		ClasspathBundles.addServiceComponents(context);
		IWorkflowManager manager = context.get(IWorkflowManager.class);
		assertNotNull(manager.getJobsCatalog());
		assertEquals(51, manager.getJobsCatalog().getJobsItems().size());
	}
}
