/*
 * Holds one search history entry, just its name, behind a getter and setter.
 */
package com.renranor.asforum.bean;

/**
 * 校区搜索历史
 */
public class SearchGridViewBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "SearchGridViewBean [name=" + name + "]";
	}

}
