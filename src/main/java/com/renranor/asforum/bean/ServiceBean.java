/*
 * Service entry with an image address, an int image resource, id, title and content.
 */
package com.renranor.asforum.bean;

/**
 * 会员服务
 */
public class ServiceBean {

	private String imgUrl; // 图片的链接地址
	/**
	 * imgRes and content have no accessors; toString is the only place in this class that reads
	 * them.
	 */
	private int imgRes; // 图片资源
	private String id;
	private String title;
	private String content;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "ServiceBean [imgUrl=" + imgUrl + ", imgRes=" + imgRes + ", id="
				+ id + ", title=" + title + ", content=" + content + "]";
	}

}
