/*
 * A plain comment record with public fields for the author, text, pictures, voice link, location
 * and a nested second-level reply, filled and read directly by callers.
 */
package com.renranor.asforum.bean;

import java.util.ArrayList;

/**
 * 评论实体类
 */
public class CommentBean {
	public String imgUrl; // 头像
	public String name; // 姓名
	/**
	 * Not initialised, so it stays null until a caller assigns a list; check before iterating.
	 */
	public ArrayList<String> picList; // 晒图
	public String time; // 发布时间
	public String level;// 会员等级；
	public String id; // 评论ID
	public String content; // 评论内容
	/**
	 * Kept as a string, so compare with "1", "2" or "3" as text rather than as ints.
	 */
	public String position; // 标签，1为沙发，2为板凳，3位地板。
	public String soundUrl; // 语音链接
	/**
	 * Defaults to true, so each new comment is clickable unless a caller turns it off.
	 */
	public boolean enabled = true; // List item 是否可以点击
	public boolean isSecond;
	
	public String commentFlag; // 评论标识
	public String noteId; // 帖子ID笔记ID
	public String location; // 定位地址
	public String useriPid; // 用户id
	public boolean isUser; // 判断是不是本人
	public String nickname; // 用户名
	public String secondTime; // 二级评论时间
	public String secondContent; // 二级评论内容

	/**
	 * Prints every instance field except enabled.
	 */
	@Override
	public String toString() {
		return "CommentBean [imgUrl=" + imgUrl + ", name=" + name + ", level="
				+ level + ", time=" + time + ", content=" + content + ", id="
				+ id + ", position=" + position + ", Commentflag="
				+ commentFlag + ", Noteid=" + noteId + ", picList=" + picList
				+ ", soundUrl=" + soundUrl + ", location=" + location
				+ ", Useri_pid=" + useriPid + ", isuser=" + isUser
				+ ", issecond=" + isSecond + ", nickname=" + nickname
				+ ", secondtime=" + secondTime + ", secondcontent="
				+ secondContent + "]";
	}
}
