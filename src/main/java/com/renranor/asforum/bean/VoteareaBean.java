/*
 * Serializable voting area record with timing, a picture list, text, counters and author fields,
 * all as public strings.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票专区
 */
public class VoteareaBean implements Serializable {
	private static final long serialVersionUID = -8632188062386639025L;
	public String id;
	public String title;
	public String time;
	public String starttime;
	public String endtime;
	/**
	 * Starts empty; toString calls listPic.toString() directly, so if null is assigned here
	 * toString throws a NullPointerException.
	 */
	public ArrayList<String> listPic = new ArrayList<String>();
	public String subtitle;
	public String content;
	/**
	 * Counts such as signupnum, follownum and votenum are strings; parse before arithmetic.
	 */
	public String signupnum;
	public String follownum;
	public String votenum;
	public String authorid;
	public String authorname;
	public String type;
	public String explain;// 投票说明

	/**
	 * toString prints every instance field.
	 */
	@Override
	public String toString() {
		return "VoteareaBean [id=" + id + ", title=" + title + ", time="
				+ time + ", starttime=" + starttime + ", endtime=" + endtime
				+ ", listPic=" + listPic.toString() + ", subtitle=" + subtitle
				+ ", content=" + content + ", signupnum=" + signupnum
				+ ", follownum=" + follownum + ", votenum=" + votenum
				+ ", authorid=" + authorid + ", authorname=" + authorname
				+ ", type=" + type + ", explain=" + explain + "]";
	}

}
