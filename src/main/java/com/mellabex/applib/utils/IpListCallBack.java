/*
 * Same callback shape, but the data arrives as an already parsed Object.
 */
package com.mellabex.applib.utils;

public interface IpListCallBack {
	public void httpCallback(int method, Object data);
}
