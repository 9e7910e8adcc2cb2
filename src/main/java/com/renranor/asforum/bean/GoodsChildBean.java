/*
 * Holds one tag label for a goods entry; MyGoodsBean and ShoppingMallListviewBean keep lists of
 * these.
 */
package com.renranor.asforum.bean;

/**
 * ListView中每一项物品的标签bean
 */
public class GoodsChildBean {
	private String childName;

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}
}
