/*
 * Serializable article record holding author info, text, an HTML page address, a view count and
 * two lists of links, all public and set directly by callers.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentBean implements Serializable {
	private static final long serialVersionUID = -470800475021372296L;
	public String id; // 文件id
	public String imgUrl;// 用户头像地址
	public String nameid; // 用户id
	public String name; // 用户名
	public String title; // 文章标题
	public String subtitle; // 文章简介
	public String time; // 文章发表时间
	public String content; // 文章内容（文字内容）
	/**
	 * files and picfiles both start null; assign a list before adding to them.
	 */
	public ArrayList<String> files;// 相关文件链接
	public ArrayList<String> picfiles;// 文章图片（大标题图片）
	public String url; // 页面需要展示的网页（详情页前，HTML）
	public String type; // 文章类型
	/**
	 * View count kept as a string; parse it before counting or comparing.
	 */
	public String uplodnum; // 浏览量

	/**
	 * toString prints every instance field.
	 */
	@Override
	public String toString() {
		return "DocumentBean [id=" + id + ", imgUrl=" + imgUrl + ", nameid="
				+ nameid + ", name=" + name + ", title=" + title + ", subtitle="
				+ subtitle + ", time=" + time + ", content=" + content
				+ ", files=" + files + ", picfiles=" + picfiles + ", url="
				+ url + ", type=" + type + ", uplodnum=" + uplodnum + "]";
	}

}
