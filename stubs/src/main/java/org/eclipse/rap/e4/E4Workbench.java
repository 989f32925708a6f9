/*
 * Steps run in order: a context with service components and fixed services, the lifecycle's
 * @PostContextCreate, then the XMI model and its registry processors.
 */
package org.eclipse.rap.e4;

import com.calvetro.users.IUsersService;
import com.calvetro.users.UsersFileService;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.EventHandler;

/** Stand-in for the RAP E4 workbench start (org.eclipse.rap.e4): the context, the lifecycle, the model and its processors. */
@SuppressWarnings("restriction")
public class E4Workbench {

	private static final IExtensionRegistry REGISTRY = ClasspathBundles.createRegistry();

	/** Step 1: a context holding the platform's services and the DS components of the classpath. */
	public static IEclipseContext createContext(Display display) {
		IEclipseContext context = EclipseContextFactory.create("workbench");
		ClasspathBundles.addServiceComponents(context);
		context.set(Display.class, display);
		context.set(IUsersService.class, new UsersFileService());
		// Events sent through this broker are dropped while each call reports success; the E4
		// event broker hands them to OSGi EventAdmin subscribers.
		context.set(IEventBroker.class, new NoEventBroker());
		context.set(IExtensionRegistry.class, REGISTRY);
		return context;
	}

	/** Step 2: the lifecycle class of bundleclass://bundle/fq.Class gets @PostContextCreate. */
	public static void runLifecycle(String lifecycleURI, IEclipseContext context) throws ClassNotFoundException {
		Object lifecycle = ContextInjectionFactory.make(ClasspathBundles.loadClass(lifecycleURI), context);
		ContextInjectionFactory.invoke(lifecycle, PostContextCreate.class, context);
	}

	/** Step 3: the model of platform:/plugin/bundle/path, in the context with the real model service; each processor gets @Execute. */
	public static MApplication loadModel(String xmiURI, IEclipseContext context) throws IOException {
		ApplicationPackageImpl.init();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		Resource resource = new E4XMIResourceFactory().createResource(URI.createURI(xmiURI));
		resourceSet.getResources().add(resource);
		try (InputStream in = ClasspathBundles.resolve(xmiURI).openStream()) {
			resource.load(in, null);
		}
		MApplication application = (MApplication) resource.getContents().get(0);
		application.setContext(context);
		context.set(MApplication.class, application);
		context.set(EModelService.class, new ModelServiceImpl(context));
		// Only processor elements run; model fragments of the same extension point are never
		// merged into the model, unlike the E4 workbench.
		for (String processor : ClasspathBundles.modelProcessors(REGISTRY))
			try {
				ContextInjectionFactory.invoke(ContextInjectionFactory.make(Class.forName(processor), context), Execute.class, context);
			} catch (ClassNotFoundException e) {
				System.err.println("model processor " + processor + " skipped: " + e);
			}
		return application;
	}

	/** The event broker of a workbench without events: nothing is sent, nothing subscribed. */
	private static class NoEventBroker implements IEventBroker {

		@Override
		public boolean send(String topic, Object data) {
			return true;
		}

		@Override
		public boolean post(String topic, Object data) {
			return true;
		}

		@Override
		public boolean subscribe(String topic, EventHandler eventHandler) {
			return true;
		}

		@Override
		public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headers) {
			return true;
		}

		@Override
		public boolean unsubscribe(EventHandler eventHandler) {
			return true;
		}
	}
}
