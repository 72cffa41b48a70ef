/*
 * Lazily reads renrero.properties through the class loader into one shared Properties object on
 * the first call, then returns that same object on every later call.
 */
package com.renrero.lib.support;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the SDK settings (renrero.properties on the class path) once and keeps them.
 */
public final class PropertyLoader {
	private static Properties properties;

	public static synchronized Properties getProperties() {
		// The null check runs under synchronized, so the resource is read at most once even when
		// callers arrive concurrently.
		if (properties == null) {
			properties = new Properties();
			InputStream in = PropertyLoader.class.getClassLoader().getResourceAsStream("renrero.properties");
			try {
				// A missing resource leaves the Properties empty, so every lookup then returns
				// null.
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}
