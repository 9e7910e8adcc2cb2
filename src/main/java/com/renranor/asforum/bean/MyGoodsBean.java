/*
 * One row of the user's goods list: id, title, time and price behind accessors, a public remark
 * field, and a list of GoodsChildBean tags.
 */
package com.renranor.asforum.bean;

import java.util.List;

/**
 * 我的物品Listview每一项的javabean
 */
public class MyGoodsBean {
	private String goodsId; // 物品ID
	private String title; // 物品标题
	private String time;
	private String price;
	/**
	 * Public with no accessor, and toString does not print it.
	 */
	public String remark;
	/**
	 * Null until setChildList stores the caller's list; getChildList returns that same list.
	 */
	private List<GoodsChildBean> childList; //物品标签
	

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	

	public void setChildList(List<GoodsChildBean> childList) {
		this.childList = childList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<GoodsChildBean> getChildList() {
		return childList;
	}

	

	@Override
	public String toString() {
		return "MyGoodsBean [goodsid=" + goodsId + ", title=" + title
				+ ", time=" + time + ", price=" + price + ", childList="
				+ childList + "]";
	}
}
