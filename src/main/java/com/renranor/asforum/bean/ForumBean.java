/*
 * Serializable forum post record: author details, publish time, title and text, a list of picture
 * links, counters, voice and video strings, all public and set directly.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumBean implements Serializable {

	/**
	 * Constant serial ID of 1; keep it unchanged or stored posts stop deserializing.
	 */
	private static final long serialVersionUID = 1L;
	public String id; // ID
	public String authorName; // 作者名
	public String authorPic; // 用户头像
	public String authorLevel;// 级别
	public String publishTime; // 发布时间
	public String readingQuantity; // 阅读量
	public String title; // 标题
	public String content; // 内容
	/**
	 * Starts empty rather than null, so callers can add links right away.
	 */
	public ArrayList<String> pictures = new ArrayList<String>(); // 图片链接数组
	/**
	 * Like readingQuantity and commentNum, a count held as a string; parse before arithmetic.
	 */
	public String zanNum; // 点赞数量
	public String commentNum; // 评论数量
	/**
	 * Defaults to false, so a post is not pinned unless a caller sets it.
	 */
	public boolean isTop = false; // 是否置顶

	public String shareNum;
	public String voice;
	public String video;
	/**
	 * Capitalised name used as it stands; toString prints it under the same label.
	 */
	public String Authorid;

	@Override
	public String toString() {
		return "ForumBean [id=" + id + ", authorName=" + authorName
				+ ", authorPic=" + authorPic + ", authorLevel=" + authorLevel
				+ ", publishTime=" + publishTime + ", readingQuantity="
				+ readingQuantity + ", title=" + title + ", content="
				+ content + ", pictures=" + pictures + ", zanNum=" + zanNum
				+ ", commentNum=" + commentNum + ", isTop=" + isTop
				+ ", shareNum=" + shareNum + ", voice=" + voice + ", video="
				+ video + ", Authorid=" + Authorid + "]";
	}
}
