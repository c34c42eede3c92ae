// Stand-in for the host platform: string resources and settings; a string key no resource holds reads as itself,
// a setting no resource holds is refused.
package com.matrixone.apps.domain.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

public class EnoviaResourceBundle {
	private static final Map<String, Properties> BUNDLES = new ConcurrentHashMap<>();

	/** The classpath resource /bundle.properties, empty when there is none. */
	static Properties bundle(String name) {
		return BUNDLES.computeIfAbsent(name, n -> {
			Properties p = new Properties();
			try (InputStream in = EnoviaResourceBundle.class.getResourceAsStream("/" + n + ".properties")) {
				if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + n, e);
			}
			return p;
		});
	}

	/**
	 * The language is ignored here, as the locale is in the next overload; the platform reads the
	 * string from that language's resource.
	 */
	public static String getProperty(Context context, String bundle, String key, String language) throws FrameworkException {
		return bundle(bundle).getProperty(key, key);
	}

	public static String getProperty(Context context, String bundle, Locale locale, String key) throws FrameworkException {
		return bundle(bundle).getProperty(key, key);
	}

	/** A system setting (bundle emxSystem); a missing one is refused. ${slm.port} in it reads as the launcher's port. */
	public static String getProperty(Context context, String key) throws FrameworkException {
		String value = bundle("emxSystem").getProperty(key);
		if (value == null) throw new FrameworkException("No setting " + key);
		return value.replace("${slm.port}", String.valueOf(Integer.getInteger("slm.port", 8080)));
	}
}
