/*
 * Snapshot of the selected school (name, id, coordinates, distance and unit), read from the
 * "SCHOOL" preferences once in the constructor. Later preference changes are not reflected in an
 * existing object.
 */
package com.renranor.asforum.entities;

import java.io.Serializable;
import java.util.Map;

import org.androidannotations.annotations.EBean;

import com.zhl.library.handler.PrefsHelper;

@EBean
public class SelectedSchoolEntity implements Serializable {

	private static final long serialVersionUID = 8422068675100651476L;

	public String schoolName;
	public String schoolId;
	/**
	 * Latitude is read from key "lat" and longitude from key "lng".
	 */
	public String y_latitude;
	public String x_longitude;

	public String distance;

	public String unit;

	public SelectedSchoolEntity() {
		super();
		init();
	}

	private void init() {

		Map<String, Object> map = PrefsHelper.getAll("SCHOOL");
		// map.get returns Object, so String.valueOf(Object) turns a missing key into the text
		// "null" rather than a Java null.
		this.schoolName = String.valueOf(map.get("name"));
		this.schoolId = String.valueOf(map.get("school_id"));
		this.y_latitude = String.valueOf(map.get("lat"));
		this.x_longitude = String.valueOf(map.get("lng"));
		this.distance = String.valueOf(map.get("distance"));
		this.unit = String.valueOf(map.get("unit"));
	}

	

	@Override
	public String toString() {
		return "SelectedSchoolEntity [schoolName=" + schoolName + ", schoolId=" + schoolId + ", y_latitude="
				+ y_latitude + ", x_longitude=" + x_longitude + ", distance=" + distance + ", unit=" + unit + "]";
	}

}
