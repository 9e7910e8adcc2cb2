/*
 * One brand entry with its image link, name and id behind getters and setters.
 */
package com.renranor.asforum.bean;

/**
 * 淘精品品牌bean
 */
public class TaojingpinBrandBean {
	private String brandImg; // 品牌链接地址
	private String brandName; // 品牌名称
	private String id; // 品牌ID

	public String getBrandImg() {
		return brandImg;
	}

	public void setBrandImg(String brandImg) {
		this.brandImg = brandImg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * toString prints all three fields on a single line with lower-case labels.
	 */
	@Override
	public String toString() {
		return "TaojingpinBrandBean [brandimg=" + brandImg + ", brandname=" + brandName + ", id=" + id
				+ "]";
	}
}
