/*
 * Sets a mood through the function tab's dialog and checks that the value reaches a friend's list
 * on the server and the local preferences. Two accounts are registered and made friends through
 * the invite API. The dialog's seek bar is then driven with synthetic touch events, and the
 * neutral button submits. The static login and mainOnFunctionTab helpers are shared with PsyTest.
 * login replaces the application's current user, so the last call decides whom the app acts as.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.widget.CustomSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mood: the function tab's mood dialog posts the slider value; a friend's list shows it as feel. */
public class MoodTest extends AppTest {

    @Test
    public void moodReachesFriendList() throws Exception {
        LoginBackBean me = login("13800000001");
        // This second login makes friend the current user; mainOnFunctionTab sets me back before
        // building the screen.
        String friend = login("13800000002").getUid();
        String invite = call("PUT", "/api/friends/invite/" + me.getUid() + "/" + friend).get("inviteId").getAsString();
        // Posting status 2 on the invite turns the two into friends, as the friend's list read
        // later shows.
        call("POST", "/api/friends/invite/" + invite, "status", "2");

        MainActivity main = mainOnFunctionTab(me).get();
        main.findViewById(R.id.mood_linear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CustomSeekBar bar = (CustomSeekBar) dialog.findViewById(R.id.cust);
        // The bar has no size until it is laid out, and its width is needed to place the touches.
        waitFor(() -> bar.getWidth() > 0);
        // Drawing once into an offscreen bitmap of the bar's size runs its draw code before any
        // touch arrives.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // For a bar 500 wide and 50 high, mid is (500 - 50) / 2 = 225. The touch goes down at 227,
        // then moves and lifts at 325, a fifth of the width further right.
        float mid = (bar.getWidth() - bar.getHeight()) / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, mid + 2);
        touch(bar, MotionEvent.ACTION_MOVE, mid + bar.getWidth() / 5f);
        touch(bar, MotionEvent.ACTION_UP, mid + bar.getWidth() / 5f);
        // The shown value is captured before submitting, to compare with what the server stores.
        final String shown = ((TextView) dialog.findViewById(R.id.t2)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The post is asynchronous, so the friend's list is polled until its first entry's feel
        // equals the shown text.
        waitFor(() -> shown.equals(call("GET", "/api/friends/" + friend + "/list")
                .getAsJsonArray("json").get(0).getAsJsonObject().get("feel").getAsString()));
        assertTrue(bar.getProgress() > 0);
        assertEquals(bar.getProgress(), Integer.parseInt(shown));
        // The same value is also kept locally under the key mood.
        assertEquals(bar.getProgress(), UtilSharedPreference.getIntValue(main, "mood"));
    }

    static void touch(CustomSeekBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // The y coordinate 5 and meta state 0 are fixed; the down time equals the event time for
        // each event.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    /** Registers an account with this phone and logs it in as the app's user. */
    static LoginBackBean login(String phone) throws Exception {
        // Password pw and zone 86 are repeated in the login call below, which must match them.
        newAccount(null, "account", phone, "password", "pw", "zone", "86", "nickName", "u" + phone);
        JsonObject r = call("POST", "/api/account/login", "account", phone, "password", "pw", "zone", "86");
        LoginBackBean bean = new Gson().fromJson(r.get("data"), LoginBackBean.class);
        // The key sits beside data in the reply, not inside it, so it is set on the bean
        // separately.
        bean.setKey(r.get("key").getAsString());
        PJ_Application.getInstance().setLoginBackBean(bean);
        return bean;
    }

    /** MainActivity of user me with its function tab chosen. */
    static ActivityController<MainActivity> mainOnFunctionTab(LoginBackBean me) throws Exception {
        PJ_Application.getInstance().setLoginBackBean(me);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // onTabClicked is called directly with the function button; the mood row exists only once
        // that tab's page is built, so it is polled.
        c.get().onTabClicked(c.get().findViewById(R.id.btn_function));
        waitFor(() -> c.get().findViewById(R.id.mood_linear) != null);
        return c;
    }
}
