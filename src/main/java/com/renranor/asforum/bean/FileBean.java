/*
 * Serializable description of one file: two address strings, a name and the file's suffix.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

public class FileBean implements Serializable {
	private static final long serialVersionUID = 7736233686499447734L;
	public String fileUrl;
	public String name;
	public String url;
	/**
	 * Stored as given; nothing in this class derives it from name.
	 */
	public String postfix;// 后缀名

	@Override
	public String toString() {
		return "FileBean [fileUrl=" + fileUrl + ", name=" + name + ", url="
				+ url + ", postfix=" + postfix + "]";
	}

}
