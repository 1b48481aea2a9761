/*
 * Serializable share record, read-only except for the comment count and the praise count. Those
 * two have setters, so they can be changed in place on an object already in a list.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * One share of the feed, decoded by Gson from the share list; field names are the JSON keys.
 * positionX is the latitude and positionY the longitude; photosUri holds comma-separated paths.
 */
public class ShareBean implements Serializable {
	private String id;
	private String nickName;
	private String photoUri;
	private String content;
	private String createTime;
	private String location;
	/**
	 * Both coordinates stay strings and must be parsed, for example with Double.parseDouble,
	 * before they are used as numbers.
	 */
	private String positionX;
	private String positionY;
	private int commentNum;
	private int photosCnt;
	/**
	 * photosCnt is kept apart from photosUri and is not derived here from the number of
	 * comma-separated paths.
	 */
	private String photosUri;
	private int priaseNum;

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLocation() {
		return location;
	}

	public String getPositionX() {
		return positionX;
	}

	public String getPositionY() {
		return positionY;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPhotosCnt() {
		return photosCnt;
	}

	public String getPhotosUri() {
		return photosUri;
	}

	public int getPriaseNum() {
		return priaseNum;
	}

	public void setPriaseNum(int priaseNum) {
		this.priaseNum = priaseNum;
	}
}
