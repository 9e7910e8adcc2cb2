/*
 * Pairs a parent category name with its child items; the list is null until setChildList stores
 * the caller's list by reference.
 */
package com.renranor.asforum.bean;

import java.util.List;

/**
 * 分类父目录bean
 */
public class CategoryGroupBean {
	private String groupName; // 父目录名称
	private List<CategoryItemBean> childList; // 子目录列表

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setChildList(List<CategoryItemBean> childList) {
		this.childList = childList;
	}
	
	/**
	 * Null if setChildList was never called.
	 */
	public List<CategoryItemBean> getChildList() {
		return childList;
	}
}
