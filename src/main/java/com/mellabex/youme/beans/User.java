/*
 * Mutable friend record, built from server fields through the twelve-argument constructor or
 * filled through setters. Besides the profile fields, it holds header and three booleans that no
 * constructor sets; they start as null and false and change only through their setters. The chat
 * list reads uid, username and photoUri to give a conversation row its title and picture.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * A friend; username is the display name (the nickname).
 */
public class User implements Serializable {
	private String uid;
	private String account;
	private String type;
	private String typeName;
	private String id;
	private String username;
	private String sex;
	private String area;
	private String remark;
	private String photoUri;
	private String feel;
	private String remarkName;
	private String header;
	/**
	 * click, selected and oldIsSelected are independent flags, and nothing here keeps them
	 * consistent with each other.
	 */
	private boolean click;
	private boolean selected;
	private boolean oldIsSelected;

	/**
	 * Leaves every field null or false.
	 */
	public User() {
	}

	/**
	 * Sets only the display name and the remark. uid stays null, so such a user never matches a
	 * conversation in the chat list.
	 */
	public User(String username, String remark) {
		this.username = username;
		this.remark = remark;
	}

	/**
	 * header and the three flags are left at null and false.
	 */
	public User(String uid, String account, String type, String typeName,
			String id, String nickName, String sex, String area, String remark,
			String photoUri, String feel, String remarkName) {
		this.uid = uid;
		this.account = account;
		this.type = type;
		this.typeName = typeName;
		this.id = id;
		// The server's nickName becomes username, the name shown in lists.
		this.username = nickName;
		this.sex = sex;
		this.area = area;
		this.remark = remark;
		this.photoUri = photoUri;
		this.feel = feel;
		this.remarkName = remarkName;
	}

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isOldIsSelected() {
		return oldIsSelected;
	}

	public void setOldIsSelected(boolean oldIsSelected) {
		this.oldIsSelected = oldIsSelected;
	}
}
