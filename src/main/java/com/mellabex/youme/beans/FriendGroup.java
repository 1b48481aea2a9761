/*
 * Tag record in which only the name can be changed locally; id, type and the member users stay as
 * decoded.
 */
package com.mellabex.youme.beans;

import java.util.List;

/**
 * A friend tag (group of friends), decoded by Gson; field names are the JSON keys. Type "0" marks
 * the default tag, which cannot be deleted.
 */
public class FriendGroup {
	private String id;
	private String groupName;
	/**
	 * Compared as a String, so the default tag has type "0", not the number 0.
	 */
	private String type;
	private List<User> users;

	public String getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getType() {
		return type;
	}

	public List<User> getUsers() {
		return users;
	}
}
