/*
 * Receives a response body as a string, with an int method code.
 */
package com.mellabex.applib.utils;

public interface IHttpCallback {
	public void httpCallback(int method, String data);
}
