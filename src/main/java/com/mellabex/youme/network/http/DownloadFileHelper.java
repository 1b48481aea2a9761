package com.mellabex.youme.network.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a URL (params appended as its query, headers as request headers) into
 * saveFileFolder/saveFileName. download runs performDownload on its own thread. progress gets the
 * fraction read so far and the file path; completed gets the request URL; Error gets the message
 * and the URL.
 */
public class DownloadFileHelper implements Downloader {

	public void download(final int method, final String url, final HashMap<String, String> headers,
			final HashMap<String, String> params, final String saveFileFolder, final String saveFileName,
			final OnDownloadListener listener, final OnDownloderSuccess success, final OnDownloadError error) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				performDownload(method, url, headers, params, saveFileFolder, saveFileName,
						listener, success, error);
			}
		}).start();
	}

	@Override
	public void performDownload(int method, String url, HashMap<String, String> headers,
			HashMap<String, String> params, String saveFileFolder, String saveFileName,
			OnDownloadListener listener, OnDownloderSuccess success, OnDownloadError error) {
		HttpURLConnection conn = null;
		File file = new File(saveFileFolder, saveFileName);
		try {
			StringBuilder target = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					target.append(target.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(target.toString()).openConnection();
			conn.setRequestMethod(method == POST ? "POST" : "GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				error.Error("HTTP " + code, url);
				return;
			}
			file.getParentFile().mkdirs();
			long total = conn.getContentLength();
			long read = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					read += n;
					if (total > 0)
						listener.progress((double) read / total, file.getAbsolutePath());
				}
			} finally {
				out.close();
				in.close();
			}
			if (read < total)
				throw new IOException("connection closed after " + read + " of " + total + " bytes");
			if (total <= 0)
				listener.progress(1.0, file.getAbsolutePath());
			success.completed(url);
		} catch (Exception e) {
			file.delete();
			error.Error(String.valueOf(e.getMessage()), url);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
