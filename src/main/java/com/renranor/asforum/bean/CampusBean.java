/*
 * A serializable campus record whose coordinates, distance and unit are all kept as strings, so
 * callers must parse them before doing arithmetic.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

/**
 * 校区
 */
public class CampusBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String id;
	public String y_latitude;// 纬度
	public String x_longitude;// 经度
	// 获取经纬度及其单位
	public String distance;// 距离
	/**
	 * Read together with distance, since distance alone is a bare number string without its unit.
	 */
	public String unit;// 单位

	@Override
	public String toString() {
		return "CampusBean [name=" + name + ", id=" + id + ", y_latitude="
				+ y_latitude + ", x_longitude=" + x_longitude + ", distance="
				+ distance + ", unit=" + unit + "]";
	}

}
