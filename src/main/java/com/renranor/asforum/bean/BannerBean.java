/*
 * Describes one carousel slide, carrying both a remote image address and an int local image
 * resource, plus ids and a type string for where a tap leads.
 */
package com.renranor.asforum.bean;

import java.io.Serializable;

/**
 * 轮播
 */
public class BannerBean implements Serializable {
	/**
	 * Constant serial ID of 1; keep it unchanged or stored instances stop deserializing.
	 */
	private static final long serialVersionUID = 1L;
	public String imageUrl; // 图片地址
	public String title; // 标题描述
	/**
	 * Java default 0 when no local resource is set.
	 */
	public int imageRes; // 本地图片资源
	public int id; // 某种id,用于跳转等操作
	public int jumpid; // 某种id,用于跳转等操作
	public String type; // 调到的类型
	public String skipUrl; // 跳转占位符
	public String lunbo_id; // 轮播id
	public String num; // 轮播num
	public String time; // 轮播time

	@Override
	public String toString() {
		// toString prints every instance field.
		return "BannerBean [imageUrl=" + imageUrl + ", title=" + title
				+ ", imageRes=" + imageRes + ", id=" + id + ", jumpid="
				+ jumpid + ", type=" + type + ", skipUrl=" + skipUrl
				+ ", lunbo_id=" + lunbo_id + ", num=" + num + ", time=" + time
				+ "]";
	}

}
