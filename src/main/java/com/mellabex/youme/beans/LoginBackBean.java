/*
 * Serializable session profile. uid and id have no setters and stay as decoded, while the profile
 * fields have setters so local edits can be kept on the same object. key is not in the data
 * object, so it stays null until setKey copies it in.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * The logged-in user: the "data" object of the login reply, plus the session key of the reply.
 */
public class LoginBackBean implements Serializable {
	private String uid;
	private String id;
	private String nickName;
	private String sex;
	private String area;
	private String remark;
	private String photoUri;
	/**
	 * These are primitive ints, so a city missing from the JSON stays 0 rather than null.
	 */
	private int city;
	private int citynext;
	private String key;

	public String getUid() {
		return uid;
	}

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getCitynext() {
		return citynext;
	}

	public void setCitynext(int citynext) {
		this.citynext = citynext;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
