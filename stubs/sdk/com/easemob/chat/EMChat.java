// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;

/**
 * Entry of the SDK: keeps the application Context and speaks the chat service's protocol
 * (base URL from the system property "easemob.server").
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	private volatile Context context;

	public static EMChat getInstance() {
		return instance;
	}

	/** Keeps the application Context and restores a login kept by an earlier process. */
	public void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		EMChatManager.getInstance().restoreLogin(prefs().getString("user", null));
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	Context getContext() {
		return context;
	}

	SharedPreferences prefs() {
		return context == null ? null : context.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
	}

	/** Reply of the chat service; only the fields a call needs are present. */
	static class Reply {
		int result = -1;
		String msg;
		long msgTime;
		long last;
		List<Msg> messages;
		EMGroup group;
		List<EMGroup> groups;
	}

	static class Msg {
		long seq;
		String msgId;
		String from;
		String to;
		String chatType;
		String type;
		String body;
		long msgTime;
	}

	/** POSTs the form fields (name, value, name, value...) to base + path. */
	static Reply post(String path, String... fields) throws EaseMobException {
		return request(path, fields);
	}

	/** GETs base + path, the query given as name, value pairs. */
	static Reply get(String path, String... query) throws EaseMobException {
		return request(path + (query.length > 0 ? "?" + form(query) : ""), null);
	}

	private static String form(String[] fields) throws EaseMobException {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new EaseMobException(e.toString());
		}
		return sb.toString();
	}

	private static Reply request(String path, String[] fields) throws EaseMobException {
		String base = System.getProperty("easemob.server");
		if (base == null) {
			throw new EaseMobException("chat server not set (easemob.server)");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (fields != null) {
				byte[] data = form(fields).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new EaseMobException("chat server: HTTP " + status);
			}
			Reply reply = new Gson().fromJson(body.toString("UTF-8"), Reply.class);
			if (reply == null || reply.result != 0) {
				throw new EaseMobException(reply != null && reply.msg != null ? reply.msg
						: "chat server: result " + (reply == null ? "none" : reply.result));
			}
			return reply;
		} catch (EaseMobException e) {
			throw e;
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
