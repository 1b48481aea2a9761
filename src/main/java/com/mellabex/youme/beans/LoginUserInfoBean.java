/*
 * Outer login reply; result has no getter, so only key and data are read through this class.
 */
package com.mellabex.youme.beans;

/**
 * Login (and profile save) reply: {"result":..,"key":..,"data":{..}}.
 */
public class LoginUserInfoBean {
	private int result;
	private String key;
	private LoginBackBean data;

	public String getKey() {
		return key;
	}

	public LoginBackBean getData() {
		return data;
	}
}
