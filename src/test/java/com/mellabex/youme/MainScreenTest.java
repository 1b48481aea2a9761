/*
 * Checks MainActivity's four tabs, its unread and friend-request badges, and how a scan result
 * handed back to it becomes a friend search. Before each test the chat client is logged out so no
 * session carries over. Accounts are made and signed in through AccountTest helpers. Server-side
 * actions such as an invite or a chat message are issued with send, and their effect on the screen
 * is polled with waitFor because it arrives asynchronously.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellabex.youme.activity.CaptureActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PersonalDetailsActivity;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.fragments.FunctionContactsFragment;
import com.mellabex.youme.fragments.SettingContactsFragment;

import org.junit.Before;
import org.junit.Test;

/** The main screen: its four tabs, the unread and friend-request badges, results handed on to the pages. */
public class MainScreenTest extends AppTest {

    @Before
    public void signedOut() {
        // Without this, a chat session left from an earlier test could put messages into the
        // badges.
        EMChatManager.getInstance().logout();
    }

    @Test
    public void tabsAndBadges() throws Exception {
        AccountTest.account("13900139000", "secret1", "小红");
        AccountTest.account("13700137000", "secret2", "小刚");
        // An invite from 10002 to 10001; the contacts badge below expects it to reach the
        // signed-in account, so 10001 must be that account's id.
        send("PUT", "/api/friends/invite/10002/10001");
        final MainActivity main = AccountTest.signIn("13900139000", "secret1");
        int[] tabs = {R.id.btn_conversation, R.id.btn_address_list, R.id.btn_function, R.id.btn_setting};
        Fragment[] roots = new Fragment[4];
        for (int i = 0; i < 4; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            // The tab's current fragment must be visible, and its tab button selected.
            roots[i] = main.getCurrentFragment();
            assertEquals(View.VISIBLE, roots[i].getView().getVisibility());
            assertEquals(true, main.findViewById(tabs[i]).isSelected());
        }
        // Both flipper tabs show their own pages (their tags once clashed).
        assertSame(FunctionContactsFragment.functionFragment.getView().getParent(), main.findViewById(R.id.function));
        assertNotNull(((View) main.findViewById(R.id.settings_personal)));
        assertSame(SettingContactsFragment.settingsFragment.getView().getParent(), main.findViewById(R.id.first));

        // A friend request shows on the contacts tab; a chat message from the other user on the chat tab.
        waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.unread_address_number)).getText().toString()));
        // A message from 10002 to 10001 with msgId m1; after activityResumed is called on the chat
        // manager, the unread badge is expected to read 1.
        send("POST", "/chat/send", "from", "10002", "to", "10001", "chatType", "chat", "body", "你好", "msgId", "m1");
        EMChatManager.getInstance().activityResumed();
        TextView unread = (TextView) main.findViewById(R.id.unread_msg_number);
        waitFor(() -> unread.getVisibility() == View.VISIBLE && "1".equals(unread.getText().toString()));
    }

    @Test
    public void scanResultSearchesThatNumber() throws Exception {
        AccountTest.account("13900139000", "secret1", "小红");
        AccountTest.account("13700137000", "secret2", "小刚");
        MainActivity main = AccountTest.signIn("13900139000", "secret1");
        main.findViewById(R.id.btn_address_list).performClick();
        // 0x11 is the request code; receiveResult answers the started CaptureActivity intent with
        // the scanned text.
        main.startActivityForResult(new Intent(main, CaptureActivity.class), 0x11);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "880002"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The found friend travels to the details screen as the serializable extra searchfriend.
        assertEquals("小刚", ((FriendBean) details.getSerializableExtra("searchfriend")).getNickName());
    }
}
