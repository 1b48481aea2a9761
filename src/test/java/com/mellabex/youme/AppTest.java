/*
 * Shared base for the app's Robolectric tests. One stub server is started on a free loopback port,
 * and the app finds it through the youme.server and easemob.server system properties. Before each
 * test the properties are set again and the server and the app's static fragment fields are reset;
 * after each test, chat is logged out. The helpers find started activities, type into fields, wait
 * on the main looper for asynchronous results, and send requests straight to the server the way
 * the app would.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellabex.youme.activity.LoginActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.fragments.FunctionContactsFragment;
import com.mellabex.youme.fragments.GroupBaseFragment;
import com.mellabex.youme.fragments.SettingContactsFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Base of the app's tests: a stand-in server on loopback, cleaned before each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Shared by every test in this class; AccountTest stops and replaces it.
     */
    protected static StubServer server;

    static {
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = StubServer.start(0);
        useServer();
    }

    /** Each Robolectric sandbox (graphics mode) has its own server: point the app at this one. */
    private static void useServer() {
        String base = "http://127.0.0.1:" + server.getPort();
        // The app API lives under /youme while the chat service uses the bare address; request()
        // relies on this when it picks a base.
        System.setProperty("youme.server", base + "/youme");
        System.setProperty("easemob.server", base);
    }

    @Before
    public void freshStart() {
        // Repeated here, not only in the static block, since another sandbox's server may have set
        // the properties in the meantime.
        useServer();
        // Clears what earlier tests stored on the server, so ids and accounts start the same in
        // every test.
        server.reset();
        // As in a fresh process: the tab pages kept in static fields start anew.
        SettingContactsFragment.settingsFragment = null;
        FunctionContactsFragment.functionFragment = null;
        FunctionContactsFragment.shareReleaseFragment = null;
        FunctionContactsFragment.positionFragment = null;
        GroupBaseFragment.chatAllFragment = null;
        GroupBaseFragment.creatGroupFragment = null;
    }

    /** Leaves no chat login behind for the next test (the SDK's state and its poller are static). */
    @After
    public void chatLogout() {
        EMChatManager.getInstance().logout();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (worker threads post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s real-time limit, after which the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles the main looper by 50 ms of its clock so posted results and timers run; the
            // real sleep below gives worker threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after each idle, so even a condition that is already true
            // runs the looper once.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** The texts that the visible views of an activity show, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, so nothing under it is collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Edit fields are TextViews too, so typed input is included; empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The activity that from started (it must be of class c), set up. */
    static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
        // peek leaves the intent queued; getNext below then takes it, so a later call sees the
        // following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from that same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Logs in from the login screen as a user does; the MainActivity it starts, set up. */
    static ActivityController<MainActivity> loginThroughScreen(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The controller is returned; signIn takes its activity.
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    /**
     * An account made on the server directly, as the app's sign-up sends it (multipart): the fields name, value, ...
     * (account, password, nickName, zone, ...) and, unless null, this avatar; its data: uid, id, ...
     */
    static JsonObject newAccount(Bitmap avatar, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Fields come in name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        if (avatar != null) {
            // The avatar part, named file, carries the PNG bytes right after its headers.
            body.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
            avatar.compress(Bitmap.CompressFormat.PNG, 100, body);
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The closing --B-- boundary ends the body.
        body.write("--B--\r\n".getBytes("UTF-8"));
        // Only the data object of the reply is returned; a reply without one gives null.
        return json(request("POST", "/api/account/register", null, "multipart/form-data; boundary=B", body.toByteArray()))
                .getAsJsonObject("data");
    }

    /** Form fields name, value, ... URL-encoded (a name may come again); null if there are none. */
    static byte[] form(String... kv) throws Exception {
        // No fields means no body, so request sends none and sets no content type.
        if (kv.length == 0) return null;
        StringBuilder b = new StringBuilder();
        // Only values are URL-encoded; names go as given, and a repeated name simply appears
        // twice.
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return b.toString().getBytes("UTF-8");
    }

    /** Sends form fields (name, value, ...) to the stand-in server; returns the reply body. */
    static String send(String method, String path, String... kv) throws Exception {
        // The raw reply text, for callers that inspect it as a string.
        return request(method, path, null, "application/x-www-form-urlencoded", form(kv));
    }

    /** Sends form fields (name, value, ...) to the stand-in server; the JSON reply. */
    static JsonObject call(String method, String path, String... kv) throws Exception {
        return callAs(null, method, path, kv);
    }

    /** Sends form fields (name, value, ...) to the stand-in server as user aid (the caller's uid header); the JSON reply. */
    static JsonObject callAs(String aid, String method, String path, String... kv) throws Exception {
        // aid goes in a request header that names the calling user to the server.
        return json(request(method, path, aid, "application/x-www-form-urlencoded", form(kv)));
    }

    static JsonObject json(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /**
     * A request to the stand-in server (/chat/.. to its chat service, else its app API); aid (the caller's uid
     * header) and body (of this content type) may be null. Returns the reply body.
     */
    static String request(String method, String path, String aid, String type, byte[] body) throws Exception {
        // Paths under /chat/ go to the chat service base and all others to the app API under
        // /youme, so a chat path without that prefix would reach the app API instead.
        String base = System.getProperty(path.startsWith("/chat/") ? "easemob.server" : "youme.server");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        // Sent only when given, for calls made as a user.
        if (aid != null) c.setRequestProperty("aid", aid);
        // Without a body, the request has no output and no content type.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // HttpURLConnection throws here on an error status, so a refused request fails the test
        // instead of returning its body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
