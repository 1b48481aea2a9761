/*
 * Generic, so one class wraps replies whose data has any shape; the caller supplies the concrete
 * type, for example through a Gson TypeToken.
 */
package com.mellabex.youme.beans;

/**
 * A reply {"result":..,"data":..} decoded by Gson; result 0 means success.
 */
public class JsonResult<T> {
	private int result;
	private T data;

	public int getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}
