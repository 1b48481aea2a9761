// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** A chat group; its fields are named as the chat service's group JSON (Gson fills them). */
public class EMGroup extends EMContact {

	private String groupId;
	private String groupName;
	private String owner;
	private String desc;
	private List<String> members;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public String getDescription() {
		return desc;
	}

	public List<String> getMembers() {
		return members != null ? members : new ArrayList<String>();
	}
}
