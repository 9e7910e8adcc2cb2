/*
 * One ranking row with rank, user number, name and vote count, all kept as public strings.
 */
package com.renranor.asforum.bean;

/**
 * 活动的排名对象
 */
public class TopRankingBean {
	public String rank; // 排名
	public String userno; // 用户编号
	public String name; // 用户姓名 ，为空填空（“”）
	public String votenum; // 票数

	@Override
	public String toString() {
		return "TopRankingBean [rank=" + rank + ", userno=" + userno
				+ ", name=" + name + ", votenum=" + votenum + "]";
	}

}
