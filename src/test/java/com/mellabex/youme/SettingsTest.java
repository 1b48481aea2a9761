/*
 * Exercises the settings tab of MainActivity. Before each test, signIn logs the chat client out,
 * creates an account, signs in and opens the tab, so every test starts on the settings menu of a
 * new signed-in main activity. The menu rows switch a ViewFlipper, found as the parent of
 * R.id.first, and open waits for the wanted child index. Password changes are checked in the
 * toast, the AlertDialog intent, the stored MD5 and a server login. The do-not-disturb test saves
 * times in TimeActivity and rebuilds it to read them back.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.easemob.chat.EMChatManager;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.MemberActivity;
import com.mellabex.youme.activity.TimeActivity;
import com.mellabex.youme.config.UtilSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: its menu and pages, log out, change password, do-not-disturb times. */
public class SettingsTest extends AppTest {
    /**
     * Set anew by signIn before each test.
     */
    MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Logging the chat client out first means the sign-in below starts without a current chat
        // user.
        EMChatManager.getInstance().logout();
        AccountTest.account("13900139000", "secret1", "小红");
        main = AccountTest.signIn("13900139000", "secret1");
        main.findViewById(R.id.btn_setting).performClick();
    }

    /** Opens a settings page from the menu. */
    void open(int row, int page) throws Exception {
        main.findViewById(row).performClick();
        // The pages are siblings in one ViewFlipper; R.id.first is the menu page, so its parent is
        // the flipper.
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.first).getParent();
        waitFor(() -> flipper.getDisplayedChild() == page);
    }

    @Test
    public void menuPagesGoBack() throws Exception {
        // Each row holds the menu item id, the flipper index it shows and the id of that page's
        // root, whose own back button must return to index 0.
        int[][] rows = {{R.id.settings_personal, 1, R.id.second}, {R.id.settings_about, 2, R.id.three},
                {R.id.settings_account, 3, R.id.account_settings}, {R.id.settings_alert, 4, R.id.alert_settings}};
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.first).getParent();
        for (int[] r : rows) {
            open(r[0], r[1]);
            // back is looked up under the page root, since each page has its own view with that
            // id.
            main.findViewById(r[2]).findViewById(R.id.back).performClick();
            waitFor(() -> flipper.getDisplayedChild() == 0);
        }
    }

    @Test
    public void logOut() throws Exception {
        main.findViewById(R.id.settings_logout).performClick();
        // Logging out finishes the main activity and starts MemberActivity; the chat user is only
        // cleared later, hence the wait.
        assertTrue(main.isFinishing());
        assertEquals(MemberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() == null);
    }

    @Test
    public void changePassword() throws Exception {
        open(R.id.settings_account, 3);
        // OK with both fields empty must stop at the old-password check, shown as a toast with
        // that string resource.
        main.findViewById(R.id.accountSettingsOKB).performClick();
        assertEquals(main.getString(R.string.pj_oldpassword_nonull_t), ShadowToast.getTextOfLatestToast());

        type(main, R.id.oldPasswordE, "wrong12");
        type(main, R.id.newPasswordE, "newpass1");
        main.findViewById(R.id.accountSettingsOKB).performClick();
        // The server's answer comes later; peek leaves the intent queued for the get on the next
        // line.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent alert = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals("旧密码错误", alert.getStringExtra("msg"));

        // The new password field still holds newpass1, so only the old one is retyped.
        type(main, R.id.oldPasswordE, "secret1");
        main.findViewById(R.id.accountSettingsOKB).performClick();
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The preference stores the MD5 of the new password, not the plain text.
        assertEquals(MD5Encoder.encode("newpass1"), UtilSharedPreference.getStringValue(main, "passWord"));
        // A server login with the new password must report result 0 at the start of its JSON.
        assertTrue(AccountTest.login("13900139000", "newpass1").startsWith("{\"result\":0"));
    }

    @Test
    public void doNotDisturbTimesKept() throws Exception {
        open(R.id.settings_alert, 4);
        main.findViewById(R.id.pj_time).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, i).setup().get();
        ((TimePicker) time.findViewById(R.id.start_time)).setHour(23);
        ((TimePicker) time.findViewById(R.id.start_time)).setMinute(30);
        ((TimePicker) time.findViewById(R.id.end_time)).setHour(7);
        time.findViewById(R.id.time_ok).performClick();
        assertTrue(time.isFinishing());
        // A second TimeActivity built from the same intent must show the times saved by the first
        // one.
        TimeActivity again = Robolectric.buildActivity(TimeActivity.class, i).setup().get();
        assertEquals(23, ((TimePicker) again.findViewById(R.id.start_time)).getHour());
        assertEquals(30, ((TimePicker) again.findViewById(R.id.start_time)).getMinute());
        assertEquals(7, ((TimePicker) again.findViewById(R.id.end_time)).getHour());
        // The end minute was never set in the picker, yet it must come back as 0.
        assertEquals(0, ((TimePicker) again.findViewById(R.id.end_time)).getMinute());
    }
}
