package com.renranor.asforum.update;

public class UpdateConfig {

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * UpdateChecker appends "/update.txt" to this base to get the version file.
	 */
	static String baseUrl = "http://203.0.113.10/imges_test/forum/apk";

}
