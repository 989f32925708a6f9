/*
 * Each run starts lifecycle, model and window on a new display, then dispatches events until the
 * shell closes.
 */
package org.eclipse.rap.e4;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.application.EntryPointFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Stand-in for RAP E4's entry point factory (org.eclipse.rap.e4): per browser session, the workbench of the configured model. */
public class E4EntryPointFactory implements EntryPointFactory {

	private final E4ApplicationConfig config;

	public E4EntryPointFactory(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public EntryPoint create() {
		return () -> {
			Display display = new Display();
			IEclipseContext context = E4Workbench.createContext(display);
			try {
				E4Workbench.runLifecycle(config.getLifecycleURI(), context);
				MApplication application = E4Workbench.loadModel(config.getXmiURI(), context);
				Shell shell = E4Window.open(application, context);
				while (!shell.isDisposed())
					if (!display.readAndDispatch())
						display.sleep();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				context.dispose();
			}
			return 0;
		};
	}
}
