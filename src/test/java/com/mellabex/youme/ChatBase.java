package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.activity.LoginActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.fragments.GroupBaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kankan.wheel.widget.SwipeListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Friends made on the stand-in server over its HTTP API; each logs in through the login screen. */
public abstract class ChatBase extends AppTest {
    static final String BASE = System.getProperty("easemob.server");
    static ActivityController<MainActivity> mainScreen;

    /** Leaves no chat login behind for the next test (the SDK's state is static). */
    @After
    public void chatLogout() {
        EMChatManager.getInstance().logout();
    }

    /** Accounts 13800000001.. named by nicks, the first a friend of each other one; their uids. */
    static String[] friends(String... nicks) throws Exception {
        String[] uids = new String[nicks.length];
        for (int i = 0; i < nicks.length; i++) {
            uids[i] = register("1380000000" + (i + 1), nicks[i]);
            if (i > 0) call("POST", "/youme/api/friends/invite/" + call("PUT", "/youme/api/friends/invite/" + uids[0]
                    + "/" + uids[i]).get("inviteId").getAsString());
        }
        return uids;
    }

    /** A text message sent straight through the chat service, as another account's app does. */
    static void send(String from, String to, boolean group, String text) throws Exception {
        Thread.sleep(5); // distinct message times
        call("POST", "/chat/send", "from", from, "to", to, "chatType", group ? "groupchat" : "chat", "type", "txt",
                "body", text, "msgId", from + text);
    }

    static String register(String phone, String nick) throws Exception {
        return call("POST", "/youme/api/account/register", "account", phone, "password", MD5Encoder.encode("123456"),
                "nickName", nick, "zone", "86").getAsJsonObject("data").get("uid").getAsString();
    }

    /** Logs out whoever is logged in, logs in on the login screen and opens the main screen it starts. */
    static MainActivity login(String phone) throws Exception {
        EMChatManager.getInstance().logout();
        PJ_Application.getInstance().setFriend(null);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> PJ_Application.getInstance().getFriend() != null);
        // The chat list names friends once the friend list is in; nothing redraws it when the list
        // arrives, so the user shows the chat tab again.
        mainScreen.get().findViewById(R.id.btn_address_list).performClick();
        mainScreen.get().findViewById(R.id.btn_conversation).performClick();
        return mainScreen.get();
    }

    /** The conversation list of the chat tab. */
    static SwipeListView chatList() {
        return (SwipeListView) GroupBaseFragment.chatAllFragment.getView().findViewById(R.id.list);
    }

    /** The row of a list whose R.id.name shows the given text, or null. */
    static View row(ListView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
                return list.getChildAt(i);
        return null;
    }

    /** Builds the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A form request to the stand-in server; the JSON reply. */
    static JsonObject call(String method, String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (kv.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                sb.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0;) out.write(n);
        return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
    }
}
