/*
 * Drives the sign-up, login, auto-login and password-reset screens under Robolectric against the
 * server from AppTest, clicking views and feeding activity results as a user would. SMS codes are
 * not returned over HTTP; the server prints them, so a static block copies System.out into console
 * and sms() reads the last code printed for a number. Each test starts signed out of chat. Tests
 * that need an existing user create it directly on the server with account() rather than through
 * the screens.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.activity.ForgetActivity;
import com.mellabex.youme.activity.ForgetNextActivity;
import com.mellabex.youme.activity.LoginActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.MemberActivity;
import com.mellabex.youme.activity.RegisterActivity;
import com.mellabex.youme.activity.RegisterNextActivity;
import com.mellabex.youme.activity.RegisterUserDataActivity;
import com.mellabex.youme.activity.SplashActivity;
import com.mellabex.youme.activity.WebViewActivity;
import com.mellabex.youme.activity.ZoneActivity;
import com.mellabex.youme.config.UtilSharedPreference;
import com.mellabex.youme.network.http.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Register, log in, auto-login, forgot password, dialling codes, user agreement. */
public class AccountTest extends AppTest {
    /**
     * Grows for the whole run and is never cleared, which is why sms() takes the last match.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        // Each byte still goes to the real output and is also kept; the lock is needed because the
        // server's threads print while the test thread reads.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    @Before
    public void signedOut() {
        EMChatManager.getInstance().logout();
    }

    /** The last code the server "sent" by SMS to zone+phone (its console line). */
    static String sms(String to) {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        // Pattern.quote keeps the plus sign of a zone such as +86 literal.
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(to) + ": (\\d+)").matcher(text);
        // Stays null when no code was printed for that number.
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** What a gallery returns: the Uri of a size×size picture. */
    static Intent picture(int size) throws Exception {
        File pic = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A blank size×size PNG in a temp file; its file Uri is what the screen's gallery
            // branch reads.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(pic));
    }

    /** The avatar the server serves for the user in a login reply. */
    static Bitmap avatar(String loginReply) throws Exception {
        // Keeps only the photoUri value. If the field is missing, the reply comes back unchanged
        // and the assertion below fails showing it.
        String photo = loginReply.replaceAll(".*\"photoUri\":\"([^\"]*)\".*", "$1");
        assertTrue(photo, photo.startsWith("/files/avatar/"));
        // photoUri is a path on the app server, so it is read with a plain HTTP request against
        // the youme.server base.
        return BitmapFactory.decodeStream(new URL(System.getProperty("youme.server") + photo).openStream());
    }

    static String login(String phone, String password) throws Exception {
        // The password travels as its MD5, the same value logIn later finds stored under passWord.
        return send("POST", "/api/account/login", "account", phone, "password", MD5Encoder.encode(password), "zone", "+86");
    }

    /** An account made on the server directly (for the jobs that start signed up). */
    static void account(String phone, String password, String nick) throws Exception {
        // null means no avatar; the fixed profile fields supply what the sign-up screens would
        // have asked for.
        newAccount(null, "account", phone, "password", MD5Encoder.encode(password), "nickName", nick,
                "zone", "+86", "sex", "1", "area", "北京市,东城区", "remark", "你好");
    }

    /** Logs in from the login screen as a user does; returns MainActivity. */
    static MainActivity signIn(String phone, String password) throws Exception {
        return loginThroughScreen(phone, password).get();
    }

    @Test
    public void register() throws Exception {
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        member.findViewById(R.id.member_register).performClick();
        RegisterActivity reg = next(member, RegisterActivity.class);
        // The SMS target is zone plus number, so the zone is read from the screen rather than
        // assumed.
        String zone = ((TextView) reg.findViewById(R.id.phoneAreaT)).getText().toString();
        type(reg, R.id.phoneNumberE, "13800138000");
        reg.findViewById(R.id.getSmsNumberNextB).performClick();
        RegisterNextActivity code = next(reg, RegisterNextActivity.class);
        type(code, R.id.securityCodeE, sms(zone + "13800138000"));
        type(code, R.id.passwordE, "secret1");
        code.findViewById(R.id.registerNextB).performClick();
        RegisterUserDataActivity data = next(code, RegisterUserDataActivity.class);
        type(data, R.id.registerNameE, "小明");
        data.findViewById(R.id.toCamearI).performClick();
        // A 40 px camera thumbnail comes first and a 50 px gallery picture second; the avatar
        // width checked below shows which one was uploaded.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK, photo);
        data.findViewById(R.id.toLocalI).performClick(); // then from the gallery, which wins
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK, picture(50));
        data.findViewById(R.id.registerUserOKB).performClick();
        // Registration is asynchronous; the screen finishes once the server has accepted it.
        waitFor(data::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        String reply = login("13800138000", "secret1");
        assertTrue(reply, reply.contains("\"nickName\":\"小明\""));
        // A width of 50 confirms the gallery picture was uploaded, not the 40 px camera one.
        assertEquals(50, avatar(reply).getWidth());

        // The same number again: refused with its message.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.phoneNumberE, "13800138000");
        again.findViewById(R.id.getSmsNumberNextB).performClick();
        // A repeated number is refused when the code is requested, so no next screen opens.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logIn() throws Exception {
        account("13900139000", "secret1", "小红");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // Empty input is caught on the screen itself, so the toast is already there and no
        // activity has been started.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.username, "13900139000");
        type(login, R.id.password, "wrong12");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password needs the server's answer, so the test waits for its toast.
        waitFor(() -> "用户名或密码输入错误".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = signIn("13900139000", "secret1");
        assertEquals("13900139000", main.getIntent().getStringExtra("phonenumber"));
        assertEquals("小红", ((com.mellabex.youme.beans.LoginBackBean) main.getIntent()
                .getSerializableExtra("loginBackBean")).getNickName());
        // The password is remembered as its MD5, not as typed.
        assertEquals(MD5Encoder.encode("secret1"), UtilSharedPreference.getStringValue(main, "passWord"));
        // These are the ids the server assigned to this test's only account; the chat login below
        // expects uid as its user name.
        assertEquals("10001", UtilSharedPreference.getStringValue(main, "uid"));
        assertEquals("880001", UtilSharedPreference.getStringValue(main, "id"));
        assertEquals("+86", UtilSharedPreference.getStringValue(main, "zone"));
        assertEquals("10001", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void autoLogin() throws Exception {
        account("13900139000", "secret1", "小红");
        signIn("13900139000", "secret1");
        // Set before the next start; together with the saved login, it sends the login screen
        // straight on to MainActivity.
        UtilSharedPreference.saveBoolean(RuntimeEnvironment.getApplication(), "welcome", true);
        // The next start: the login screen hands straight on, the splash logs in again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen starts MainActivity and finishes itself during setup, without any
        // click.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        assertEquals("13900139000", main.getIntent().getStringExtra("phonenumber"));
        // The password was changed elsewhere: the splash's login is refused and it goes on to the landing.
        call("POST", "/api/account/10001/changePassword", "oldPwd", MD5Encoder.encode("secret1"), "newPwd", MD5Encoder.encode("other1"));
        // With its login refused, the splash ends on MemberActivity.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MemberActivity.class);
    }

    @Test
    public void serverDownShowsFailures() throws Exception {
        int port = server.getPort();
        // The port is kept so the server can be brought back where youme.server still points.
        server.stop();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.username, "13900139000");
            type(login, R.id.password, "secret1");
            login.findViewById(R.id.login_button).performClick();
            waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // The button is clickable again after the failure, so the user can retry.
            assertTrue(login.findViewById(R.id.login_button).isClickable());

            ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
            type(forget, R.id.phoneNumberE, "13900139000");
            forget.findViewById(R.id.getSmsNumberNextB).performClick();
            waitFor(() -> "验证码发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(reg, R.id.phoneNumberE, "13800138000");
            reg.findViewById(R.id.getSmsNumberNextB).performClick();
            waitFor(() -> "验证码发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

            Intent i = new Intent().putExtra("phonenumber", "13800138000").putExtra("zone", "+86");
            RegisterNextActivity code = Robolectric.buildActivity(RegisterNextActivity.class, i).setup().get();
            type(code, R.id.securityCodeE, "123456");
            type(code, R.id.passwordE, "secret1");
            code.findViewById(R.id.registerNextB).performClick();
            // With the server down, this screen reports a wrong code rather than a network
            // failure.
            waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

            RegisterUserDataActivity data = Robolectric.buildActivity(RegisterUserDataActivity.class, i).setup().get();
            type(data, R.id.registerNameE, "小明");
            data.findViewById(R.id.registerUserOKB).performClick();
            waitFor(() -> "注册失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally, so later tests find a server even when an assertion above
            // failed.
            server = StubServer.start(port);
        }
    }

    @Test
    public void httpHostQueuesSixthRequestAndReadsUtf8() throws Exception {
        // Every request blocks here until all six are in flight, so the client must hold six at
        // once and still finish the sixth.
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each held request its own thread, so the server itself never limits
        // how many wait.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                // An interrupt only ends the wait early; the reply is sent anyway.
                hold.await();
            } catch (InterruptedException e) {
            }
            byte[] b = "你好".getBytes("UTF-8");
            // The content type carries no charset, so getting 你好 back depends on the client
            // decoding the body as UTF-8.
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        List<String> replies = Collections.synchronizedList(new ArrayList<String>());
        // All six requests go out before any is answered; each callback appends its code and body.
        for (int n = 0; n < 6; n++)
            HttpUtil.httpHost(null, "http://127.0.0.1:" + http.getAddress().getPort() + "/", "", (c, body) -> replies.add(c + body));
        // Releases all the held requests together.
        hold.countDown();
        waitFor(() -> replies.size() == 6);
        http.stop(0);
        // Each request must produce exactly one callback with code 1 and the decoded text.
        assertEquals(Collections.nCopies(6, "1你好"), replies);
    }

    @Test
    public void forgetPassword() throws Exception {
        account("13900139000", "secret1", "小红");
        signIn("13900139000", "secret1");
        EMChatManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The handler is called directly with a null view, so it must not need the view.
        login.forget(null);
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.phoneNumberE, "13900139000");
        forget.findViewById(R.id.getSmsNumberNextB).performClick();
        ForgetNextActivity reset = next(forget, ForgetNextActivity.class);
        // The first code is kept so the wait below can tell when the resend has produced a new
        // one.
        String first = sms("+8613900139000");
        reset.resendSmsNumber();
        // The resend is asynchronous; once it arrives, the newer code is the one typed below.
        waitFor(() -> !sms("+8613900139000").equals(first));
        type(reset, R.id.securityCodeE, sms("+8613900139000"));
        type(reset, R.id.passwordE, "newpass1");
        reset.findViewById(R.id.forgetNextB).performClick();
        waitFor(reset::isFinishing);
        // A reply starting with result 0 shows that the new password was accepted.
        assertTrue(login("13900139000", "newpass1").startsWith("{\"result\":0"));
        // The remembered password (login screen prefilled, not retyped) logs in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900139000", ((TextView) again.findViewById(R.id.username)).getText().toString());
        // No password is typed; the login uses what the screen prefilled.
        again.findViewById(R.id.login_button).performClick();
        next(again, MainActivity.class);
    }

    @Test
    public void zonePickReturnsCode() throws Exception {
        // Each screen opens the zone picker and must come back still showing the number typed
        // before.
        for (Class<? extends Activity> c : new Class[] {LoginActivity.class, RegisterActivity.class, ForgetActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            type(a, c == LoginActivity.class ? R.id.username : R.id.phoneNumberE, "13700137000");
            // RegisterActivity opens the picker from its zone label; the other two screens open it
            // from noce.
            a.findViewById(c == RegisterActivity.class ? R.id.phoneAreaT : R.id.noce).performClick();
            ZoneActivity zone = next(a, ZoneActivity.class);
            ExpandableListView list = (ExpandableListView) zone.findViewById(R.id.zone_listview);
            // Position 0 of the flat list is the group header, so position 1 is the first zone of
            // group 0, and it only exists once the group is expanded.
            list.expandGroup(0);
            list.performItemClick(null, 1, 0);
            // The picker answers by starting the calling screen's class, which next() checks.
            Activity back = next(zone, c);
            // texts() includes edit fields, so the typed number must have been carried through the
            // picker's intents into the new screen.
            assertTrue(texts(back).toString(), texts(back).contains("13700137000"));
        }
    }

    @Test
    public void userAgreement() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.userAgreementB).performClick();
        WebViewActivity web = next(reg, WebViewActivity.class);
        // The WebView shadow only records the URL, so the page is fetched separately below.
        String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
        assertEquals(System.getProperty("youme.server") + "/user_agreement.html", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The agreement page must be served at exactly that address.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("YouMe用户协议"));
    }
}
