/*
 * Robolectric tests of friend tags in MainActivity, checked against the server's own state.
 * ContactsTest helpers register users, make friends and open the contacts tab, while tag writes
 * tags straight to the server and groups and members read them back. Tag rows show as the name,
 * two spaces, then the member count in brackets. To test overlapping requests, settle waits on the
 * server without running the main looper, so a second action is made while the app's reply to the
 * first is still queued. The picker and bottom-sheet activities are built by hand from parcelled
 * intents, and their results are handed back to MainActivity.
 */
package com.mellabex.youme;

import static com.mellabex.youme.ContactsTest.befriend;
import static com.mellabex.youme.ContactsTest.contacts;
import static com.mellabex.youme.ContactsTest.find;
import static com.mellabex.youme.ContactsTest.page;
import static com.mellabex.youme.ContactsTest.register;
import static com.mellabex.youme.ContactsTest.row;
import static com.mellabex.youme.ContactsTest.tap;
import static com.mellabex.youme.ContactsTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellabex.youme.activity.ButtomTagActivity;
import com.mellabex.youme.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Friend tags: list, create, edit, tag a friend from the detail, the empty-name toast. */
public class TagsTest extends AppTest {

    @Test
    public void tagListCountsMembersAndOnlyOwnTagsSwipeToDelete() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红"), c = register("13800000003", "小刚");
        befriend(b, a);
        befriend(c, a);
        // The owner's default tag lists both friends, (2), while 家人 and 同学 each hold one member.
        tag(a, "家人", b);
        tag(a, "同学", c);
        final MainActivity main = tags("13800000001");
        waitFor(() -> find(main, "同学  (1)") != null);
        View defaultRow = row(find(main, "我的好友  (2)")), ownRow = row(find(main, "家人  (1)")),
                otherRow = row(find(main, "同学  (1)"));
        swipe(defaultRow);
        // A scrollX of 0 means the default tag's row did not slide open.
        assertEquals(0, defaultRow.getScrollX());
        swipe(ownRow);
        // The row slides left to reveal item_right, which is the delete control.
        assertTrue(ownRow.getScrollX() > 0);
        // a second tag is deleted before the first reply is shown
        ownRow.findViewById(R.id.item_right).performClick();
        // The server drops from three tags to two, but the app has not shown that reply yet, so
        // the next delete is made while it is still pending.
        settle(() -> groups(a).size() == 2);
        otherRow.findViewById(R.id.item_right).performClick();
        settle(() -> groups(a).size() == 1);
        // Once the queued replies run, both deleted rows are gone and the default tag remains.
        waitFor(() -> find(main, "家人  (1)") == null && find(main, "同学  (1)") == null);
        assertTrue(find(main, "我的好友  (2)") != null);
    }

    @Test
    public void createTagWithPickedMembers() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红");
        befriend(b, a);
        final MainActivity main = tags("13800000001");
        // The button on page 4 opens page 5, the new-tag page.
        page(main, 4).findViewById(R.id.inviteFriendB).performClick();
        final View page = page(main, 5);
        assertTrue(texts(main).contains("新建标签"));
        page.findViewById(R.id.save_new_tab).performClick();
        // Saving with an empty name must only show this toast and create nothing.
        assertEquals("标签名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.ed_new_tab_name)).setText("同学");
        pick(main, page, 0, "小红");
        // Two cells: the picked friend and, after it, the "+" cell.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.gv_new_update_touxiang)).getChildCount());
        page.findViewById(R.id.save_new_tab).performClick();
        waitFor(() -> find(main, "同学  (1)") != null);
        // Index 1 is the new tag, because index 0 is always the default one.
        JsonObject tag = groups(a).get(1).getAsJsonObject();
        assertEquals("同学", tag.get("groupName").getAsString());
        assertEquals(uid(b), tag.getAsJsonArray("users").get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void editTagRenamesAddsRemovesAndSavesUnchanged() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红"), c = register("13800000003", "小刚");
        befriend(b, a);
        befriend(c, a);
        tag(a, "家人", b);
        final MainActivity main = tags("13800000001");
        waitFor(() -> find(main, "家人  (1)") != null);
        tap(find(main, "家人  (1)"));
        final View page = page(main, 5);
        // With one member, the "+" cell sits at index 1.
        pick(main, page, 1, "小刚");
        waitFor(() -> members(a) == 2);
        // both removed, the second before the first reply is shown
        final ViewGroup grid = (ViewGroup) page.findViewById(R.id.gv_new_update_touxiang);
        grid.getChildAt(0).findViewById(R.id.iv_new_update_tab_friend_delete).performClick();
        settle(() -> members(a) == 1);
        // Child 1 is still 小刚, because the grid is not rebuilt until the first delete's reply
        // runs.
        grid.getChildAt(1).findViewById(R.id.iv_new_update_tab_friend_delete).performClick();
        settle(() -> members(a) == 0);
        // Only the "+" cell is left once both replies have been shown.
        waitFor(() -> grid.getChildCount() == 1);
        ((EditText) page.findViewById(R.id.ed_new_tab_name)).setText("亲人");
        page.findViewById(R.id.save_new_tab).performClick();
        waitFor(() -> find(main, "亲人  (0)") != null);

        tap(find(main, "亲人  (0)"));
        // The page view is reused when the tag is opened again. Saving it unchanged must keep the
        // tag and its name.
        page.findViewById(R.id.save_new_tab).performClick();
        waitFor(() -> find(main, "亲人  (0)") != null);
        assertEquals("亲人", groups(a).get(1).getAsJsonObject().get("groupName").getAsString());
    }

    @Test
    public void tagFriendFromDetailSheet() throws Exception {
        JsonObject a = register("13800000001", "小明"), b = register("13800000002", "小红");
        befriend(b, a);
        // The tag is made with no members, so only the sheet flow can add the friend.
        tag(a, "家人");
        final MainActivity main = contacts("13800000001");
        waitFor(() -> find(main, "小红") != null);
        tap(find(main, "小红"));
        page(main, 3).findViewById(R.id.container_alertTag).performClick();
        ShadowActivity.IntentForResult sheetIntent = shadowOf(main).getNextStartedActivityForResult();
        // The intent goes through a Parcel so the sheet gets copied extras, as it would when
        // started for real.
        ButtomTagActivity sheet = Robolectric.buildActivity(ButtomTagActivity.class, parcel(sheetIntent.intent)).setup().get();
        sheet.findViewById(R.id.tv_setting_tag).performClick();
        // The sheet's result is parcelled too before MainActivity receives it; this should switch
        // MainActivity to the tag list titled 设置标签.
        shadowOf(main).receiveResult(sheetIntent.intent, shadowOf(sheet).getResultCode(), parcel(shadowOf(sheet).getResultIntent()));
        waitFor(() -> find(main, "家人  (0)") != null);
        assertTrue(texts(main).contains("设置标签"));
        tap(find(main, "家人  (0)"));
        waitFor(() -> "添加标签成功".equals(ShadowToast.getTextOfLatestToast()));
        // After tagging, the app returns to the friend's detail page, page 3.
        assertTrue(page(main, 3).isShown());
        assertEquals(1, members(a));
    }

    // ------------------------------------------------------------ helpers

    /** Logs in and opens the contacts tab's friend tags. */
    static MainActivity tags(String phone) throws Exception {
        MainActivity main = contacts(phone);
        tap(find(main, "好友标签"));
        // The page loads its tags when made and again when shown: let the second reply land too.
        Thread.sleep(500);
        waitFor(() -> true);
        return main;
    }

    /** Waits, without running the main looper, until the server shows the condition; its reply is then queued unshown. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and gives up with an AssertionError after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
        // The extra 300 ms lets the app's reply arrive and be queued before the caller acts again.
        Thread.sleep(300);
    }

    /** Makes a tag of owner's on the server. */
    static void tag(JsonObject owner, String name, JsonObject... members) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("groupName", name);
        JsonArray ids = new JsonArray();
        for (JsonObject m : members) ids.add(uid(m));
        body.add("friendAccountId", ids);
        json(request("POST", "/api/friends/group", uid(owner), "application/json", body.toString().getBytes("UTF-8")));
    }

    static JsonArray groups(JsonObject owner) throws Exception {
        // Returns the owner's tags from the reply's data array, with the default tag at index 0.
        return call("GET", "/api/friends/" + uid(owner) + "/groups").getAsJsonArray("data");
    }

    /** Members of owner's second tag (the first is the default one). */
    static int members(JsonObject owner) throws Exception {
        // This throws if the owner has only the default tag.
        return groups(owner).get(1).getAsJsonObject().getAsJsonArray("users").size();
    }

    /** Taps the grid's "+" cell (at cell), picks the friend in the picker and hands its result back to MainActivity. */
    static void pick(MainActivity main, View page, int cell, String friend) throws Exception {
        // Runs pending UI work first so the grid shows its current cells before one is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ViewGroup) page.findViewById(R.id.gv_new_update_touxiang)).getChildAt(cell)
                .findViewById(R.id.iv_new_update_tab_friend_add).performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity must use request code 1992, because that code is what routes the picker's
        // result back to this page.
        assertEquals(1992, start.requestCode);
        Activity picker = Robolectric.buildActivity(NewAndUpdateTabFriend.class, parcel(start.intent)).setup().get();
        tap(find(picker, friend));
        // The chosen friend is returned only after the picker's OK button is pressed.
        picker.findViewById(R.id.bt_ok_select_contact).performClick();
        shadowOf(main).receiveResult(start.intent, shadowOf(picker).getResultCode(), parcel(shadowOf(picker).getResultIntent()));
        // Lets MainActivity apply the result to the grid before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A copy of the intent as another activity gets it: through a Parcel. */
    static Intent parcel(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start so the copy reads what was just written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Slides a list row from right to left with a finger. */
    static void swipe(View row) {
        View list = (View) row.getParent();
        // y is the row's vertical centre in the list's coordinates, since the events go to the
        // list.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger moves from x 300 to 20, that is, 280 px leftward, in steps of 40 and 240, and
        // lifts at 20.
        float[] xs = {300, 260, 20, 20};
        // Events are 20 ms apart and share the down time t. They are sent to the parent list,
        // which then routes them as a real touch would.
        for (int i = 0; i < actions.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
