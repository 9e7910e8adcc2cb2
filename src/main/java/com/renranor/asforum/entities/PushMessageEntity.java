/*
 * ORMLite mapping of a push message to table tb_pushmessage. Every content field is a string,
 * including datetime and state, so callers parse or compare them as text.
 */
package com.renranor.asforum.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable( tableName = "tb_pushmessage" )
public class PushMessageEntity implements  Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until the row is created; ORMLite then sets it from the generated key.
	 */
	@DatabaseField(generatedId = true)
	public Long id;

	//标题
	@DatabaseField(columnName = "title")
	public String title;
    
	//消息内容
	@DatabaseField
	public String content;
	
    //时间
	@DatabaseField
	public String  datetime;
    
	//图片url
	@DatabaseField
	public String imgurl;
	
	//来源
	@DatabaseField
	public String comefrom;
	
	//信息状态
	@DatabaseField
	public String state;
	
	//类型
	@DatabaseField
	public String type;
	
	//消息id
	@DatabaseField
	public String messageid;
	
	@Override
	public String toString() {
		return "PushMessageEntity [id=" + id + ", title=" + title + ", content=" + content + ", datetime=" + datetime
				+ ", imgurl=" + imgurl + ", comefrom=" + comefrom + ", state=" + state + ", type=" + type + ", messageid=" + messageid + "]";
	}
}
