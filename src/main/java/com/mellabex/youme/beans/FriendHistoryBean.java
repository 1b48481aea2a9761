/*
 * Read-only group record; the chat list matches uid against a conversation's id and shows name as
 * the title.
 */
package com.mellabex.youme.beans;

import java.util.List;

/**
 * A chat group as /api/friends/list names it: uid is the group id, data its members.
 */
public class FriendHistoryBean {
	private String uid;
	private String name;
	private List<FriendBean> data;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public List<FriendBean> getData() {
		return data;
	}
}
