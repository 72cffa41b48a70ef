/*
 * Holds app-wide values. The backend base URL is read once from the calmevia.properties class-path
 * resource when the class loads. The other fields are mutable statics that other classes fill in
 * at run time, plus fixed timing and key values.
 */
package com.calmevia.constants;

import java.io.InputStream;
import java.util.Properties;

public class Constants {

	/** Backend base URL, from the shipped setting calmevia.properties (key "server"). */
	public static String SERVER_URL = loadServerUrl();

	/** Token of the signed-in user, set by JsonUtil.Token */
	public static String access_token = "";

	/** Folder for logs and downloads, set by BaseActivity */
	public static String SDPATH = "";

	/** How long the shake dialog waits before checking the result (ms) */
	public static final long SHAKE_DELAY_DISAPPEAR = 3000;

	public static final String SINA_APP_KEY = "0000000000";
	public static final String SINA_APP_SECRET = "00000000000000000000000000000000";

	private static String loadServerUrl() {
		Properties p = new Properties();
		try {
			InputStream in = Constants.class.getClassLoader().getResourceAsStream("calmevia.properties");
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the resource is missing or unreadable, getProperty returns null, so SERVER_URL is
		// null and every request URL built from it starts with "null".
		return p.getProperty("server");
	}
}
