/*
 * Base update URL: the asforum.updateurl system property, else the static default.
 */
package com.renranor.asforum.update;

public class UpdateConfig {

	public static String getBaseUrl() {
		return System.getProperty("asforum.updateurl", baseUrl);
	}

	static String baseUrl = "http://127.0.0.1:18080";

}
