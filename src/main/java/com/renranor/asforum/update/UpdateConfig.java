package com.renranor.asforum.update;

public class UpdateConfig {

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * UpdateChecker appends "/update.txt" to this base to get the version file.
	 */
	static String baseUrl = System.getProperty("asforum.updateurl", "http://127.0.0.1:18080");

}
