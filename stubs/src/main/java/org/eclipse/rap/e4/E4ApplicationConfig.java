package org.eclipse.rap.e4;

/** Stand-in for RAP E4's application configuration (org.eclipse.rap.e4): the model URI and the lifecycle URI. */
public class E4ApplicationConfig {

	private final String xmiURI;
	private final String lifecycleURI;

	private E4ApplicationConfig(String xmiURI, String lifecycleURI) {
		this.xmiURI = xmiURI;
		this.lifecycleURI = lifecycleURI;
	}

	public static E4ApplicationConfig create(String xmiURI, String lifecycleURI) {
		return new E4ApplicationConfig(xmiURI, lifecycleURI);
	}

	public String getXmiURI() {
		return xmiURI;
	}

	public String getLifecycleURI() {
		return lifecycleURI;
	}
}
