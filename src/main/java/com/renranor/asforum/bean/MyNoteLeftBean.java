/*
 * Holds one post the user published, exposed through plain getters and setters; being Serializable
 * lets a whole item travel between screens.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的帖子（我发表的帖子）列表每一项；作为 Intent extra 传给编辑页，故可序列化
 */
public class MyNoteLeftBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id; // 帖子ID
	private String time; // 发表时间
	private String title; // 标题
	private String content; // 内容
	private List<String> gridList; // 图片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getGridList() {
		return gridList;
	}

	/**
	 * The list is stored as given; for the bean to serialize, it must itself be a serializable
	 * list such as ArrayList.
	 */
	public void setGridList(List<String> gridList) {
		this.gridList = gridList;
	}
}
