/*
 * Groups one author with that author's list of Expression images. It is the element type of the
 * data list in ExpressionContent.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 后台获取的表情数据
 */
public class ExpressionData implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<Expression> imageslist;
	private ExpressionAuthor author;
	public ArrayList<Expression> getImageslist() {
		return imageslist;
	}
	public void setImageslist(ArrayList<Expression> imageslist) {
		this.imageslist = imageslist;
	}
	public ExpressionAuthor getAuthor() {
		return author;
	}
	public void setAuthor(ExpressionAuthor author) {
		this.author = author;
	}
	@Override
	public String toString() {
		// The nested text comes from each contained type's own toString, and an unset field prints
		// as null.
		return "ExpressionData [imageslist=" + imageslist + ", author="
				+ author + "]";
	}
}
