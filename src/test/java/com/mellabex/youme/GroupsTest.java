/*
 * Drives group chats end to end through the UI and reads the results back from the server with
 * call(). The tests tick friends in lists and click the go button, then idle the main looper so
 * posted UI work runs before the next lookup. Effects that arrive later, such as sent messages or
 * loaded lists, are polled with waitFor. One test points the chat service at an unreachable
 * address through a system property to reach the failure path, and sets it back before retrying.
 * Two tests check single parts: the picker's row adapter, and how many fragments exist after a
 * recreate.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.GroupPickContactsActivity;
import com.mellabex.youme.activity.GroupsActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.adapter.GroupRowAdapter;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.fragments.ChatAllHistoryFragment;
import com.mellabex.youme.fragments.GroupBaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups: made from "+" or from a chat, members added from the group chat, listed in GroupsActivity. */
public class GroupsTest extends ChatBase {

    /**
     * Takes the first entry of the user's groups array, so callers rely on the user having exactly
     * one group or on the wanted group coming first; an empty array throws
     * IndexOutOfBoundsException.
     */
    static JsonObject group(String uid) throws Exception {
        return call("GET", "/chat/groups?user=" + uid).getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    @Test
    public void createFromPlusAndAddMember() throws Exception {
        // The ids come back in argument order; u[0] is the user whose groups are read below, and
        // u[1] to u[3] are the others.
        final String[] u = friends("阿明", "小红", "小刚", "小丽");
        final MainActivity main = login("13800000001");
        main.findViewById(R.id.add_group).performClick();
        // Idling runs the work the click posted, so the friend list has rows before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView friends = (ListView) main.findViewById(R.id.allFriend_lv);
        TextView go = (TextView) main.findViewById(R.id.checkFriend);
        row(friends, "小红").findViewById(R.id.item_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With one friend ticked the button carries the single-chat label and opens a one-to-one
        // chat with that friend.
        assertEquals("发起聊天", go.getText().toString());
        go.performClick();
        assertEquals(u[1], next(main, ChatActivity.class).getIntent().getStringExtra("userId"));

        // The first friend stays ticked, so ticking a second makes two and switches the button to
        // the group label.
        row(friends, "小刚").findViewById(R.id.item_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发起群聊", go.getText().toString());
        go.performClick();
        // The naming dialog is the latest one shown; its OK button creates the group under the
        // typed name.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText_name)).setText("周末爬山");
        ask.findViewById(R.id.button_ok).performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        // chatType 2 marks a group chat; getIntExtra returns the default 0 if the extra is absent.
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
        assertTrue(texts(chat).contains("周末爬山"));
        JsonObject g = group(u[0]);
        assertEquals("周末爬山", g.get("groupName").getAsString());
        // Three members: the creator plus the two ticked friends.
        assertEquals(3, g.getAsJsonArray("members").size());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
        chat.findViewById(R.id.chat_send).performClick();
        // The message goes out asynchronously, so the test polls u[2]'s messages from since=0
        // until exactly one is there.
        waitFor(() -> call("GET", "/chat/messages?user=" + u[2] + "&since=0").getAsJsonArray("messages").size() == 1);

        // add 小丽 from the group chat; the members are there already and cannot be picked
        chat.findViewById(R.id.chat_add_member).performClick();
        final GroupPickContactsActivity pick = next(chat, GroupPickContactsActivity.class);
        ListView rows = (ListView) pick.findViewById(R.id.list);
        // Rows of people already in the group are not clickable, so they cannot be ticked again.
        assertTrue(!row(rows, "小红").findViewById(R.id.item_relative).isClickable());
        row(rows, "小丽").findViewById(R.id.item_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the chat service cannot be reached: the busy dialog stays while it tries, then an error and the picker stays
        System.setProperty("easemob.server", "http://127.0.0.1:1");
        pick.findViewById(R.id.checkFriend).performClick();
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        waitFor(() -> "添加群成员失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the busy dialog is gone and nothing was started, so the same picker,
        // with its tick kept, is used for the retry.
        assertTrue(!busy.isShowing() && shadowOf(pick).peekNextStartedActivity() == null);
        // With the real port back, the same click succeeds without re-ticking anyone.
        System.setProperty("easemob.server", "http://127.0.0.1:" + server.getPort());
        pick.findViewById(R.id.checkFriend).performClick();
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        // The intent started on success carries joinToGroup set to true.
        assertTrue(shadowOf(pick).getNextStartedActivity().getBooleanExtra("joinToGroup", false));
        // Four members: the three from creation plus the one just added.
        assertEquals(4, group(u[0]).getAsJsonArray("members").size());
    }

    @Test
    public void recycledPickerRowShowsItsUsersHeart() {
        // feel is set as a string; only the glad user's heart is checked.
        User sad = new User(), glad = new User();
        sad.setFeel("-2");
        glad.setFeel("3");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GroupRowAdapter adapter = new GroupRowAdapter(Arrays.asList(sad, glad), a, new Handler(Looper.getMainLooper()), null);
        // The view built for position 0 is passed back as convertView for position 1, as a
        // ListView does when it recycles a row. This catches a heart left over from the sad user.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // getCreatedFromResId tells which drawable resource the ImageView was given; b_heart is
        // the one expected for feel 3.
        assertEquals(R.drawable.b_heart, shadowOf(((ImageView) row.findViewById(R.id.iv_heart)).getDrawable()).getCreatedFromResId());
    }

    /** Made anew (as on rotation), the main screen's chat tabs hold one chat list each: a restored tab adds none. */
    @Test
    public void recreatedChatTabAddsNoSecondChatList() throws Exception {
        friends("阿明");
        login("13800000001");
        // recreate destroys the activity and builds it again from its saved state, and the
        // fragment manager restores the fragments it held.
        mainScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // mAdded is a private field holding the manager's list of added fragments, so it is read
        // by reflection. getDeclaredField looks only on the manager's concrete class and throws
        // NoSuchFieldException if that class lacks the field.
        Field added = mainScreen.get().getSupportFragmentManager().getClass().getDeclaredField("mAdded");
        added.setAccessible(true);
        int tabs = 0, lists = 0;
        for (Object f : (List<?>) added.get(mainScreen.get().getSupportFragmentManager())) {
            if (f instanceof GroupBaseFragment) tabs++;
            if (f instanceof ChatAllHistoryFragment) lists++;
        }
        // Each tab fragment must have exactly one chat list; a restored tab that added another
        // would make lists larger than tabs.
        assertEquals(tabs, lists);
    }

    @Test
    public void groupFromChatAndGroupList() throws Exception {
        final String[] u = friends("阿明", "小红", "小刚");
        login("13800000001");
        // a single chat with 小红 starts a group: 小红 is ticked, 小刚 is picked
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", u[1])).setup().get();
        chat.findViewById(R.id.chat_add_member).performClick();
        final GroupPickContactsActivity pick = next(chat, GroupPickContactsActivity.class);
        ListView rows = (ListView) pick.findViewById(R.id.list);
        // The single-chat partner shows its check mark without being clicked.
        assertEquals(View.VISIBLE, row(rows, "小红").findViewById(R.id.checked_iv).getVisibility());
        row(rows, "小刚").findViewById(R.id.item_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick.findViewById(R.id.checkFriend).performClick();
        ChatActivity groupChat = next(pick, ChatActivity.class);
        // Three members: u[0], the partner from the single chat, and the friend just picked.
        assertEquals(3, group(u[0]).getAsJsonArray("members").size());

        // a group 小红 made after the login shows in the list too; a tap opens its chat
        String g2 = call("POST", "/chat/groups/create", "owner", u[1], "name", "读书会", "desc", "", "members", u[0],
                "public", "false").getAsJsonObject("group").get("groupId").getAsString();
        final GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.list);
        // Two entries are expected: the group made from the chat and the one just created; loading
        // is asynchronous, so the count is polled.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // An item's text is the group name, two spaces, then the member count in parentheses; this
        // group has u[1] and u[0], hence (2).
        assertTrue(texts(groups).contains("读书会  (2)"));
        // Items are matched by text, since the test does not fix the order of the two groups.
        for (int i = 0; i < 2; i++)
            if (list.getAdapter().getItem(i).equals("读书会  (2)"))
                shadowOf(list).performItemClick(i);
        assertEquals(g2, next(groups, ChatActivity.class).getIntent().getStringExtra("groupId"));

        // a picker with no members given lets every friend be picked
        GroupPickContactsActivity empty = Robolectric.buildActivity(GroupPickContactsActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        assertTrue(row((ListView) empty.findViewById(R.id.list), "小红").findViewById(R.id.item_relative).isClickable());
    }
}
