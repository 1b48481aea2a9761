/*
 * Serializable holder of one preview image URL, with a getter and no setter.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 表情包中的一个表情预览
 */
public class Expression implements Serializable {
	private static final long serialVersionUID = 1L;
	private String preImageUrl;
	public String getPreImageUrl() {
		return preImageUrl;
	}
}
