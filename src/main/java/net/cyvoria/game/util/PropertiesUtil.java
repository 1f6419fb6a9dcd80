/*
 * Reads one key from the classpath resource assets/config.properties, reloading it on every call,
 * and returns null when the key is missing or loading fails.
 */
package net.cyvoria.game.util;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	public static String get(String key) {
		Properties p = new Properties();
		try {
			InputStream is = PropertiesUtil.class.getClassLoader()
					.getResourceAsStream("assets/config.properties");
			p.load(is);
			is.close();
		} catch (Exception e) {
		}
		return p.getProperty(key);
	}
}
