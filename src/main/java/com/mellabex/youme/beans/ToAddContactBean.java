/*
 * Mutable friend-request record with the same profile fields as FriendBean, plus inviteId, the two
 * account ids and inviteStatus. Most fields have both a getter and a setter, so a request can be
 * filled field by field as well as decoded. Unlike FriendBean, it is not Serializable.
 */
package com.mellabex.youme.beans;

/**
 * A pending friend request (an entry of the invite list).
 */
public class ToAddContactBean {
	private String uid;
	private String account;
	private String type;
	private String typeName;
	private String id;
	private String nickName;
	private String sex;
	private String area;
	private String remark;
	private String inviteId;
	/**
	 * fromAccountId and toAccountId have setters but no getters, so their values cannot be read
	 * back through this class.
	 */
	private String fromAccountId;
	private String toAccountId;
	/**
	 * A String, so request states are compared as text.
	 */
	private String inviteStatus;
	private String photoUri;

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

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getInviteStatus() {
		return inviteStatus;
	}

	public void setInviteStatus(String inviteStatus) {
		this.inviteStatus = inviteStatus;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}
}
