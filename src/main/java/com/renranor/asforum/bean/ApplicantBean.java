/*
 * Holds one applicant's record as public String fields plus a list of picture strings, which
 * callers fill and read directly with no checks. It is Serializable, and toString prints every
 * instance field on one bracketed line.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicantBean implements Serializable {
	/**
	 * Fixed serial version ID; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8333387286756449712L;
	public String nameid;
	public String userid;
	public String userno;
	public String name;
	public String phone;// 电话
	public String idno;
	public String address;
	public String explain;
	public String entertime;
	public String votenum;
	public String stopexp;

	/**
	 * Initialised to an empty list so callers can add pictures at once without creating it first.
	 */
	public ArrayList<String> listpic = new ArrayList<String>();
	public String ranking;// 排名

	@Override
	public String toString() {
		return "VoteActivityBean [nameid=" + nameid + ", userid=" + userid
				+ ", userno=" + userno + ", name=" + name + ", phone=" + phone
				+ ", idno=" + idno + ", address=" + address + ", explain="
				+ explain + ", entertime=" + entertime + ", votenum="
				+ votenum + ", stopexp=" + stopexp + ", listpic=" + listpic
				+ ", ranking=" + ranking + "]";
	}

}
