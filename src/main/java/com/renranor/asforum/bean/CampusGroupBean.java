/*
 * Groups campuses under one area name; campuses are appended one at a time through addCampus and
 * read back from getCampusList.
 */
package com.renranor.asforum.bean;

import java.util.ArrayList;

/**
 * 校区Group
 */
public class CampusGroupBean {
	private String areaName; // 地域名称
	/**
	 * Created empty with the object, so addCampus works before any other setup.
	 */
	private ArrayList<CampusBean> campusList = new ArrayList<CampusBean>(); // 校区列表

	public String getAreaName() {
		return areaName;
	}

	public void addCampus(CampusBean mCampusBean) {
		campusList.add(mCampusBean);
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller alter this group.
	 */
	public ArrayList<CampusBean> getCampusList() {
		return campusList;
	}

	@Override
	public String toString() {
		return "CampusGroupBean [areaName=" + areaName + ", campusList="
				+ campusList + "]";
	}

}
