/*
 * Sets up an RWT application context and a UI session on the calling thread from dynamic proxies
 * of the servlet interfaces, so a Display and widgets can be made and driven in a plain JUnit
 * test. open registers the application, makes the request, response and session proxies, installs
 * the service context and an empty client message, and sets the PROCESS_ACTION phase before
 * creating the Display. find returns the n-th control of a class in a widget tree, depth first.
 */
package com.calvetro.workflow.ui;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;
import org.eclipse.rap.rwt.application.Application.OperationMode;
import org.eclipse.rap.rwt.client.WebClient;
import org.eclipse.rap.rwt.internal.SingletonManager;
import org.eclipse.rap.rwt.internal.application.ApplicationContextImpl;
import org.eclipse.rap.rwt.internal.client.ClientSelector;
import org.eclipse.rap.rwt.internal.lifecycle.CurrentPhase;
import org.eclipse.rap.rwt.internal.lifecycle.PhaseId;
import org.eclipse.rap.rwt.internal.protocol.ClientMessage;
import org.eclipse.rap.rwt.internal.protocol.ProtocolUtil;
import org.eclipse.rap.rwt.internal.service.ContextProvider;
import org.eclipse.rap.rwt.internal.service.ServiceContext;
import org.eclipse.rap.rwt.internal.service.ServiceStore;
import org.eclipse.rap.rwt.internal.service.UISessionBuilder;
import org.eclipse.rap.rwt.internal.service.UISessionImpl;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** One RWT UI session on the test's thread, without a servlet container: the Display the views are made on. */
@SuppressWarnings("restriction")
public class RwtSession {

	/** An RWT application and a UI session for the current thread; returns its new Display. */
	public static Display open() throws Exception {
		// Drops the context left by an earlier open on this thread, so each call starts a fresh
		// session.
		if (ContextProvider.hasContext())
			ContextProvider.disposeContext();
		// The servlet context answers getRealPath under a new temporary folder.
		ServletContext servletContext = servletObject(ServletContext.class, Files.createTempDirectory("rwt-test").toString());
		ApplicationContextImpl app = new ApplicationContextImpl(a -> a.setOperationMode(OperationMode.SWT_COMPATIBILITY), servletContext);
		app.attachToServletContext();
		SingletonManager.install(app);
		app.activate();
		HttpSession session = servletObject(HttpSession.class, null);
		// The request proxy answers getSession with the session proxy and getMethod with POST;
		// every other method returns the default for its return type.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(RwtSession.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session
						: method.getName().equals("getMethod") ? "POST" : defaultValue(method.getReturnType()));
		HttpServletResponse response = servletObject(HttpServletResponse.class, null);
		ServiceContext serviceContext = new ServiceContext(request, response, app);
		serviceContext.setServiceStore(new ServiceStore());
		ContextProvider.setContext(serviceContext);
		// The UI session is built from the service context, attached to it, and given a WebClient
		// as its selected client.
		UISessionImpl uiSession = new UISessionBuilder(serviceContext).buildUISession();
		serviceContext.setUISession(uiSession);
		uiSession.setAttribute(ClientSelector.SELECTED_CLIENT, new WebClient());
		// An empty client message, with an empty head and no operations, for the request being
		// processed.
		ProtocolUtil.setClientMessage(new ClientMessage(new JsonObject().add("head", new JsonObject()).add("operations", new JsonArray())));
		// widgets send their events in this phase of the RWT life cycle
		CurrentPhase.set(PhaseId.PROCESS_ACTION);
		// The Display is created only after the context and the phase are in place.
		return new Display();
	}

	/** A servlet object with attributes; getRealPath answers below realPath. */
	private static <T> T servletObject(Class<T> type, String realPath) {
		// Each proxy keeps its own attribute map. Identity-based hashCode and equals let proxies
		// serve as map keys and compare equal only to themselves.
		Map<String, Object> attributes = new HashMap<>();
		return type.cast(Proxy.newProxyInstance(RwtSession.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": return attributes.put((String) args[0], args[1]);
			case "removeAttribute": return attributes.remove(args[0]);
			case "getAttributeNames": return Collections.enumeration(attributes.keySet());
			// Joins the two strings with no separator, so a path must begin with a separator to
			// land inside realPath.
			case "getRealPath": return realPath + args[0];
			case "getId": return "session";
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			default: return defaultValue(method.getReturnType());
			}
		}));
	}

	private static Object defaultValue(Class<?> type) {
		// Unhandled methods get false, 0, 0L, the empty string, an empty Enumeration or
		// Locale.ENGLISH by return type, and null for any other type.
		return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : type == String.class ? ""
				: type == Enumeration.class ? Collections.emptyEnumeration() : type == Locale.class ? Locale.ENGLISH : null;
	}

	/** The n-th control of that class under parent, depth first. */
	public static <T extends Control> T find(Composite parent, Class<T> type, int n) {
		// A one-element array shares the number of matches still to skip across the recursive
		// calls. When fewer than n+1 controls match, find returns null, and cast passes null
		// through.
		int[] left = { n };
		return type.cast(find(parent, type, left));
	}

	private static Control find(Composite parent, Class<?> type, int[] left) {
		for (Control child : parent.getChildren()) {
			// The post-decrement matches a child when the count was 0 before this match; with n
			// equal to 1, the first match is skipped and the second is returned.
			if (type.isInstance(child) && left[0]-- == 0)
				return child;
			// A composite, matched or not, is searched before its later siblings, which gives a
			// depth-first pre-order.
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, left);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
