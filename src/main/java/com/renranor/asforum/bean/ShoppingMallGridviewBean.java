/*
 * One category grid cell with an int image resource, an image link, a name, an id and a boolean
 * flag, each behind accessors.
 */
package com.renranor.asforum.bean;

/**
 * ShoppingMall中分类GridView的实体类
 */
public class ShoppingMallGridviewBean {
	/**
	 * Java default 0 when never set; image holds the picture as a link instead.
	 */
	private int img; // 图片
	private String image; // 图片链接
	private String name; // 图片姓名
	/**
	 * Read through isFlag and defaults to false.
	 */
	private boolean flag; // 标志
	private String id; // ID

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public String getId() {
		return id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFlag() {
		return flag;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	/**
	 * toString prints every field.
	 */
	@Override
	public String toString() {
		return "ShoppingMallGridviewBean [img=" + img + ", image=" + image
				+ ", name=" + name + ", flag=" + flag + ", id=" + id
				+ "]";
	}
}
