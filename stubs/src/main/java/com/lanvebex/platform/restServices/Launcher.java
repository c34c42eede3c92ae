// Stand-in for the host platform: the web container serving the REST applications (Jersey on embedded Jetty).
package com.lanvebex.platform.restServices;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Serves the applications below, each under its {@link ApplicationPath}, on 127.0.0.1 and the port of the
 * system property {@code slm.port} (default 8080), with HTTP sessions, and the file server's addresses; the
 * applications' classes are those of the {@link WebAppClassLoader}. Usage:
 * {@code java -Dslm.port=8080 -cp <classpath> com.lanvebex.platform.restServices.Launcher}.
 */
public class Launcher {
	static final String[] APPLICATIONS = { "com.lanvebex.smaslm.restWS.service.SLMModeler",
			"com.lanvebex.smaslm.v2.service.SMASLMV2Modeler",
			"com.lanvebex.smaslm.unification.webservices.infra.SMASLMV2Modeler" };
	private static Server server;

	public static void main(String[] args) throws Exception {
		int port = start(Integer.getInteger("slm.port", 8080));
		System.out.println("Serving on http://127.0.0.1:" + port);
		server.join();
	}

	/** Starts the server on the port (0: a free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws Exception {
		return start(port, APPLICATIONS);
	}

	/** Starts the server with the applications named. */
	public static synchronized int start(int port, String... applications) throws Exception {
		if (server != null) {
			throw new IllegalStateException("Already started");
		}
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		jetty.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		handler.setClassLoader(WebAppClassLoader.get());
		for (String name : applications) {
			Application application = (Application) Class.forName(name, true, WebAppClassLoader.get()).getDeclaredConstructor().newInstance();
			String path = application.getClass().getAnnotation(ApplicationPath.class).value();
			path = (path.startsWith("/") ? "" : "/") + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
			handler.addServlet(new ServletHolder(name, new ServletContainer(ResourceConfig.forApplication(application).register(JsonBodyWriter.class))), path + "/*");
		}
		handler.addServlet(new ServletHolder(new com.matrixone.fcs.mcs.FcsServlet()), java.net.URI.create(com.matrixone.fcs.mcs.FcsArea.url()).getPath() + "/*");
		jetty.setHandler(handler);
		jetty.start();
		server = jetty;
		return connector.getLocalPort();
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
