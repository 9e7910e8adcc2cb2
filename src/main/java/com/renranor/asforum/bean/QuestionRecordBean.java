/*
 * Result view of one question: its title, free text content and one record per option.
 */
package com.renranor.asforum.bean;

import java.util.ArrayList;

public class QuestionRecordBean {
	public String title;
	/**
	 * Defaults to an empty string rather than null, so it can be shown or appended to without a
	 * null check.
	 */
	public String content = "";
	public ArrayList<OptionRecordsBean> options = new ArrayList<OptionRecordsBean>();

	@Override
	public String toString() {
		return "QuestionRecordBean [title=" + title + ", options=" + options
				+ ", content=" + content + "]";
	}

}
