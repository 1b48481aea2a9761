/*
 * Walks through the personal page reached from the settings tab, changing each field and saving.
 * It then logs in again and checks the saved values in the raw login reply. text reads a TextView
 * of the activity. popup finds a view in the most recently shown popup window, so each popup
 * lookup has to come right after the click that opened that popup.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellabex.youme.activity.MainActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal data page: avatar from the gallery, sex and area wheels, nickname, signature; saved on the server. */
public class ProfileTest extends AppTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A view of the popup shown last (the picture source menu, the wheels). */
    static View popup(int id) {
        // getLatestPopupWindow is application-wide, so if a click opened no popup this would
        // return the earlier one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void editAndSave() throws Exception {
        EMChatManager.getInstance().logout();
        AccountTest.account("13900139000", "secret1", "小红");
        final MainActivity main = AccountTest.signIn("13900139000", "secret1");
        main.findViewById(R.id.btn_setting).performClick();
        main.findViewById(R.id.settings_personal).performClick();
        // The profile loads asynchronously, so the account number is polled before the other
        // fields are read.
        waitFor(() -> "880001".equals(text(main, R.id.personalIdT)));
        assertEquals("小红", text(main, R.id.personalNicknameE));
        // A fresh account starts with these sex and area values.
        assertEquals("男", text(main, R.id.personalSexT));
        assertEquals("北京市,东城区", text(main, R.id.personalAreaT));

        // Avatar: the gallery hands back a Uri.
        main.findViewById(R.id.personalheaderI).performClick();
        popup(R.id.btn_pick_photo).performClick();
        // picture(60) builds the gallery's result intent, which is answered to the started pick
        // intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, AccountTest.picture(60));

        main.findViewById(R.id.personalSexT).performClick();
        ((WheelView) popup(R.id.wheel_sex)).setCurrentItem(0);
        assertEquals("女", text(main, R.id.personalSexT));
        // Only the city wheel turned: the province stays.
        main.findViewById(R.id.personalAreaT).performClick();
        ((WheelView) popup(R.id.wheel_city)).setCurrentItem(2);
        assertEquals("北京市,朝阳区", text(main, R.id.personalAreaT));
        ((WheelView) popup(R.id.wheel_province)).setCurrentItem(1);
        assertEquals("天津市,和平区", text(main, R.id.personalAreaT));

        type(main, R.id.personalNicknameE, "小红帽");
        type(main, R.id.personalSignE, "今天很开心");
        main.findViewById(R.id.saveChangeB).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh login carries what was saved, with the new picture served.
        String reply = AccountTest.login("13900139000", "secret1");
        // The values are matched as raw JSON substrings; sex 0 is the 女 picked above, and remark
        // holds the signature.
        for (String s : new String[] {"\"nickName\":\"小红帽\"", "\"sex\":\"0\"", "\"area\":\"天津市,和平区\"", "\"remark\":\"今天很开心\""})
            assertTrue(reply, reply.contains(s));
        // The avatar served back is 60 pixels wide, the size of the picture given by the gallery.
        assertEquals(60, AccountTest.avatar(reply).getWidth());
    }
}
