/*
 * Completion callback that receives the response as a single string.
 */
package com.mellabex.youme.network.http;

public interface OnDownloderSuccess {

    public void completed(String response);
}
