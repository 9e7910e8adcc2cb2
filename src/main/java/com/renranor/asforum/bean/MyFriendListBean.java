/*
 * Friend entry with id, description, avatar address, name, grade and remark, each behind its own
 * accessors.
 */
package com.renranor.asforum.bean;

/**
 * 我的好友
 */
public class MyFriendListBean {
	/**
	 * Written only through setId; toString is its only reader.
	 */
	private String id; // 好友ID
	private String friendDesc; // 好友简介
	private String friendImg; // 好友头像
	private String friendName; // 好友姓名
	private String grade; // 好友等级
	/**
	 * Has a setter but no getter and is left out of toString, so a stored remark is never read
	 * within this class.
	 */
	private String friendRemark; // 备注


	public String getFriendDesc() {
		return friendDesc;
	}

	public void setFriendDesc(String friendDesc) {
		this.friendDesc = friendDesc;
	}

	public String getFriendImg() {
		return friendImg;
	}
	public void setFriendRemark(String friendRemark) {
		this.friendRemark = friendRemark;
	}
	public String getFriendName() {
		return friendName;
	}
	
	public void setFriendImg(String friendImg) {
		this.friendImg = friendImg;
	}

	public String getGrade() {
		return grade;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Prints id, image, name and grade only; friendDesc and friendRemark are omitted.
	 */
	@Override
	public String toString() {
		return "MyFriendListBean [id=" + id + ", friendimg=" + friendImg
				+ ", friendname=" + friendName + ", grade="
				+ grade + "]";
	}

}
