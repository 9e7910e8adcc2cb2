/*
 * Describes one goods list entry with private fields behind getters and setters, except
 * searchFlag, which is public and set directly. The price, view count and flags are kept as
 * strings or booleans with no parsing or checks.
 */
package com.renranor.asforum.bean;

/**
 * 商品列表
 */
public class GoodsListBean {
	/**
	 * goodsimg , goodscontent ,goodsprice,货物当前数量，flag:1为搜索，0为普通列表
	 */
	private String goodsId; // 商品ID
	private String goodsImg; // 商品图片
	private String goodsContent; // 商品描述
	/**
	 * Held as text, so a zero price is matched as the string "0", not a number.
	 */
	private String goodsPrice; // 商品价格，0则不显示
	private String goodsAddress; // 商品地址
	/**
	 * Public with no accessor, unlike the other fields, so callers read and write it directly.
	 */
	public String searchFlag; // 搜索标记
	private String goodsLook; // 商品浏览量
	/**
	 * Read through isGoodsSave and defaults to false.
	 */
	private boolean goodsSave; // 是否保存商家
	/**
	 * Has a setter but no getter; inside this class only toString reads it.
	 */
	private String flag; // 标记是否是列表

	public String getGoodsId() {
		return goodsId;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGoodsSave(boolean goodsSave) {
		this.goodsSave = goodsSave;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsContent() {
		return goodsContent;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsContent(String goodsContent) {
		this.goodsContent = goodsContent;
	}

	public String getGoodsAddress() {
		return goodsAddress;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsLook() {
		return goodsLook;
	}

	public void setGoodsAddress(String goodsAddress) {
		this.goodsAddress = goodsAddress;
	}

	public void setGoodsLook(String goodsLook) {
		this.goodsLook = goodsLook;
	}

	public boolean isGoodsSave() {
		return goodsSave;
	}

	/**
	 * toString prints every field, with lower-case labels.
	 */
	@Override
	public String toString() {
		return "GoodsListBean [goodsid=" + goodsId + ", goodsimg=" + goodsImg
				+ ", goodscontent=" + goodsContent + ", goodsprice="
				+ goodsPrice + ", goodsaddress=" + goodsAddress + ", goodslook="
				+ goodsLook + ", goodssave=" + goodsSave + ", flag=" + flag
				+ ", searchflag=" + searchFlag
				+ "]";
	}

}
