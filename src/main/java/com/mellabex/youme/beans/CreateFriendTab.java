/*
 * Holds the name and the member list of a new tag; it has setters only.
 */
package com.mellabex.youme.beans;

import java.util.List;

/**
 * Body of the "new friend tag" request, written by Gson; field names are the JSON keys.
 */
public class CreateFriendTab {
	private String groupName;
	/**
	 * The caller's list is stored as it is, not copied, so later changes to it appear in the body.
	 */
	private List<String> friendAccountId;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setFriendAccountId(List<String> friendAccountId) {
		this.friendAccountId = friendAccountId;
	}
}
