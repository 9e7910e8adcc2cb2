/*
 * Serializable province record with node id, short name, name and coordinates, all kept as
 * strings.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

/**
 * 省
 */
public class ProvinceBean implements Serializable {
	private static final long serialVersionUID = 8422068675100651476L;
	public String procityarea_id; // 省份节点 ID
	public String shortname; // 省份简称
	public String y_latitude;// 纬度
	public String x_longitude;// 经度

	@Override
	public String toString() {
		return "ProvinceBean [procityarea_id=" + procityarea_id
				+ ", shortname=" + shortname + ", y_latitude=" + y_latitude
				+ ", x_longitude=" + x_longitude + "]";
	}

	/**
	 * Declared after toString and not printed by it, so name never shows in the string output.
	 */
	public String name;

}
