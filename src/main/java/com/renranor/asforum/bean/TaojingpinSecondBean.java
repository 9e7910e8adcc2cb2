/*
 * Holds one goods entry as five strings: goods id, special image, title, price and click count.
 * Each is set and read through plain accessors, and toString lists all five for logging.
 */
package com.renranor.asforum.bean;

public class TaojingpinSecondBean
{
	private String goodsId;
	private String specialImage;
	private String title;
	/**
	 * Price and click count are kept as text exactly as set; nothing here parses, validates or
	 * formats them as numbers.
	 */
	private String price;
	private String clickNum;

	public String getClickNum()
	{
		return this.clickNum;
	}

	public void setClickNum(final String clickNum)
	{
		this.clickNum = clickNum;
	}

	public String getGoodsId()
	{
		return this.goodsId;
	}

	public void setGoodsId(final String goodsId)
	{
		this.goodsId = goodsId;
	}

	public String getSpecialImage()
	{
		return this.specialImage;
	}

	public void setSpecialImage(final String specialImage)
	{
		this.specialImage = specialImage;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(final String title)
	{
		this.title = title;
	}

	public String getPrice()
	{
		return this.price;
	}

	public void setPrice(final String price)
	{
		this.price = price;
	}

	@Override
	public String toString()
	{
		return "TaojingpinSecondBean [goodsid=" + this.goodsId + ", specialImage=" + this.specialImage + ", title=" + this.title + ", price="
				+ this.price + ", clickNum=" + this.clickNum + "]";
	}

}
