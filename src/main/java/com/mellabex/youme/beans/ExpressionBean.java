/*
 * Read-only holder of one expression's thumbnail name, title image name and optional voice; it has
 * getters only.
 */
package com.mellabex.youme.beans;

/**
 * 表情：缩略图名、标题图名，有声音时 voice 不为 null
 */
public class ExpressionBean {
	private String thumbnail;
	private String titleName;
	private String voice;
	public String getThumbnail() {
		return thumbnail;
	}
	public String getTitleName() {
		return titleName;
	}
	public String getVoice() {
		return voice;
	}
}
