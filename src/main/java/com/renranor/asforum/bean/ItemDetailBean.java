package com.renranor.asforum.bean;

import java.util.ArrayList;

/**
 * Generic list item that keeps its text fields behind accessors. No toString is defined, so
 * printing shows the default Object form.
 */
public class ItemDetailBean {
	/**
	 * Public and starts null, unlike the other fields, which are reached only through getters and
	 * setters.
	 */
	public ArrayList<String> imageList;
	private String code;
	private String label;
	private String detail;
	private String extra;
	private String note;
	private String tag = null;
	private String link;
	/**
	 * checked and selected are independent flags, and setting one never changes the other. Both
	 * default to false.
	 */
	private boolean checked;
	private boolean selected;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getLink() {
		return link;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param extra
	 *            the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the extra
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}
}
