/*
 * One goods listing row: goods id, poster id, name and avatar, a type flag, price, time, view
 * count, content, a liked flag and a list of GoodsChildBean tags, all private behind accessors.
 * Values are stored exactly as the caller sets them, with no parsing or checks.
 */
package com.renranor.asforum.bean;

import java.util.List;

/**
 * ShoppingMall中ls实体类
 */
public class ShoppingMallListviewBean {
	private String goodsId; // 物品ID
	/**
	 * userId and userFlag have setters but no getters, so within this class only toString reads
	 * them.
	 */
	private String userId; // 人ID
	/**
	 * Stored as a string, so compare with "-1", "0", "1" or "2" as text.
	 */
	private String userFlag; // 商城类型：0表示正常，-1表示已经下架，1表示类型为用户，2表示类型为商家
	private String userImg;
	private String userName;
	/**
	 * Price, time and view count are strings here; parse them before sorting or arithmetic.
	 */
	private String price; // 售价
	private String time; // 发表时间
	/**
	 * Read through isFlagged and defaults to false; toString labels it isflag.
	 */
	private boolean flagged; // 是否已经点赞
	private String look; // 浏览量
	private String content; // 内容

	/**
	 * Null until setChildList stores the caller's list by reference; getChildList returns that
	 * same list.
	 */
	private List<GoodsChildBean> childList;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setChildList(List<GoodsChildBean> childList) {
		this.childList = childList;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public String getPrice() {
		return price;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}


	public String getTime() {
		return time;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public String getLook() {
		return look;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setLook(String look) {
		this.look = look;
	}

	public List<GoodsChildBean> getChildList() {
		return childList;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ShoppingMallListviewBean [goodsid=" + goodsId + ", userid="
				+ userId + ", userflag=" + userFlag + ", userimg=" + userImg
				+ ", username=" + userName + ", price=" + price + ", time="
				+ time + ", isflag=" + flagged + ", look=" + look + ", content="
				+ content + ", childList=" + childList + "]";
	}

}
