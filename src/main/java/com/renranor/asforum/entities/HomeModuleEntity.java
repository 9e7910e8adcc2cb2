/*
 * ORMLite mapping for rows of table tb_modulemanager, each describing one home-screen module with
 * its image, titles, topic counts, school and sort fields. The database generates id on insert and
 * fills it back into the object. Most values are kept as strings, including the counts and
 * Sortnum, so any numeric use needs parsing by the caller.
 */
package com.renranor.asforum.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_modulemanager")
public class HomeModuleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	public Long id;

	/**
	 * ORMLite stores an enum by its constant name by default, so renaming a HomeModle constant
	 * stops existing rows from mapping back to it.
	 */
	@DatabaseField
	public HomeModle modle;
	@DatabaseField
	public String imgUrl;
	@DatabaseField
	public int imgRes;
	/**
	 * The explicit column name equals the field name, which is the same name the other fields get
	 * by default.
	 */
	@DatabaseField(columnName = "title")
	public String title;
	@DatabaseField
	public String subtitle;
	@DatabaseField
	public String topiccount;
	@DatabaseField
	public String todaycount;
	@DatabaseField
	public String moduleid;
	@DatabaseField
	public String isHot;
	@DatabaseField
	public int position;
	@DatabaseField
	public String content;
	@DatabaseField
	public String type;
	@DatabaseField
	public String schoolid;
	@DatabaseField
	public String Aid;
	@DatabaseField
	public String Sortnum;

	public static enum HomeModle {
		FORUM, CHECK, GOODS, MANAGER, MORE
	};

	@Override
	public String toString() {
		return "HomeModuleEntity [id=" + id + ", modle=" + modle + ", imgUrl=" + imgUrl + ", imgRes=" + imgRes
				+ ", title=" + title + ", subtitle=" + subtitle + ", topiccount=" + topiccount + ", todaycount="
				+ todaycount + ", moduleid=" + moduleid + ", isHot=" + isHot + ", position=" + position + ", content="
				+ content + ", type=" + type + ", schoolid=" + schoolid + ", Aid=" + Aid + ", Sortnum=" + Sortnum
				+ "]";
	}

}
