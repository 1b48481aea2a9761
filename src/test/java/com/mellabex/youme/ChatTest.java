/*
 * Chat scenarios run end to end: accounts are made friends on the server, one logs in, and
 * ChatActivity or the main screen is driven by clicks. Outgoing messages are checked on the server
 * through /chat/messages and on screen through the activity's texts. Incoming messages are
 * injected with send, which produces the same broadcasts an app-to-app message would. The tests
 * cover sending text and a friend's card, receiving while signed in, an open chat consuming its
 * own messages' broadcast, and a refused send.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.SelectMessageCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A chat with a friend: text and a friend's card go out through the chat service; the friend receives them. */
public class ChatTest extends ChatBase {

    @Test
    public void sendTextAndCard() throws Exception {
        // The first account is friends with the other two, which is why the third account shows up
        // in the card picker.
        final String[] u = friends("阿明", "小红", "小刚");
        login("13800000001");
        // as the friend's page starts it
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 1)
                .putExtra("userId", u[1]).putExtra("nick", "小红").putExtra("url", "")).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
        // Text is sent before the card, so the server returns them in that order, as indexes 0 and
        // 1 below.
        chat.findViewById(R.id.chat_send).performClick();
        chat.findViewById(R.id.chat_card).performClick();
        SelectMessageCard card = next(chat, SelectMessageCard.class);
        ListView cards = (ListView) card.findViewById(R.id.lv_new_update_friends);
        View gang = row(cards, "小刚");
        // indexOfChild stands in for the adapter position, which holds while the list is not
        // scrolled.
        cards.performItemClick(gang, cards.indexOfChild(gang), 0);
        // The picker's result has to be handed back by hand, as it would be when the picker
        // finishes.
        shadowOf(chat).receiveResult(card.getIntent(), Activity.RESULT_OK, shadowOf(card).getResultIntent());
        // since=0 asks for the recipient's whole history, so exactly two means both sends arrived
        // and nothing else did.
        waitFor(() -> call("GET", "/chat/messages?user=" + u[1] + "&since=0").getAsJsonArray("messages").size() == 2);
        JsonArray sent = call("GET", "/chat/messages?user=" + u[1] + "&since=0").getAsJsonArray("messages");
        assertEquals("你好", sent.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals("[名片] 小刚 (ID: 880003)", sent.get(1).getAsJsonObject().get("body").getAsString());
        assertTrue(texts(chat).containsAll(Arrays.asList("小红", "你好", "[名片] 小刚 (ID: 880003)")));

        // 小红 logs in: the conversation with 阿明, two unread, opens on a tap
        MainActivity main = login("13800000002");
        // The badge counts both unread messages, the text and the card.
        assertEquals("2", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());
        // item_left is the tappable front part of the swipe row; tapping the row itself would not
        // open the chat.
        row(chatList(), "阿明").findViewById(R.id.item_left).performClick();
        ChatActivity back = next(main, ChatActivity.class);
        assertTrue(texts(back).containsAll(Arrays.asList("阿明", "你好", "[名片] 小刚 (ID: 880003)")));
    }

    @Test
    public void receiveWhileSignedIn() throws Exception {
        String[] u = friends("阿明", "小红");
        final MainActivity main = login("13800000002");
        // The message is sent after login, so it arrives live rather than being fetched at
        // sign-in.
        send(u[0], u[1], false, "在吗");
        // it arrives while the chat tab is in front
        waitFor(() -> row(chatList(), "阿明") != null);
        // A conversation row shows its latest message in R.id.message.
        assertEquals("在吗", ((TextView) row(chatList(), "阿明").findViewById(R.id.message)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());
    }

    @Test
    public void openChatTakesItsMessagesOthersGoOn() throws Exception {
        final String[] u = friends("阿明", "小红", "小刚");
        login("13800000001");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", u[1])
                .putExtra("nick", "小红")).setup().get();
        // a receiver of MainActivity's priority, which notifies what reaches it
        final List<String> heard = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Receivers with higher priority get an ordered broadcast first; a receiver that aborts it
        // keeps it from reaching this one.
        filter.setPriority(3);
        chat.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("msgid"));
            }
        }, filter);
        // The first message belongs to the open chat, so this receiver is expected never to hear
        // it.
        send(u[1], u[0], false, "在吗");
        waitFor(() -> texts(chat).contains("在吗"));
        send(u[2], u[0], false, "晚上好");
        // Only the second message, from a conversation that is not open, is expected to get
        // through.
        waitFor(() -> !heard.isEmpty());
        // The msgId is sender uid plus text, as send builds it.
        assertEquals(Arrays.asList(u[2] + "晚上好"), heard);
        // The open chat has marked its message read.
        assertEquals(0, EMChatManager.getInstance().getConversation(u[1]).getUnreadMsgCount());
    }

    @Test
    public void sendRefusedShowsFailure() throws Exception {
        final String[] u = friends("阿明", "小红");
        // The recipient blacklists the sender, so the server refuses what the sender sends.
        call("POST", "/chat/blacklist", "user", u[1], "target", u[0]);
        login("13800000001");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", u[1])).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
        chat.findViewById(R.id.chat_send).performClick();
        // The failure is reported by a toast, not by an exception.
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused message is not stored for the recipient.
        assertEquals(0, call("GET", "/chat/messages?user=" + u[1] + "&since=0").getAsJsonArray("messages").size());
    }
}
