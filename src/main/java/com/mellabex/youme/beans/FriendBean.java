/*
 * Mutable profile record with one getter and one setter per field and no other logic. It carries
 * the same twelve profile fields that User's long constructor takes, where nickName becomes
 * User.username. Chat groups list their members as these beans. Being Serializable, it can be put
 * into an Intent or a Bundle extra.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * A user as the server sends it (friend lists, search results, group members).
 */
public class FriendBean implements Serializable {
	private String uid;
	private String account;
	private String type;
	private String typeName;
	private String id;
	/**
	 * Named nickName here but username in User.
	 */
	private String nickName;
	private String sex;
	private String area;
	private String remark;
	private String photoUri;
	private String feel;
	private String remarkName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getFeel() {
		return feel;
	}

	public void setFeel(String feel) {
		this.feel = feel;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}
}
