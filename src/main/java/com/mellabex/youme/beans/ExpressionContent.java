/*
 * Holds one response made of an int result code and a list of ExpressionData entries. Nothing is
 * set by default, so the list stays null until setData is called.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取后台的表情内容
 */
public class ExpressionContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;
	private ArrayList<ExpressionData> data;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public ArrayList<ExpressionData> getData() {
		return data;
	}
	public void setData(ArrayList<ExpressionData> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "ExpressionContent [result=" + result + ", data=" + data + "]";
	}
}
