/*
 * One selectable answer option with its text, id and a checked flag that starts false.
 */
package com.renranor.asforum.bean;

public class OptionBean {
	public String content;
	public String id;
	public boolean checked = false; // 是否选中的标识

	@Override
	public String toString() {
		return "OptionBean [content=" + content + ", id=" + id
				+ ", isChecked=" + checked + "]";
	}

}
