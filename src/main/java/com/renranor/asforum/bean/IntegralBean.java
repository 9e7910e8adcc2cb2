/*
 * Holds one points entry: where it came from, when, and the amount, all as strings behind getters
 * and setters.
 */
package com.renranor.asforum.bean;

public class IntegralBean {
	private String from;
	private String time;
	/**
	 * Amount kept as a string, so totals need parsing first.
	 */
	private String number;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "IntegralBean [from=" + from + ", time=" + time + ", number="
				+ number + "]";
	}

}
