/*
 * Serializable listing record with id, name, description, a contact string, time and click count,
 * all public strings.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

public class FindBusinessBean implements Serializable {
	private static final long serialVersionUID = 942054491116502256L;
	public String id;
	public String name;
	public String explain;
	public String agentel;
	public String time;
	/**
	 * Click count is a string; parse it before comparing or sorting by number.
	 */
	public String clicknum;

	@Override
	public String toString() {
		return "FindBusinessBean [id=" + id + ", name=" + name + ", explain="
				+ explain + ", agentel=" + agentel + ", time=" + time
				+ ", clicknum=" + clicknum + "]";
	}

}
