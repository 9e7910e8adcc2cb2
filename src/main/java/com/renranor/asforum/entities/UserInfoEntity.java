/*
 * Holds the current user's profile. The constructor calls load, which reads the "userinfo"
 * preferences when the login flag in "other" is true and sets every loaded field to the empty
 * string otherwise. load is public, so it can be called again to refresh the fields. Each setter
 * writes both its field and the matching preference key, so a later load returns the new value.
 */
package com.renranor.asforum.entities;

import java.util.Map;

import org.androidannotations.annotations.EBean;

import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;

@EBean
public class UserInfoEntity {

	public String aid;
	public String userId;
	public String userName; // 用户名
	public String nickName; // 昵称
	public String sex;
	public String url;
	public String phone;
	public String wechat;
	public String headPicture;
	public String birthday;
	public String level;
	public String sign; // 个性签名
	public String checkFlag;
	public String idCard; 
	public String schoolName; //学校名称
	public String schoolId; //学校id
	public String college;
	public String major;
	public String session;
	public String token;
	public String score;
	public String scoreTotal;
	public String signFlag;
	
	/**
	 * load never sets latitude, longitude or city, so after construction they are null.
	 */
	public String latitude;
	public String longitude;
	public String city;

	
	public UserInfoEntity() {
		super();
		load();
	}

	public void load() {
		// The result is cast to Boolean, so the stored login flag must be a Boolean or the cast
		// throws.
		boolean logged = (Boolean) PrefsHelper.get("other", "login_flag", 2);
		if (logged) {
			Map<String, Object> map = PrefsHelper.getAll("userinfo");
			// only the keys are logged, the values hold the token and personal data
			TagLogger.getInstance("init").info(map.keySet().toString());
			// map.get returns Object, so a missing key becomes the text "null" through
			// String.valueOf(Object), not an empty string.
			this.aid = String.valueOf(map.get("aid"));
			this.userId = String.valueOf(map.get("userid"));
			this.userName = String.valueOf(map.get("name"));
			this.nickName = String.valueOf(map.get("nick_name"));
			this.sex = String.valueOf(map.get("sex"));
			this.url = String.valueOf(map.get("url"));
			this.phone = String.valueOf(map.get("phone"));
			// The preference key is "wchat", the same key setWechat writes.
			this.wechat = String.valueOf(map.get("wchat"));
			this.headPicture = String.valueOf(map.get("headpicture"));
			this.birthday = String.valueOf(map.get("birthday"));
			this.level = String.valueOf(map.get("level"));
			this.sign = String.valueOf(map.get("sign"));
			this.checkFlag = String.valueOf(map.get("checkflag"));
			this.idCard = String.valueOf(map.get("idcard"));
			this.schoolName = String.valueOf(map.get("school_name"));
			this.schoolId = String.valueOf(map.get("school_id"));
			this.college = String.valueOf(map.get("college"));
			this.major = String.valueOf(map.get("major"));
			this.session = String.valueOf(map.get("session"));
			this.token = String.valueOf(map.get("token"));
			this.score = String.valueOf(map.get("score"));
			this.scoreTotal = String.valueOf(map.get("score_total"));
			this.signFlag = String.valueOf(map.get("sign_flag"));
		}else {
			this.aid = "";
			this.userId = "";
			this.userName = "";
			this.nickName = "";
			this.sex = "";
			this.url = "";
			this.phone = "";
			this.wechat = "";
			this.headPicture = "";
			this.birthday = "";
			this.level = "";
			this.sign = "";
			this.checkFlag = "";
			this.idCard = "";
			this.schoolName = "";
			this.schoolId = "";
			this.college = "";
			this.major = "";
			this.session = "";
			this.token = "";
			this.score = "";
			this.scoreTotal = "";
			this.signFlag = "";
		}

		
	}
	
	
	/**
	 * The setters persist under the keys that load reads, which differ from the field names; for
	 * example, nickName is stored as "nick_name".
	 */
	public void setHeadPicture(String imgUrl){
		headPicture = imgUrl;
		PrefsHelper.put("userinfo", "headpicture", imgUrl);
	}
	
	public void setNickName(String nk){
		this.nickName = nk;
		PrefsHelper.put("userinfo", "nick_name", nk);
	}
	
	public void setSign(String sign){
		this.sign = sign;
		PrefsHelper.put("userinfo", "sign", sign);
	}
	
	public void setSchoolName(String sc){
		this.schoolName= sc;
		PrefsHelper.put("userinfo", "school_name", sc);
	}
	
	public void setSchoolId(String id){
		this.schoolId= id;
		PrefsHelper.put("userinfo", "school_id", id);
	}
	
	public void setMajor(String m){
		this.major= m;
		PrefsHelper.put("userinfo", "major", m);
	}
	
	public void setBirthday(String bd){
		this.birthday= bd;
		PrefsHelper.put("userinfo", "birthday", bd);
	}
	
	public void setSex(String s){
		this.sex =  s;
		PrefsHelper.put("userinfo", "sex", s);
	}
	
	public void setPhone(String phone){
		this.phone = phone;
		PrefsHelper.put("userinfo", "phone", phone);
	}
	
	public void setWechat(String wechat){
		this.wechat = wechat;
		PrefsHelper.put("userinfo", "wchat", wechat);
	}
	
	public void setCheckFlag(String cf){
		this.checkFlag = cf;
		PrefsHelper.put("userinfo", "checkflag", cf);
	}
	

	/**
	 * Some labels differ from the field names; for example, aid is printed as id.
	 */
	@Override
	public String toString() {
		return "UserInfoEntity [id=" + aid + ", userid=" + userId + ", username=" + userName + ", nickname=" + nickName
				+ ", sex=" + sex + ", url=" + url + ", phone=" + phone + ", wchat=" + wechat + ", headpic="
				+ headPicture + ", birthday=" + birthday + ", level=" + level + ", sign=" + sign + ", checkflag="
				+ checkFlag + ", idcard=" + idCard + ", school_name=" + schoolName + ", college=" + college + ", major="
				+ major + ", session=" + session + ", token=" + token + ", score=" + score + ", score_total="
				+ scoreTotal + ", sign_flag=" + signFlag  + ", y_latitude="
				+ latitude + ", x_longitude=" + longitude + ", city=" + city + "]";
	}

}
