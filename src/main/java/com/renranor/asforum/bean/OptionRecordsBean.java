/*
 * Result for one option: its text, how many joined and a radio string, all public and unparsed.
 */
package com.renranor.asforum.bean;

public class OptionRecordsBean {
	public String optionContent;
	public String joinNum;
	public String radio;

	@Override
	public String toString() {
		return "OptionRecordsBean [optioncontent=" + optionContent
				+ ", Joinnum=" + joinNum + ", Radio=" + radio
				+ "]";
	}

}
