package com.renranor.asforum.update;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

	public UpdateChecker(Context context) {
	}

	/**
	 * update.txt is split on '&'. Field 0 is ignored; 1 to 4 are version code, version name, extra
	 * info and download URL. Example: "v&12&1.2&notes&u" gives code "12".
	 */
	public UpdateInfo fetch() throws Exception {

		UpdateInfo remoteUpdate = null;
		re: {
			String path = UpdateConfig.getBaseUrl() + "/update.txt";
			StringBuffer buffer = new StringBuffer();
			BufferedReader in = null;
			String line = null;

			try {
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				while ((line = in.readLine()) != null) {
					// Lines are joined with no separator, so line breaks in the file disappear
					// before splitting.
					buffer.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}

			// If the response is empty the buffer is empty, "".split("&") has one element, and index
			// 1 throws ArrayIndexOutOfBoundsException out of fetch().
			line = buffer.toString();
			remoteUpdate = new UpdateInfo();
			remoteUpdate.setVersionCode(line.split("&")[1]);
			remoteUpdate.setVersionName(line.split("&")[2]);
			remoteUpdate.setExtraInfo(line.split("&")[3]);
			String p = line.split("&")[4];
			remoteUpdate.setDownloadUrl(p);
		}

		return remoteUpdate;
	}

}
