/*
 * Callback taking a progress value as a double and a content string.
 */
package com.mellabex.youme.network.http;

public interface OnDownloadListener {
    void progress(double progress, String content);


}
