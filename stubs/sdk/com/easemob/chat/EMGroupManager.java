// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

/** The logged-in user's chat groups: kept in memory, changed and listed through the chat service. */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Hashtable<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	void clear() {
		groups.clear();
	}

	private EMGroup keep(EMGroup group) {
		groups.put(group.getGroupId(), group);
		return group;
	}

	/** The groups known in memory (see loadAllGroups / getGroupsFromServer). */
	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** The group as known in memory, or null. */
	public EMGroup getGroup(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/** Fetches the groups the user is in (blocking) and keeps them in memory. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMChat.Reply reply = EMChat.get("/chat/groups", "user", EMChatManager.getInstance().getCurrentUser());
		synchronized (groups) {
			groups.clear();
			if (reply.groups != null) {
				for (EMGroup group : reply.groups) {
					keep(group);
				}
			}
		}
		return getAllGroups();
	}

	/** Loads the user's groups into memory (blocking); failures leave the known groups as they are. */
	public void loadAllGroups() {
		try {
			getGroupsFromServer();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	private EMGroup create(String groupName, String desc, String[] members, boolean isPublic) throws EaseMobException {
		return keep(EMChat.post("/chat/groups/create", "owner", EMChatManager.getInstance().getCurrentUser(),
				"name", groupName, "desc", desc, "members", join(members), "public", String.valueOf(isPublic)).group);
	}

	/** Creates a group owned by the logged-in user with the given members (blocking). */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites)
			throws EaseMobException {
		// allowInvites is ignored here; in the SDK it decides whether members other than the owner
		// may invite users.
		return create(groupName, desc, members, false);
	}

	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired)
			throws EaseMobException {
		// needApprovalRequired is ignored here; in the SDK it makes a join wait for the owner's
		// approval.
		return create(groupName, desc, members, true);
	}

	/** Adds members to a group the user owns (blocking). */
	public void addUsersToGroup(String groupId, String[] members) throws EaseMobException {
		keep(EMChat.post("/chat/groups/" + groupId + "/add", "members", join(members)).group);
	}

	/** Invites members into a group the user is in (blocking); they are added at once. */
	public void inviteUser(String groupId, String[] members, String reason) throws EaseMobException {
		addUsersToGroup(groupId, members);
	}

	/** Leaves the group (blocking); it and its conversation are dropped. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		EMChat.post("/chat/groups/" + groupId + "/leave", "user", EMChatManager.getInstance().getCurrentUser());
		groups.remove(groupId);
		EMChatManager.getInstance().deleteConversation(groupId, true);
	}

	private static String join(String[] members) {
		StringBuilder sb = new StringBuilder();
		for (String member : members) {
			sb.append(sb.length() > 0 ? "," : "").append(member);
		}
		return sb.toString();
	}
}
