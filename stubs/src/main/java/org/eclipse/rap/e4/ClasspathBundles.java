package org.eclipse.rap.e4;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the OSGi side of RAP E4 (org.eclipse.rap.e4): the bundles are the classpath roots holding a
 * META-INF/MANIFEST.MF; resolves platform:/plugin and bundleclass URIs, makes the DS components that the manifests
 * name (Service-Component) and puts the plugin.xml files into an extension registry.
 */
public class ClasspathBundles {

	private static final ClassLoader LOADER = ClasspathBundles.class.getClassLoader();

	/** Bundle-SymbolicName -> root URL of that bundle on the classpath. */
	private static final Map<String, String> ROOTS = new HashMap<>();

	/** Manifest root URL -> its manifest. */
	private static final Map<String, Manifest> MANIFESTS = new HashMap<>();

	static {
		for (URL url : resources("META-INF/MANIFEST.MF")) {
			String root = url.toString().substring(0, url.toString().length() - "META-INF/MANIFEST.MF".length());
			try (InputStream in = url.openStream()) {
				Manifest manifest = new Manifest(in);
				MANIFESTS.put(root, manifest);
				ROOTS.putIfAbsent(symbolicName(manifest, root), root);
			} catch (IOException e) {
				System.err.println("cannot read " + url + ": " + e);
			}
		}
	}

	private static String symbolicName(Manifest manifest, String root) {
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? root : name.split(";")[0].trim();
	}

	/** The URL of platform:/plugin/bundle/path: the path in that bundle, else anywhere on the classpath. */
	public static URL resolve(String platformURI) {
		String[] parts = platformURI.substring("platform:/plugin/".length()).split("/", 2);
		try {
			if (ROOTS.containsKey(parts[0]))
				return new URL(ROOTS.get(parts[0]) + parts[1]);
		} catch (IOException e) {
			throw new IllegalArgumentException(platformURI, e);
		}
		return LOADER.getResource(parts[1]);
	}

	/** The class of bundleclass://bundle/fq.Class. */
	public static Class<?> loadClass(String bundleclassURI) throws ClassNotFoundException {
		return Class.forName(bundleclassURI.substring(bundleclassURI.lastIndexOf('/') + 1), true, LOADER);
	}

	/**
	 * Puts each DS component that a Service-Component header names into the context, as the e4 context finds OSGi
	 * services: an IContextFunction under its service.context.key, any other under the names of its services. A
	 * component whose class is not on the classpath is skipped with a log line.
	 */
	public static void addServiceComponents(IEclipseContext context) {
		for (Map.Entry<String, Manifest> bundle : MANIFESTS.entrySet()) {
			String header = bundle.getValue().getMainAttributes().getValue("Service-Component");
			if (header != null)
				for (String xml : header.split(","))
					for (Element component : elements(bundle.getKey() + xml.trim(), "component"))
						addServiceComponent(context, component);
		}
	}

	private static void addServiceComponent(IEclipseContext context, Element component) {
		String className = attributeOf(component, "implementation", "class");
		Object instance;
		try {
			instance = Class.forName(className, true, LOADER).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			System.err.println("DS component " + className + " skipped: " + e);
			return;
		}
		if (instance instanceof IContextFunction) {
			NodeList properties = component.getElementsByTagName("property");
			for (int i = 0; i < properties.getLength(); i++) {
				Element property = (Element) properties.item(i);
				if (IContextFunction.SERVICE_CONTEXT_KEY.equals(property.getAttribute("name")))
					context.set(property.hasAttribute("value") ? property.getAttribute("value") : property.getTextContent().trim(), instance);
			}
			return;
		}
		NodeList provides = component.getElementsByTagName("provide");
		for (int i = 0; i < provides.getLength(); i++)
			context.set(((Element) provides.item(i)).getAttribute("interface"), instance);
	}

	/** The extension registry of the plugin.xml files on the classpath, each contributed by its bundle. */
	public static IExtensionRegistry createRegistry() {
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, LOADER, LOADER);
		for (URL url : resources("plugin.xml")) {
			String root = url.toString().substring(0, url.toString().length() - "plugin.xml".length());
			String name = symbolicName(MANIFESTS.get(root), root);
			try (InputStream in = url.openStream()) {
				registry.addContribution(in, new RegistryContributor(name, name, null, null), false, url.toString(), null, LOADER);
			} catch (IOException e) {
				System.err.println("cannot read " + url + ": " + e);
			}
		}
		return registry;
	}

	/** The class names of the model processors in the registry (extension point org.eclipse.e4.workbench.model). */
	public static List<String> modelProcessors(IExtensionRegistry registry) {
		List<String> processors = new ArrayList<>();
		for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.e4.workbench.model"))
			if (element.getName().equals("processor"))
				processors.add(element.getAttribute("class"));
		return processors;
	}

	private static String attributeOf(Element parent, String tag, String attribute) {
		return ((Element) parent.getElementsByTagName(tag).item(0)).getAttribute(attribute);
	}

	private static List<Element> elements(String url, String localName) {
		try (InputStream in = new URL(url).openStream()) {
			return elements(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), localName);
		} catch (Exception e) {
			System.err.println("cannot read " + url + ": " + e);
			return Collections.emptyList();
		}
	}

	/** The element itself and its descendants named localName (with or without a namespace prefix). */
	private static List<Element> elements(Element root, String localName) {
		List<Element> found = new ArrayList<>();
		NodeList all = root.getElementsByTagName("*");
		for (int i = -1; i < all.getLength(); i++) {
			Element e = i < 0 ? root : (Element) all.item(i);
			if (e.getTagName().equals(localName) || e.getTagName().endsWith(":" + localName))
				found.add(e);
		}
		return found;
	}

	private static List<URL> resources(String name) {
		try {
			return Collections.list(LOADER.getResources(name));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
