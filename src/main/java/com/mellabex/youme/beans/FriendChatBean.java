/*
 * Gson fills this wrapper from the reply's "json" array; getJson returns null when that key is
 * absent.
 */
package com.mellabex.youme.beans;

import java.util.List;

/**
 * Reply of the group member request, decoded by Gson: one entry per chat group.
 */
public class FriendChatBean {
	private List<FriendHistoryBean> json;

	public List<FriendHistoryBean> getJson() {
		return json;
	}
}
