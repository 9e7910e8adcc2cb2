/*
 * Serializable group with an id, name and image address that owns a list of DocumentChildBean
 * entries.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentGroupBean implements Serializable {
	private static final long serialVersionUID = 6879609718093885725L;
	public String id;
	public String name;
	public String imgUrl;
	/**
	 * Starts empty so children can be added at once; it serializes with the group because
	 * DocumentChildBean is Serializable too.
	 */
	public ArrayList<DocumentChildBean> fileChilds = new ArrayList<DocumentChildBean>();

	@Override
	public String toString() {
		return "FileGroupBean [id=" + id + ", name=" + name + ", imgUrl="
				+ imgUrl + ", fileChilds=" + fileChilds + "]";
	}

}
