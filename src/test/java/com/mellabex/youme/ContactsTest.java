/*
 * The contacts tab is driven through its real screens after logging in with contacts(). Accounts
 * with avatars are registered over the server API, and friendships and pending invites are set up
 * there. Pages of the tab are reached by tapping visible texts (find, tap, row) or by index
 * (page). Screens that return a result are built separately, and their results are passed back
 * with receiveResult. Each test then checks the screen, the local UserDao and the server's friend
 * and invite lists. Two tests need no server: one checks that a recycled adapter row shows its own
 * icon, the other that friend-store lookups close their cursors.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.mellabex.applib.utils.MD5Encoder;
import com.mellabex.youme.activity.AlertDialog;
import com.mellabex.youme.activity.ButtomTagActivity;
import com.mellabex.youme.activity.CaptureActivity;
import com.mellabex.youme.activity.ChatActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.PersonalDetailsActivity;
import com.mellabex.youme.activity.ToAddContactActivity;
import com.mellabex.youme.adapter.ContactFriendAdapter;
import com.mellabex.youme.beans.FriendBean;
import com.mellabex.youme.beans.User;
import com.mellabex.youme.camera.EncodingHandler;
import com.mellabex.youme.db.UserDao;
import com.mellabex.youme.fragments.ContactlistFragment;
import com.mellabex.youme.fragments.ContactsFragment;
import com.mellabex.youme.fragments.FunctionContactsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts with two accounts: friend list, add a friend, friend requests, friend detail. */
public class ContactsTest extends AppTest {

    @Test
    public void friendListShowsFriendsCountAvatarsAndBadge() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红"), c = register("13800000003", "小刚");
        // The second account invites the first and the first accepts, so they are friends.
        befriend(b, a);
        // This invite is never accepted, so the first account has one pending request, which
        // lights the badge.
        call("PUT", "/api/friends/invite/" + uid(c) + "/" + uid(a));
        final MainActivity main = contacts("13800000001");
        final TextView badge = (TextView) main.findViewById(R.id.unread_address_number);
        // The wait covers both the list load and the request count, which may arrive in either
        // order.
        waitFor(() -> texts(main).contains("小红") && badge.getVisibility() == View.VISIBLE);
        // (1/25) counts the one accepted friend, and "1" is the badge for the one pending request.
        assertTrue(texts(main).containsAll(Arrays.asList("新的好友", "添加好友", "好友标签", "(1/25)", "1")));
        // The loaded friend is also written to the local store.
        assertEquals("小红", new UserDao(main).selectAllFriend().get(0).getUsername());
        final ImageView avatar = (ImageView) row(find(main, "小红")).findViewById(R.id.avatar);
        // The wait passes only once the 37-pixel avatar from register is shown.
        waitFor(() -> avatarLoaded(avatar));
    }

    @Test
    public void addFriendBySearchShowsOwnCodeAndSendsOneInvite() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红");
        final MainActivity main = contacts("13800000001");
        tap(find(main, "添加好友"));
        // Page 2 is the add-friend page, per page().
        View page = page(main, 2);
        assertEquals(a.get("id").getAsString(), ((TextView) page.findViewById(R.id.myIdT)).getText().toString());
        // The account's own QR code is drawn as a bitmap.
        assertTrue(((ImageView) page.findViewById(R.id.erweimaI)).getDrawable() instanceof BitmapDrawable);

        ((EditText) page.findViewById(R.id.edit_note)).setText("999999");
        page.findViewById(R.id.searchContactB).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) page.findViewById(R.id.edit_note)).setText(b.get("id").getAsString());
        page.findViewById(R.id.searchContactB).performClick();
        // The search starts PersonalDetailsActivity; it is built here from the intent that was
        // started.
        final PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
                nextIntent(main, PersonalDetailsActivity.class)).setup().get();
        assertTrue(texts(details).contains("小红"));
        details.findViewById(R.id.addFriendB).performClick();
        waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The invite shows up in the recipient's invite list under the sender's uid.
        assertEquals(uid(a), call("GET", "/api/friends/invite/" + uid(b) + "/list").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("uid").getAsString());

        // A second tap on the same person is caught as a duplicate and opens the alert screen with
        // that message.
        details.findViewById(R.id.addFriendB).performClick();
        assertEquals(details.getString(R.string.pj_duplicate_invite_t),
                nextIntent(details, AlertDialog.class).getStringExtra("msg"));
    }

    @Test
    public void scannedCodeIsSearched() throws Exception {
        register("13800000001", "小明");
        String id = register("13800000002", "小红").get("id").getAsString();
        MainActivity main = contacts("13800000001");
        tap(find(main, "添加好友"));
        // Scanning is started for a result; the request code checked below is what the main screen
        // expects back.
        page(main, 2).findViewById(R.id.scanCodeB).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0x11, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.findViewById(R.id.capture_take).performClick();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The camera's result carries a QR bitmap encoding the second account's id in the "data"
        // extra.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", EncodingHandler.createQRCode(capture, id, 300)));
        // The capture screen closes by itself once it has decoded the code.
        assertTrue(capture.isFinishing());
        // The capture's result is passed on to the main screen, which searches the decoded id.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent details = nextIntent(main, PersonalDetailsActivity.class);
        // The search result is passed as a serialized FriendBean holding the scanned id.
        assertEquals(id, ((FriendBean) details.getSerializableExtra("searchfriend")).getId());
    }

    @Test
    public void acceptedRequestMakesBothFriendsAndClearEmptiesList() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红");
        // A pending invite from the second account to the first.
        call("PUT", "/api/friends/invite/" + uid(b) + "/" + uid(a));
        final MainActivity main = contacts("13800000001");
        final TextView badge = (TextView) main.findViewById(R.id.unread_address_number);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // "新的好友" opens the requests page (page 1).
        tap(find(main, "新的好友"));
        waitFor(() -> find(main, "小红") != null);
        final View row = row(find(main, "小红"));
        // iv_is_add accepts the request; tv_is_add replaces it once the server has agreed.
        row.findViewById(R.id.iv_is_add).performClick();
        waitFor(() -> row.findViewById(R.id.tv_is_add).getVisibility() == View.VISIBLE);
        // No request is pending any more, so the badge hides.
        waitFor(() -> badge.getVisibility() != View.VISIBLE);
        // The server lists the new friend on the inviter's side too.
        assertEquals(1, call("GET", "/api/friends/" + uid(b) + "/list").getAsJsonArray("json").size());

        // Clear removes every invite addressed to this account, both on screen and on the server.
        page(main, 1).findViewById(R.id.clearfriendsB).performClick();
        waitFor(() -> find(main, "小红") == null);
        assertEquals(0, call("GET", "/api/friends/invite/" + uid(a) + "/list").getAsJsonArray("data").size());
        // Going back shows the friend list, now holding the accepted friend.
        page(main, 1).findViewById(R.id.back).performClick();
        waitFor(() -> texts(main).contains("小红"));

        // The other account sees the friendship after its own login.
        final MainActivity other = contacts("13800000002");
        waitFor(() -> texts(other).contains("小明"));
    }

    @Test
    public void friendDetailChatsAndDeletes() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红");
        befriend(b, a);
        final MainActivity main = contacts("13800000001");
        waitFor(() -> texts(main).contains("小红"));
        tap(find(main, "小红"));
        // Page 3 is the friend-detail page.
        View page = page(main, 3);
        assertTrue(texts(main).contains("ID: " + b.get("id").getAsString()));
        final ImageView avatar = (ImageView) page.findViewById(R.id.userHeader_im);
        waitFor(() -> avatarLoaded(avatar));

        page.findViewById(R.id.button_chat).performClick();
        // The chat button starts ChatActivity with the friend's uid.
        assertEquals(uid(b), nextIntent(main, ChatActivity.class).getStringExtra("userId"));

        page.findViewById(R.id.container_alertTag).performClick();
        ShadowActivity.IntentForResult sheetIntent = shadowOf(main).getNextStartedActivityForResult();
        // The tag sheet is started for a result with request code 18; the delete comes back
        // through that result.
        assertEquals(18, sheetIntent.requestCode);
        final ButtomTagActivity sheet = Robolectric.buildActivity(ButtomTagActivity.class, sheetIntent.intent).setup().get();
        // Delete in the sheet finishes it, and its result is forwarded below.
        sheet.findViewById(R.id.tv_delete_friend).performClick();
        waitFor(() -> sheet.isFinishing());
        shadowOf(main).receiveResult(sheetIntent.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        // The count drops to zero once the list reloads.
        waitFor(() -> texts(main).contains("(0/25)"));
        assertFalse(texts(main).contains("小红"));
        // The friendship is gone on the server for the other side too.
        assertEquals(0, call("GET", "/api/friends/" + uid(b) + "/list").getAsJsonArray("json").size());
    }

    @Test
    public void clearAndNewTagWithoutLoginExtraDoNotCrash() throws Exception {
        // Screens are built with no login and no extras; the test passes as long as these clicks
        // throw nothing.
        ToAddContactActivity requests = Robolectric.buildActivity(ToAddContactActivity.class).setup().get();
        requests.findViewById(R.id.clearfriendsB).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_address_list).performClick();
        tap(find(main, "新的好友"));
        page(main, 1).findViewById(R.id.clearfriendsB).performClick();
        page(main, 1).findViewById(R.id.back).performClick();
        tap(find(main, "好友标签"));
        page(main, 4).findViewById(R.id.inviteFriendB).performClick();
        // The invite button on the tags page switches to the tag-edit page.
        assertTrue(page(main, 5).isShown());
    }

    @Test
    public void deletedContactLeavesListAndServerAlsoWhenScreenIsLeft() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红"), c = register("13800000003", "小刚");
        befriend(b, a);
        befriend(c, a);
        // The controller is kept so the screen can be destroyed while a delete is still running.
        ActivityController<MainActivity> controller = loginThroughScreen("13800000001", "123456");
        final MainActivity main = controller.get();
        main.findViewById(R.id.btn_address_list).performClick();
        waitFor(() -> texts(main).contains("小刚"));
        // The contact list fragment is reached through the contacts tab's current fragment.
        ContactlistFragment contacts = ((ContactsFragment) main.getCurrentFragment()).contactlistFragment;
        ListView list = (ListView) page(main, 0).findViewById(R.id.list);
        // getPositionForView turns the visible row into an adapter position, and the adapter holds
        // User items.
        contacts.deleteContact((User) list.getItemAtPosition(list.getPositionForView(find(main, "小红"))));
        waitFor(() -> find(main, "小红") == null);
        // One friend is left.
        assertTrue(texts(main).contains("(1/25)"));
        // The server agrees that one friend is left.
        assertEquals(1, call("GET", "/api/friends/" + uid(a) + "/list").getAsJsonArray("json").size());

        User gang = (User) list.getItemAtPosition(list.getPositionForView(find(main, "小刚")));
        // The delete and the screen's destruction both happen while this thread holds the server's
        // lock, so the screen ends before the lock is released.
        synchronized (server) { // the delete waits for the server while the user leaves
            contacts.deleteContact(gang);
            controller.pause().stop().destroy();
        }
        // The delete's dialog must still be dismissed after the screen is gone; this assumes the
        // delete showed a dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server-side delete still completes.
        assertEquals(0, call("GET", "/api/friends/" + uid(a) + "/list").getAsJsonArray("json").size());
    }

    @Test
    public void recreatedScreenKeepsOnePageOfEach() throws Exception {
        register("13800000001", "小明");
        ActivityController<MainActivity> controller = loginThroughScreen("13800000001", "123456");
        // Recreating restores the fragments, which must not add a second copy of any page.
        controller.recreate();
        final MainActivity main = controller.get();
        main.findViewById(R.id.btn_address_list).performClick();
        waitFor(() -> texts(main).contains("(0/25)"));
        // A duplicated list page would show the count twice.
        assertEquals(1, Collections.frequency(texts(main), "(0/25)"));
        // Both static function fragments are attached after the recreate.
        assertTrue(FunctionContactsFragment.functionFragment.isAdded() && FunctionContactsFragment.positionFragment.isAdded());
    }

    @Test
    public void recycledFriendRowShowsItsOwnFeelIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User sad = new User("1", "a", "0", "", "11", "小红", "1", "", "", null, "-2", "");
        User glad = new User("2", "b", "0", "", "12", "小刚", "1", "", "", null, "3", "");
        // The first three items are special rows named by tag strings; friends start at position
        // 3.
        ContactFriendAdapter adapter = new ContactFriendAdapter(Arrays.asList(new User("item_toadd_friends", ""),
                new User("item_add_friend", ""), new User("item_friends_tab", ""), sad, glad), activity);
        // Position 4 is drawn into the view of position 3, which differ only in their
        // second-to-last argument, so a row that kept the old icon would fail the comparison.
        View row = adapter.getView(4, adapter.getView(3, null, null), null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_heart)).getDrawable()).getBitmap();
        // sameAs compares pixels, because the drawable objects differ.
        assertTrue(shown.sameAs(((BitmapDrawable) activity.getDrawable(R.drawable.b_heart)).getBitmap()));
    }

    @Test
    public void friendStoreLookupsCloseTheirCursors() throws Exception {
        List<String> leaks = new ArrayList<String>();
        // The listener runs on the reporting thread and keeps only leaks whose message names the
        // queried table, so unrelated cursors do not fail the test.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run,
                v -> { if (v.getMessage().toLowerCase().contains("from uers")) leaks.add(v.getMessage()); }).build());
        UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
        // One stored contact gives every lookup below a row to read.
        dao.saveContact(new User("1", "a", "0", "", "11", "小红", "1", "", "", null, "0", ""));
        dao.selectContact("1");
        dao.selectContactNick("1");
        dao.selectContactUrl("1");
        dao.selectUaser("11");
        dao.selectAllFriend();
        // Leaked cursors are reported only when finalized, so collection and finalization are
        // repeated to let that happen.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // The policy is restored before asserting, so a failure does not leave detection on for
        // later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(leaks.toString(), 0, leaks.size());
    }

    // ------------------------------------------------------------ helpers (TagsTest uses them too)

    /** Registers an account (password 123456, a 37x37 avatar) and returns its data: uid, id, ... */
    static JsonObject register(String phone, String nick) throws Exception {
        // avatarLoaded recognises this avatar by its 37-pixel width.
        Bitmap avatar = Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        // The password is the MD5 of 123456, the value contacts() logs in with.
        return newAccount(avatar, "account", phone, "password", MD5Encoder.encode("123456"), "zone", "86",
                "nickName", nick, "sex", "1", "area", "北京", "remark", "签名");
    }

    /** from invites to, and to accepts. */
    static void befriend(JsonObject from, JsonObject to) throws Exception {
        // PUT creates the invite and returns its inviteId; POST on that id accepts it.
        call("POST", "/api/friends/invite/" + call("PUT", "/api/friends/invite/" + uid(from) + "/" + uid(to)).get("inviteId").getAsString());
    }

    static String uid(JsonObject user) {
        // The uid is the id the API paths use; it is separate from the "id" field the screens
        // show.
        return user.get("uid").getAsString();
    }

    /** Logs in through LoginActivity (password 123456) and opens the contacts tab of the MainActivity it starts. */
    static MainActivity contacts(String phone) throws Exception {
        // Logging out first lets the login screen sign in a different account.
        EMChatManager.getInstance().logout();
        MainActivity main = loginThroughScreen(phone, "123456").get();
        // This button switches the main screen to its contacts tab.
        main.findViewById(R.id.btn_address_list).performClick();
        return main;
    }

    /** Waits until an activity of this class is started (passing over other starts) and returns its intent. */
    static Intent nextIntent(final Activity from, final Class<?> expected) throws Exception {
        waitFor(() -> {
            Intent i;
            // Started intents with no component, or for another class, are consumed and dropped
            // until a matching one is on top.
            while ((i = shadowOf(from).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName())))
                shadowOf(from).getNextStartedActivity();
            // The matching intent is only peeked here; it is taken off the queue below.
            return i != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The view of page i of the contacts tab (0 list, 1 requests, 2 add, 3 detail, 4 tags, 5 tag edit). */
    static View page(MainActivity main, int i) {
        // Pending fragment transactions and posts are run first, so the page's view exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((ContactsFragment) main.getCurrentFragment()).getFragment(i).getView();
    }

    /** The first visible text view showing exactly this text, or null. */
    static TextView find(Activity activity, String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The search starts from the window's root view, which includes any tab or page currently
        // shown.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // A hidden view hides its whole subtree, so text on pages not in front is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // The search is depth-first in child order, so the first match in layout order wins; views
        // that are not groups stop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row holding this view. */
    static View row(View v) {
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The walk stops at the direct child of the AdapterView, which is the row
        // getPositionForView accepts; v must sit inside an AdapterView.
        return v;
    }

    /** Taps a view as a finger would: its nearest clickable ancestor, or its list row. */
    static void tap(View v) {
        // The walk goes up from v to the first ancestor with a click listener, or to a list row,
        // whichever comes first; one of them must exist on the way up.
        for (View p = v; ; p = (View) p.getParent()) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                break;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                // List rows rarely have listeners of their own, so the tap goes through the list's
                // item click with the row's position.
                list.performItemClick(p, list.getPositionForView(p), 0);
                break;
            }
        }
        // The click's effects, such as a page switch, are run before the caller looks again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static boolean avatarLoaded(ImageView v) {
        // The 37-pixel width is that of the avatar register uploads, which tells it apart from any
        // default image.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 37;
    }
}
