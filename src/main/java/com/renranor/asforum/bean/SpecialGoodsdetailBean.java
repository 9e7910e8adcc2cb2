/*
 * One line of a goods detail page as a flag, key and value, all strings behind getters and
 * setters.
 */
package com.renranor.asforum.bean;

/**
 * 淘精品详情
 */
public class SpecialGoodsdetailBean {
	/*
	 * flag无key，则将value显示出来，若有key，则用字段：：：key-value
	 */
	private String flag; // 标记
	/**
	 * May stay null; nothing in this class checks whether a key is present before the value is
	 * used.
	 */
	private String key; // 键
	private String value; // 值

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "SpecialGoodsdetailBean [flag=" + flag + ", key=" + key
				+ ", value=" + value + "]";
	}
}
