/*
 * Holds a friend list response: a String result, a list of pending invitations and a list of
 * FriendBean entries. The fields are public, so the getters and setters reach the same state.
 */
package com.mellabex.youme.beans;

import java.util.List;

public class FriendListBean {
    public String result;
    public List<Inviting> inviting;
    public List<FriendBean> json;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<Inviting> getInviting() {
        return inviting;
    }

    public void setInviting(List<Inviting> inviting) {
        this.inviting = inviting;
    }

    public List<FriendBean> getJson() {
        return json;
    }

    public void setJson(List<FriendBean> json) {
        this.json = json;
    }

    /**
     * Declares no fields, so each invitation object carries no data of its own.
     */
    public static class Inviting {

    }
}
