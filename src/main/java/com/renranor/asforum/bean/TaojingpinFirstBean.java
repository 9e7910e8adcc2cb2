/*
 * Holds one display entry as plain fields: an int image value, a name, picture, area, zone id,
 * flag and an ismore boolean. Most fields have accessors, and toString prints all seven fields for
 * logging.
 */
package com.renranor.asforum.bean;

public class TaojingpinFirstBean {
	
	private int img;
	private String name;
	private String pic;
	private String area;
	private String zoneId;
	private String flag;
	private boolean ismore;
	/**
	 * Writes zoneId, the same field getZoneId reads, even though this setter's name is spelled in
	 * lower case.
	 */
	public void setZoneid(final String zoneid) {
		this.zoneId = zoneid;
	}

	public void setIsmore(final boolean ismore) {
		this.ismore = ismore;
	}

	public boolean isIsmore() {
		return this.ismore;
	}

	public int getImg() {
		return this.img;
	}

	public void setFlag(final String flag) {
		this.flag = flag;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public void setArea(final String area) {
		this.area = area;
	}

	public String getArea() {
		return this.area;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPic(final String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return this.pic;
	}

	@Override
	public String toString() {

		return "TaojingpinFirstBean [ismore=" + this.ismore + ", img=" + this.img + ", zoneid=" + this.zoneId + ", flag=" + this.flag
				+ ", area=" + this.area + ", name=" + this.name + ", pic=" + this.pic + "]";
	}

}
