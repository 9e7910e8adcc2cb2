/*
 * Plain detail record with id, login id, name, image address, token and build time; unlike
 * FindBusinessBean it is not Serializable.
 */
package com.renranor.asforum.bean;

public class FindBusinessDetailBean {
	public String id;
	public String loginId;
	public String name;
	public String imgUrl;
	public String token;
	public String buildTime;

	@Override
	public String toString() {
		return "FindBusinessDetailBean [id=" + id + ", loginid=" + loginId
				+ ", name=" + name + ", imgUrl=" + imgUrl + ", token=" + token
				+ ", buildtime=" + buildTime + "]";
	}

}
