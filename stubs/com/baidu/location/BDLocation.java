/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one
 * location fix as LocationClient reports it. When no fix could be had, latitude and longitude are
 * Double.MIN_VALUE (4.9E-324) and the address parts null, as the SDK reports a failed fix.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String province;
	private String city;
	private String district;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	void setAddress(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
