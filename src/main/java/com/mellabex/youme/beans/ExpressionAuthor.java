/*
 * Serializable, read-only description of one pack: its texts, image URIs, price and zip URI.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 表情包信息
 */
public class ExpressionAuthor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String photoUri;
	/**
	 * Held as a float, so a price such as 0.1 is stored only approximately.
	 */
	private float price;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String isAnimated;
	private String zipUri;
	private String banner;
	private String dsc;
	public String getName() {
		return name;
	}
	public String getPhotoUri() {
		return photoUri;
	}
	public float getPrice() {
		return price;
	}
	public String getIsAnimated() {
		return isAnimated;
	}
	public String getZipUri() {
		return zipUri;
	}
	public String getBanner() {
		return banner;
	}
	public String getDsc() {
		return dsc;
	}
}
