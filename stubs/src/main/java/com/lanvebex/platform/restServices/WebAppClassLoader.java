// Stand-in for the host platform: the web container's class loader of the applications, which also reaches the files of the other web applications.
package com.lanvebex.platform.restServices;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Defines the applications' classes (package {@code com.lanvebex.smaslm}) itself, from the class files its parent
 * finds, so that their {@code getResource} comes here; everything else is the parent's. A resource name
 * {@code ../../webapps/<path>} (a class's {@code /../../webapps/<path>}) is resolved as the web container does, in
 * the web applications folder: the folder of the system property {@code slm.webapps}, by default the web
 * applications shipped in the stand-in (resources {@code webapps/<path>}).
 */
public final class WebAppClassLoader extends ClassLoader {
	private static final String APPLICATIONS = "com.lanvebex.smaslm.";
	private static final String WEBAPPS = "../../webapps/";
	private static WebAppClassLoader loader;

	static {
		registerAsParallelCapable();
	}

	private WebAppClassLoader(ClassLoader parent) {
		super(parent);
	}

	/** The one loader of the applications' classes in this process. */
	public static synchronized WebAppClassLoader get() {
		if (loader == null) loader = new WebAppClassLoader(WebAppClassLoader.class.getClassLoader());
		return loader;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!name.startsWith(APPLICATIONS)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) c = findClass(name);
			if (resolve) resolveClass(c);
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		URL url = getParent().getResource(name.replace('.', '/') + ".class");
		if (url == null) throw new ClassNotFoundException(name);
		try (InputStream in = url.openStream()) {
			byte[] b = in.readAllBytes();
			return defineClass(name, b, 0, b.length);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	@Override
	protected URL findResource(String name) {
		if (!name.startsWith(WEBAPPS)) return null;
		String path = name.substring(WEBAPPS.length());
		String folder = System.getProperty("slm.webapps");
		if (folder == null) return getParent().getResource("webapps/" + path);
		File file = new File(folder, path);
		try {
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
