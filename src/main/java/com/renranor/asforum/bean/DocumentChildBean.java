/*
 * Serializable name and id pair, used as one child entry in DocumentGroupBean's list.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

public class DocumentChildBean implements Serializable {
	private static final long serialVersionUID = -3571001224871449264L;
	public String name;
	public String id;

	@Override
	public String toString() {
		return "FileChildBean [name=" + name + ", id=" + id + "]";
	}

}
