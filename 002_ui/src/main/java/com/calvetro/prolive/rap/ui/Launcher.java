package com.calvetro.prolive.rap.ui;

import com.calvetro.utils.Constants;

import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;

/**
 * Serves E4Application at http://127.0.0.1:PROLIVE_PORT/app (setting PROLIVE_PORT, default 8080) with RWT in Jetty;
 * RWT writes its client resources into the context's folder, which Jetty serves.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// A non-numeric setting makes parseInt throw before any server is built.
		int port = Integer.parseInt(Constants.setting("PROLIVE_PORT", "8080"));
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// Each start uses a new temporary folder, so client resources from an earlier start are
		// not served.
		context.setResourceBase(Files.createTempDirectory("prolive-rwt").toString());
		context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, E4Application.class.getName());
		context.addEventListener(new RWTServletContextListener());
		context.addServlet(RWTServlet.class, "/app");
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		System.out.println("PROlive serves http://127.0.0.1:" + port + "/app");
		// join blocks main until the server stops.
		server.join();
	}
}
