/*
 * A single long scenario covers the chat tab's conversation list. Three accounts are set up, with
 * a group and three messages sent before login. After login the test checks the order, the unread
 * badge, search by member and group name, cancelling the search, opening a group chat, swipe and
 * long-press deletes, and quitting the group after confirmation. names() reads the visible row
 * names after the main thread idles, so each assertion sees the list as it stands after the
 * previous action. The search box stays the same view throughout, so query is reused after each
 * reopening.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.FriendBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.SwipeListView;

/** The conversation list: newest first, search, tap, swipe delete and quit group. */
public class ConversationsTest extends ChatBase {

    /**
     * Only attached children are read, so this lists the rows on screen in display order.
     */
    static List<String> names() {
        List<String> out = new ArrayList<String>();
        shadowOf(Looper.getMainLooper()).idle();
        SwipeListView list = chatList();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return out;
    }

    @Test
    public void listSearchOpenDeleteQuit() throws Exception {
        final String[] u = friends("阿明", "小红", "小刚");
        // The second account owns the group, and the first and third are its members.
        final String g = call("POST", "/chat/groups/create", "owner", u[1], "name", "周末爬山", "desc", "",
                "members", u[0] + "," + u[2], "public", "false").getAsJsonObject("group").get("groupId").getAsString();
        // Sent in this order, with distinct times, so newest first is the third account, then the
        // group, then the second account.
        send(u[1], u[0], false, "早");
        send(u[1], g, true, "周六见");
        send(u[2], u[0], false, "晚上好");
        // each message announced refreshes the list, which would end a search begun before it
        final List<String> heard = new ArrayList<String>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("msgid"));
            }
        }, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        MainActivity main = login("13800000001");
        // group names and members come from /api/friends/list
        waitFor(() -> row(chatList(), "周末爬山") != null && heard.size() == 3);
        assertEquals(Arrays.asList("小刚", "周末爬山", "小红"), names());
        // One unread message in each of the three conversations.
        assertEquals("3", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());

        // search by a member's name, by the group's name, then cancel
        main.findViewById(R.id.gotoSearchChatF).performClick();
        EditText query = (EditText) main.findViewById(R.id.searchChatQueryEd);
        query.setText("小红");
        // The group matches too, because the searched name is one of its members.
        assertEquals(Arrays.asList("周末爬山", "小红"), names());
        query.setText("爬山");
        assertEquals(Arrays.asList("周末爬山"), names());
        // The no-result text stays hidden while something matches.
        assertEquals(View.GONE, main.findViewById(R.id.noResultT).getVisibility());
        query.setText("小美");
        assertEquals(Arrays.asList(), names());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultT).getVisibility());
        main.findViewById(R.id.searchChatCancelB).performClick();
        // Cancelling restores all three conversations.
        assertEquals(3, names().size());
        // the rebuilt list keeps its swipe width and its taps
        assertEquals(chatList().getRightViewWidth(), row(chatList(), "小红").findViewById(R.id.item_right).getLayoutParams().width);
        row(chatList(), "周末爬山").findViewById(R.id.item_left).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A group chat opens with chatType 2 and its groupId rather than a userId.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(g, chat.getStringExtra("groupId"));
        assertEquals(3, ((List<FriendBean>) chat.getSerializableExtra("friendListBean")).size());
        // The opened group chat shows the message sent to the group before login.
        assertTrue(texts(Robolectric.buildActivity(ChatActivity.class, chat).setup().get()).contains("周六见"));

        // swipe delete of a chat from the search results, which stay filtered
        main.findViewById(R.id.gotoSearchChatF).performClick();
        query.setText("小红");
        // btn_delete is the swipe row's delete button.
        row(chatList(), "小红").findViewById(R.id.btn_delete).performClick();
        // The list stays filtered after the delete.
        assertEquals(Arrays.asList("周末爬山"), names());
        main.findViewById(R.id.searchChatCancelB).performClick();
        assertEquals(Arrays.asList("小刚", "周末爬山"), names());
        // The conversation is also removed from the chat manager, not just from the list.
        assertNull(EMChatManager.getInstance().getAllConversations().get(u[1]));
        assertEquals("1", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString()); // 小刚 only: the group was read

        // long-press delete of a chat
        row(chatList(), "小刚").findViewById(R.id.item_left).performLongClick();
        // The long press opens a menu dialog, which shows only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除消息", ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
        // Clicks the first menu item, the delete checked above.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("周末爬山"), names());
        assertNull(EMChatManager.getInstance().getAllConversations().get(u[2]));
        // No unread messages are left, so the badge is hidden rather than showing 0.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());

        // quit the group after the confirm
        row(chatList(), "周末爬山").findViewById(R.id.btn_quit_group).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlertDialog.class.getName(), confirm.intent.getComponent().getClassName());
        // The confirmation is answered with RESULT_OK and no data.
        shadowOf(main).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // The group's row disappears once the server has dropped the member.
        waitFor(() -> names().isEmpty());
        main.findViewById(R.id.gotoSearchChatF).performClick();
        query.setText("爬山"); // the group left is not found either
        assertEquals(Arrays.asList(), names());
        // On the server, the group keeps its owner and the remaining member, in that order.
        assertTrue(call("GET", "/chat/groups/" + g).getAsJsonObject("group").getAsJsonArray("members").toString()
                .equals("[\"" + u[1] + "\",\"" + u[2] + "\"]"));
    }
}
