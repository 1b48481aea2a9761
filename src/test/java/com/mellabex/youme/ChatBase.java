/*
 * Helpers shared by the chat tests: they create numbered accounts on the server, make the first
 * account a friend of every other one, post messages straight to the chat endpoint, log in through
 * the login screen and look up rows in the chat tab's conversation list. A test calls friends
 * first, then login, then reads chatList and row; login must come before chatList, because the
 * list's fragment only exists once a main screen has been built.
 */
package com.mellabex.youme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.fragments.GroupBaseFragment;

import kankan.wheel.widget.SwipeListView;

import org.robolectric.android.controller.ActivityController;

/** Friends made on the stand-in server over its HTTP API; each logs in through the login screen. */
public abstract class ChatBase extends AppTest {
    /**
     * The controller of the most recent login, overwritten by each call to login.
     */
    static ActivityController<MainActivity> mainScreen;

    /** Accounts 13800000001.. named by nicks, the first a friend of each other one; their uids. */
    static String[] friends(String... nicks) throws Exception {
        String[] uids = new String[nicks.length];
        for (int i = 0; i < nicks.length; i++) {
            // Index i gets phone 1380000000 followed by i+1, so the third nick signs up as
            // 13800000003. Its password is the MD5 of 123456, the same one login types. The uids
            // come back in nick order.
            uids[i] = newAccount(null, "account", "1380000000" + (i + 1), "password", MD5Encoder.encode("123456"),
                    "nickName", nicks[i], "zone", "86").get("uid").getAsString();
            // One account invites the other with PUT, and a POST on the returned inviteId accepts.
            // This relies on uids[0] already existing, which the loop order ensures.
            if (i > 0) call("POST", "/api/friends/invite/" + call("PUT", "/api/friends/invite/" + uids[0]
                    + "/" + uids[i]).get("inviteId").getAsString());
        }
        return uids;
    }

    /** A text message sent straight through the chat service, as another account's app does. */
    static void send(String from, String to, boolean group, String text) throws Exception {
        Thread.sleep(5); // distinct message times
        // The msgId is sender uid plus text, so tests can predict it; the same sender sending the
        // same text twice would reuse an id.
        call("POST", "/chat/send", "from", from, "to", to, "chatType", group ? "groupchat" : "chat", "type", "txt",
                "body", text, "msgId", from + text);
    }

    /** Logs out whoever is logged in, logs in on the login screen and opens the main screen it starts. */
    static MainActivity login(String phone) throws Exception {
        EMChatManager.getInstance().logout();
        // Clearing the friend lets the waitFor below succeed only once the new login has set one,
        // not on a value left from the previous account.
        PJ_Application.getInstance().setFriend(null);
        mainScreen = loginThroughScreen(phone, "123456");
        waitFor(() -> PJ_Application.getInstance().getFriend() != null);
        return mainScreen.get();
    }

    /** The conversation list of the chat tab. */
    static SwipeListView chatList() {
        // Reads a static fragment, so it points at whatever main screen created it last.
        return (SwipeListView) GroupBaseFragment.chatAllFragment.getView().findViewById(R.id.list);
    }

    /** The row of a list whose R.id.name shows the given text, or null. */
    static View row(ListView list, String name) {
        // Runs pending main-thread work so adapter updates are applied first; only attached
        // children are scanned, so rows scrolled out of view are not found.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
                return list.getChildAt(i);
        return null;
    }
}
