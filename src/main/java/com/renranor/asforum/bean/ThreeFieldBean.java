/*
 * Generic holder for three strings with no meaning of its own; callers decide what each position
 * means and must read them back in the same order.
 */
package com.renranor.asforum.bean;

/**
 * 三个字段对象
 */
public class ThreeFieldBean {
	private String firstValue; // 第一个字段值
	private String secondValue; // 第二个字段值
	private String thirdValue; // 第三个字段值

	public String getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public String getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public String getThirdValue() {
		return thirdValue;
	}

	public void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}

}
