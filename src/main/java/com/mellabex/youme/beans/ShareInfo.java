/*
 * Comment record whose author name and photo can be replaced in place, while content and
 * createTime stay as decoded.
 */
package com.mellabex.youme.beans;

/**
 * One comment on a share, decoded by Gson; field names are the JSON keys.
 */
public class ShareInfo {
	private String nickName;
	private String photoUri;
	private String content;
	private String createTime;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Kept as the raw string that was sent, not parsed into a date.
	 */
	public String getCreateTime() {
		return createTime;
	}
}
