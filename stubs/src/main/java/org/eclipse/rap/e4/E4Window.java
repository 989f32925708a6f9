/*
 * Renders the model's first window as a maximized shell: nested menus become SWT menus whose push
 * items invoke the handler for their command, and each part stack becomes a tab folder that adds
 * tabs whenever the stack model changes.
 */
package org.eclipse.rap.e4;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the RAP E4 renderers (org.eclipse.rap.e4): the first window of the model as a maximized shell with its
 * menu bar, where handled items run their command's handler, and its part stacks as tab folders that show the parts
 * added to them.
 */
public class E4Window {

	public static Shell open(MApplication application, IEclipseContext context) {
		MTrimmedWindow window = (MTrimmedWindow) application.getChildren().get(0);
		Shell shell = new Shell(context.get(org.eclipse.swt.widgets.Display.class), SWT.TITLE);
		shell.setText(window.getLabel());
		shell.setLayout(new FillLayout());
		window.setWidget(shell);
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		addItems(bar, window.getMainMenu(), application, context);
		// Only part stacks directly under the window get widgets here; sash containers and other
		// window children stay unrendered, though the E4 renderers lay them out.
		for (MWindowElement element : window.getChildren())
			if (element instanceof MPartStack)
				showParts(shell, (MPartStack) element, context);
		shell.setMaximized(true);
		shell.open();
		return shell;
	}

	private static void addItems(Menu menu, MMenu model, MApplication application, IEclipseContext context) {
		for (MMenuElement element : model.getChildren()) {
			if (element instanceof MMenu) {
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(element.getLabel());
				Menu subMenu = new Menu(menu);
				item.setMenu(subMenu);
				addItems(subMenu, (MMenu) element, application, context);
			} else if (element instanceof MHandledMenuItem) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(element.getLabel());
				item.addListener(SWT.Selection, e -> execute((MHandledMenuItem) element, application, context));
			}
		}
	}

	/** Runs the handler of the item's command through @Execute, the item's parameters in a child context. */
	public static void execute(MHandledMenuItem item, MApplication application, IEclipseContext context) {
		// The first handler of the item's command gets only @Execute; no @CanExecute check is made
		// and items are never disabled, unlike the E4 handler service.
		for (MHandler handler : application.getHandlers())
			if (handler.getCommand() == item.getCommand()) {
				if (handler.getObject() == null)
					handler.setObject(make(handler.getContributionURI(), context));
				IEclipseContext parameters = context.createChild("parameters");
				for (MParameter parameter : item.getParameters())
					parameters.set(parameter.getName(), parameter.getValue());
				ContextInjectionFactory.invoke(handler.getObject(), Execute.class, context, parameters, null);
				parameters.dispose();
				return;
			}
	}

	/** A tab folder for the stack, with a tab for each part added to it; the tab of the selected part is shown. */
	private static void showParts(Composite parent, MPartStack stack, IEclipseContext context) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
		Runnable update = () -> {
			for (MStackElement element : stack.getChildren())
				if (element instanceof MPart && element.getWidget() == null)
					createTab(folder, (MPart) element, context);
			MUIElement selected = stack.getSelectedElement();
			if (selected != null && selected.getWidget() instanceof CTabItem)
				folder.setSelection((CTabItem) selected.getWidget());
		};
		((Notifier) stack).eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				update.run();
			}
		});
		update.run();
	}

	private static void createTab(CTabFolder folder, MPart part, IEclipseContext context) {
		CTabItem tab = new CTabItem(folder, SWT.NONE);
		part.setWidget(tab);
		tab.setText(part.getLabel());
		if (part.getIconURI() != null)
			tab.setImage(image(part.getIconURI(), folder));
		Composite parent = new Composite(folder, SWT.NONE);
		parent.setLayout(new FillLayout());
		tab.setControl(parent);
		IEclipseContext partContext = context.createChild(part.getElementId());
		partContext.set(Composite.class, parent);
		partContext.set(MPart.class, part);
		part.setContext(partContext);
		part.setObject(make(part.getContributionURI(), partContext));
	}

	private static Object make(String bundleclassURI, IEclipseContext context) {
		try {
			return ContextInjectionFactory.make(ClasspathBundles.loadClass(bundleclassURI), context);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Image image(String platformURI, Composite parent) {
		try (InputStream in = ClasspathBundles.resolve(platformURI).openStream()) {
			return new Image(parent.getDisplay(), in);
		} catch (IOException e) {
			throw new IllegalStateException(platformURI, e);
		}
	}
}
