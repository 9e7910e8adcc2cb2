/*
 * Serializable summary of one questionnaire, with its counts, author fields and state kept as
 * public strings.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

public class QuestionnaireBean implements Serializable {
	private static final long serialVersionUID = 8218236824812868473L;
	public String id; // 问卷调查id
	public String title; // 问卷标题
	public String content; // 调查内容描述
	public String time; // 发布时间
	public String authorid; // 发布者ID
	public String authorname; // 发布者昵称
	public String type; // 发布者头像
	/**
	 * Both counts, clicknum and joinnum, are strings; parse before any arithmetic.
	 */
	public String clicknum; // 点击量
	public String joinnum; // 参与问卷调查人数
	/**
	 * Not printed by toString, which covers every other instance field.
	 */
	public String question_state;

	@Override
	public String toString() {
		return "QuestionnaireBean [id=" + id + ", title=" + title
				+ ", content=" + content + ", time=" + time + ", authorid="
				+ authorid + ", authorname=" + authorname + ", type=" + type
				+ ", clicknum=" + clicknum + ", joinnum=" + joinnum + "]";
	}
}
