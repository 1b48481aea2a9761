/*
 * Callback taking an error text and a URL string.
 */
package com.mellabex.youme.network.http;

public interface OnDownloadError {
    public void Error(String error, String url);
}
