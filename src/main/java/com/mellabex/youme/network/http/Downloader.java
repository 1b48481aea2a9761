/*
 * Declares one download call that takes the GET or POST constant, a URL, headers, params, a save
 * folder and file name, and three callbacks.
 */
package com.mellabex.youme.network.http;

import java.util.HashMap;

public interface Downloader {
    public static final int GET = 1;
    public static final int POST = 2;

    public void performDownload(int method, String url, final HashMap<String, String> headers, HashMap<String, String> params, String saveFileFolder,
                                String saveFileName, OnDownloadListener listener, OnDownloderSuccess success, OnDownloadError error);

}
