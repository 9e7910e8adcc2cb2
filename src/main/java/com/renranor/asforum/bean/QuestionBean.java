/*
 * One questionnaire question with its type, title, order string, option list and the user's own
 * answers.
 */
package com.renranor.asforum.bean;

import java.util.ArrayList;

public class QuestionBean {
	public String type;
	public String title;
	/**
	 * int answer, 0 by default, kept alongside answerList; toString prints mineAnswer but not
	 * answerList.
	 */
	public int mineAnswer; // 我自己的回答
	public String id;
	/**
	 * Starts empty so options can be appended directly.
	 */
	public ArrayList<OptionBean> options = new ArrayList<OptionBean>(); // 选项内容
	public boolean selected = false; // 是否选中的标识
	public ArrayList<String> answerList = new ArrayList<String>(); // 我自己的回答列表
	public String orderNum; // 排序号

	@Override
	public String toString() {
		return "QuestionBean [type=" + type + ", title=" + title
				+ ", mineAnswer=" + mineAnswer + ", id=" + id
				+ ", options=" + options + ", isSelected=" + selected
				+ ", orderNum=" + orderNum + "]";
	}

}
