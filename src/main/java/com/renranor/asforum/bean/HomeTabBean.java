/*
 * Describes one home screen tab: int icon resources for the unselected and selected states, a
 * title, an id and four tag strings built from the title. setTitleAndTags is the only way to set
 * the title and it rebuilds all four tags at the same time, so the tags always match the current
 * title. Icons and id are set separately through their own setters.
 */
package com.renranor.asforum.bean;

/**
 * 首页Tab实体类
 */
public class HomeTabBean {

	private int unselectIconRes; // 未选中的图标
	private int selectIconRes; // 选中的图标
	private String title; // 标题
	/**
	 * Written only by setId; toString is its only reader here.
	 */
	private String id; // 标题对应接口id
	
	private String iconTag;		// 图标标签
	private String titleTag; 	// 字体标签
	private String numTag; 		// 消息提示数字标签
	private String backTag; 	// item背景标签
	
	public int getUnselectIconRes() {
		return unselectIconRes;
	}

	public void setUnselectIconRes(int unselectIconRes) {
		this.unselectIconRes = unselectIconRes;
	}
	/**
	 * For title "News" the tags become icon_tag_News, title_tag_News, num_tag_News and
	 * back_tag_News; a null title gives tags ending in "null".
	 */
	public void setTitleAndTags(String title) {
		this.title = title;
		iconTag = "icon_tag_" + title;
		titleTag = "title_tag_" + title;
		numTag = "num_tag_" + title;
		backTag = "back_tag_" + title;
	}
	public int getSelectIconRes() {
		return selectIconRes;
	}

	public void setSelectIconRes(int selectIconRes) {
		this.selectIconRes = selectIconRes;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getIconTag() {
		return iconTag;
	}

	public String getTitleTag() {
		return titleTag;
	}

	public String getNumTag() {
		return numTag;
	}

	public String getBackTag() {
		return backTag;
	}

	@Override
	public String toString() {
		return "HomeTabBean [unselectIconRes=" + unselectIconRes
				+ ", selectIconRes=" + selectIconRes + ", title=" + title
				+ ", id=" + id + ", iconTag=" + iconTag + ", titleTag="
				+ titleTag + ", numTag=" + numTag + ", backTag=" + backTag
				+ "]";
	}

}
