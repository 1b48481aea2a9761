/*
 * Holds an integer result code and an untyped data object, set through plain setters.
 */
package com.mellabex.utils;

/**
 * A reply's "result" code and its parsed "data".
 */
public class ResultObj {
	private int result;
	private Object data;

	public void setResult(int result) {
		this.result = result;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
