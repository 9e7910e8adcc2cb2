/*
 * Holds just the display name of one child category, behind a getter and setter.
 */
package com.renranor.asforum.bean;

/**
 * 分类子目录bean
 */
public class CategoryItemBean {
	private String itemName; // 子目录名称

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
