/*
 * Runs POST requests off the calling thread. httpHost queues a Runnable on the shared pool, which
 * sends the given string as a UTF-8 body with five-second connect and read timeouts. It then hands
 * a code and the body to IHttpCallback.
 */
package com.mellabex.youme.network.http;

import android.content.Context;

import com.mellabex.applib.utils.IHttpCallback;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 多线程 处理http请求
 * */
public class HttpUtil {
	/**
	 * At most 5 requests run at once. Once 5 threads are busy a new request waits in the queue
	 * until one is free.
	 */
	public static ThreadPoolExecutor mthreadPoolExecutor = new ThreadPoolExecutor(
			5, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue(),
			new ThreadPoolExecutor.DiscardOldestPolicy());
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	/**
	 * 考虑请求结果 和请求码
	 * 
	 * @param callback
	 * */
	public static void httpHost(Context context, final String url,
								final String date, final IHttpCallback callback) {

		// Each call builds a new Runnable, so the fields below belong to one request only. The
		// callback runs on a pool thread, so a caller that touches views must post back to the
		// main thread.
		mthreadPoolExecutor.execute(new Runnable() {
			private HttpPost httpPost;
			private String result;
			private int responseCode;
			// HTTP_OK and HTTP_ERROR are this class's own codes, not HTTP statuses. A 200 reaches
			// the callback as 1 and an IOException as 2 with a null body. Any other status is
			// passed as itself, for example 404, together with the body already read.
			private int HTTP_OK = 1;
			private int HTTP_ERROR = 2;

			@Override
			public void run() {

				httpPost = new HttpPost(url);
				httpPost.setHeader("contentType", "multipart/form-data");
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, 5000);
				HttpConnectionParams.setSoTimeout(basicHttpParams, 5000);
				// A new client per request, so the finally block can shut its connection manager
				// down without affecting other requests.
				final DefaultHttpClient defaultHttp = new DefaultHttpClient(
						basicHttpParams);

				try {
					StringEntity stringEntity = new StringEntity(date, "UTF-8");
					httpPost.setEntity(stringEntity);
					// 发送POST请求
					try {
						HttpResponse httpResponse = defaultHttp
								.execute(httpPost);
						result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

						// 如果服务器成功地返回响应
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							responseCode = HTTP_OK;

						} else {
							responseCode = httpResponse.getStatusLine()
									.getStatusCode();
							httpPost.abort();

						}
					} catch (IOException e) {
						responseCode = HTTP_ERROR;
						e.printStackTrace();
					}

					// 将服务器响应字符串传回给回调接口处理
					if (responseCode != HTTP_ERROR) {
						callback.httpCallback(responseCode, result);
					} else {
						callback.httpCallback(responseCode, null);
					}

				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
					// responseCode is still at its default of 0 here, so a rejected charset
					// reaches the callback as (0, null).
					callback.httpCallback(responseCode, null);
				} finally {
					defaultHttp.getConnectionManager().shutdown();
				}

			}
		});
	}

}
