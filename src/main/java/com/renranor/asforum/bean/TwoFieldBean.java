/*
 * Generic pair of strings; each position carries whatever the caller put there, with no checks.
 */
package com.renranor.asforum.bean;

/**
 * 两个字段的对象
 */
public class TwoFieldBean {
	private String firstValue; // 第一个字段值
	private String secondValue; // 第二个字段值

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

}
