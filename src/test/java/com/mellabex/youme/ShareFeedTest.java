/*
 * Tests the share feed end to end against the server. Shares are created through publish on the
 * HTTP API, then openFeed brings up MainActivity's function tab and the feed fragment tagged "2".
 * Rows are read through list, row and content, which shift by one because the pull-to-refresh
 * header sits at adapter position 0. drag fakes pull-down and pull-up gestures with four touch
 * events, and isRefreshing tells when a load is done. shares and callAs read the server's side to
 * compare with the screen. Activities started from the feed are built by hand from the recorded
 * intents, and results are fed back with receiveResult.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellabex.pulltorefresh.library.PullToRefreshListView;
import com.mellabex.youme.activity.BaiduMapActivity;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.activity.ShareDetailActivity;
import com.mellabex.youme.activity.SharePicActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.beans.ShareBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Share feed: feed, praise, detail, photos, place. Shares are published over HTTP. */
public class ShareFeedTest extends AppTest {

    @Test
    public void feedRefreshesLoadsMoreAndComments() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        String friend = MoodTest.login("13800000002").getUid();
        // The invite is created, then answered with status 2; the friend's share showing in my
        // feed depends on this.
        String invite = call("PUT", "/api/friends/invite/" + me.getUid() + "/" + friend).get("inviteId").getAsString();
        call("POST", "/api/friends/invite/" + invite, "status", "2");
        publish(friend, "content", "早上好");
        Thread.sleep(1100); // a second later, so that paging by time parts the pages
        // Nine shares of mine, all newer than the friend's one.
        for (int i = 1; i <= 9; i++) publish(me.getUid(), "content", "分享" + i);

        final View feed = feed(openFeed(me));
        final ListView list = list(feed);
        // 12 rows are 10 shares plus the pull header and the footer; an empty feed has 2 rows, as
        // the next test shows.
        waitFor(() -> list.getCount() == 12 && !isRefreshing(feed));
        // Row 0 is the newest share.
        assertEquals("分享9", row(list, 0, R.id.share_content));
        // content reads adapter item 10, the header plus index 9, which is the friend's older
        // share.
        assertEquals("早上好", content(list, 9));

        publish(me.getUid(), "content", "分享10");
        // A drag from y=20 to y=300 pulls down and reloads from the top.
        drag(feed, 20, 300); // pull down
        waitFor(() -> "分享10".equals(row(list, 0, R.id.share_content)) && !isRefreshing(feed));
        // With eleven shares now on the server, the refresh still returns one page of ten, so the
        // friend's share drops out.
        assertEquals(12, list.getCount()); // 10 shares
        // The list is scrolled to its last row, and the main looper runs for 100 ms, so the
        // pull-up that follows is taken at the bottom.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(feed, 300, 20); // pull up: shares older than the last one's time
        // 13 rows: the ten shares, the friend's older one appended by the pull-up, the header and
        // the footer.
        waitFor(() -> list.getCount() == 13 && !isRefreshing(feed));
        assertEquals("早上好", content(list, 10));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the top, child 1 is the first share's row, because child 0 is the
        // header.
        list.getChildAt(1).findViewById(R.id.layout_comments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layout_send).getVisibility());
        feed.findViewById(R.id.btn_share_send).performClick();
        // An empty comment is refused with a toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feed.findViewById(R.id.et_share_send_content)).setText("不错");
        feed.findViewById(R.id.btn_share_send).performClick();
        // The comment count on row 0 becomes 1 once the send succeeds.
        waitFor(() -> "1".equals(row(list, 0, R.id.share_comments_text)) && !isRefreshing(feed));
        assertEquals(View.GONE, feed.findViewById(R.id.layout_send).getVisibility());
        JsonObject c = call("GET", "/api/sns/11/comment/list").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("不错", c.get("content").getAsString());
        assertEquals(me.getUid(), c.get("uid").getAsString());
    }

    @Test
    public void refreshToNoSharesEmptiesTheFeed() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        String friend = MoodTest.login("13800000002").getUid();
        String invite = call("PUT", "/api/friends/invite/" + me.getUid() + "/" + friend).get("inviteId").getAsString();
        call("POST", "/api/friends/invite/" + invite, "status", "2");
        publish(friend, "content", "早上好");
        final View feed = feed(openFeed(me));
        final ListView list = list(feed);
        // The friend's share must show before the friendship is removed, so the later empty list
        // comes from the refresh.
        waitFor(() -> "早上好".equals(row(list, 0, R.id.share_content)));
        call("DELETE", "/api/friends/" + me.getUid() + "/" + friend); // no friend, no shares to see
        drag(feed, 20, 300); // pull down
        waitFor(() -> list.getCount() == 2 && !isRefreshing(feed)); // the pull header and footer only
    }

    @Test
    public void detailOfShareWithoutCreateTime() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        publish(me.getUid(), "content", "没有时间");
        JsonObject share = shares(me).get(0).getAsJsonObject();
        // Removing createTime before building the ShareBean gives the detail screen a share
        // without a time.
        share.remove("createTime");
        final ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class,
                new Intent().putExtra("obj", new Gson().fromJson(share, ShareBean.class))).setup().get();
        waitFor(() -> texts(detail).contains("没有时间"));
        // Without a time, the detail shows the text 刚刚 in place of one.
        assertTrue(texts(detail).contains("刚刚"));
    }

    @Test
    public void praiseAndUnpraise() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        publish(me.getUid(), "content", "赞我");
        final ListView list = list(feed(openFeed(me)));
        waitFor(() -> "赞我".equals(row(list, 0, R.id.share_content)));
        // Child 1 is the share's row; its icon colour is read from the GradientDrawable
        // background.
        assertEquals(UNPRAISED, praiseColor(list.getChildAt(1)));
        list.getChildAt(1).findViewById(R.id.layout_praise).performClick();
        waitFor(() -> "1".equals(row(list, 0, R.id.share_praise_text)));
        assertEquals(PRAISED, praiseColor(list.getChildAt(1)));
        assertEquals(1, shares(me).get(0).getAsJsonObject().get("priaseNum").getAsInt());
        // A second click on the same row takes the praise back, both on screen and on the server.
        list.getChildAt(1).findViewById(R.id.layout_praise).performClick();
        waitFor(() -> "0".equals(row(list, 0, R.id.share_praise_text)));
        assertEquals(UNPRAISED, praiseColor(list.getChildAt(1)));
        assertEquals(0, shares(me).get(0).getAsJsonObject().get("priaseNum").getAsInt());
    }

    @Test
    public void detailCommentsReplyPraiseAndBack() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        String friend = MoodTest.login("13800000002").getUid();
        String id = publish(me.getUid(), "content", "今天天气好");
        // The friend comments on my share through the API, so the feed starts with one comment.
        callAs(friend, "POST", "/api/sns/" + id + "/comment", "criticsId", friend, "snsId", id, "content", "是啊");
        ActivityController<MainActivity> c = openFeed(me);
        final ListView list = list(feed(c));
        waitFor(() -> "1".equals(row(list, 0, R.id.share_comments_text)));
        // The detail is started for a result; the recorded IntentForResult is kept so the result
        // can be fed back later.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowActivity.IntentForResult open = shadowOf(c.get()).getNextStartedActivityForResult();
        final ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, open.intent).setup().get();
        final ListView comments = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> texts(detail).contains("是啊"));

        comments.performItemClick(comments.getChildAt(1), 1, 0); // reply to the friend's comment
        EditText box = (EditText) detail.findViewById(R.id.et_share_send_content);
        // Replying fills the box with a prefix for the friend's name; the reply text is appended
        // after it.
        assertEquals("回复 @ u13800000002：", box.getText().toString());
        box.append("谢谢");
        detail.findViewById(R.id.btn_share_send).performClick();
        waitFor(() -> texts(detail).contains("回复 @ u13800000002：谢谢"));
        detail.findViewById(R.id.layout_praise).performClick();
        // The detail now shows 2 comments and 1 praise.
        waitFor(() -> texts(detail).containsAll(Arrays.asList("2", "1")));
        assertEquals(PRAISED, praiseColor(detail.getWindow().getDecorView()));
        // The newest comment, first in the server's list, is mine with the whole reply text.
        JsonObject mine = callAs(me.getUid(), "GET", "/api/sns/" + id + "/comment/list").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(me.getUid(), mine.get("uid").getAsString());
        assertEquals("回复 @ u13800000002：谢谢", mine.get("content").getAsString());

        detail.findViewById(R.id.back1).performClick(); // the feed takes the updated share
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver the finished activity's result by itself, so its result
        // code and intent are handed to MainActivity through receiveResult.
        shadowOf(c.get()).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Running the looper lets the feed apply the returned share before its counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("2", row(list, 0, R.id.share_comments_text));
        assertEquals("1", row(list, 0, R.id.share_praise_text));
    }

    @Test
    public void photosFromTheServer() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        // Photos are sent as Base64 JPEG strings in repeated photos form fields.
        publish(me.getUid(), "content", "两张照片", "photos", jpeg(Color.RED), "photos", jpeg(Color.BLUE));
        ActivityController<MainActivity> c = openFeed(me);
        final ListView list = list(feed(c));
        waitFor(() -> "2".equals(row(list, 0, R.id.share_icon_text)));
        list.getChildAt(1).findViewById(R.id.layout_icon).performClick();
        ImageLoader.getInstance().pause(); // so that the first page is seen loading
        final SharePicActivity pics = Robolectric.buildActivity(SharePicActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) pics.findViewById(R.id.photos_pager);
        final View page = pager.getChildAt(0);
        // While the loader is paused, the first page shows its progress bar.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pb_load_local).getVisibility());
        ImageLoader.getInstance().resume();
        // After resume, the bar becomes INVISIBLE once the image is set.
        waitFor(() -> page.findViewById(R.id.pb_load_local).getVisibility() == View.INVISIBLE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap();
        int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The centre pixel is compared with ranges, not an exact colour, because JPEG compression
        // shifts colours.
        assertTrue(Color.red(px) > 200 && Color.blue(px) < 60); // the first photo, red
        assertTrue(texts(pics).contains("1/2"));
        // Switching pages without smooth scrolling updates the counter at once.
        pager.setCurrentItem(1, false);
        assertTrue(texts(pics).contains("2/2"));
    }

    @Test
    public void placeOnTheMap() throws Exception {
        LoginBackBean me = MoodTest.login("13800000001");
        publish(me.getUid(), "content", "在这里", "location", "东环广场购物中心", "positionX", "39.9092", "positionY", "116.4612");
        ActivityController<MainActivity> c = openFeed(me);
        final ListView list = list(feed(c));
        waitFor(() -> "东环广场购物中心".equals(row(list, 0, R.id.share_location_text)));
        list.getChildAt(1).findViewById(R.id.layout_location).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        // The intent passes the share's positionX as latitude and positionY as longitude.
        assertEquals(39.9092, open.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.4612, open.getDoubleExtra("longitude", 0), 1e-9);
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, open).setup().get();
        View v = map.findViewById(R.id.bmapView);
        // The map view is drawn by hand into a bitmap of its own size, so its pixels can be read.
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(v.getWidth() / 2, v.getHeight() / 2)); // the marker at the centre
    }

    // ------------------------------------------------------------ helpers

    static final int PRAISED = 0xFFE2453C, UNPRAISED = 0xFFBBBBBB;

    /** The colour of the praise icon in a row or header. */
    static int praiseColor(View row) {
        // getColor gives the background's ColorStateList; its default colour is compared with
        // PRAISED or UNPRAISED.
        return ((GradientDrawable) row.findViewById(R.id.share_praise).getBackground()).getColor().getDefaultColor();
    }

    /** The shares user me sees, newest first (server side). */
    static JsonArray shares(LoginBackBean me) throws Exception {
        // Called as the user, on the user's own list endpoint; the shares are under data.
        return callAs(me.getUid(), "GET", "/api/sns/" + me.getUid() + "/list").getAsJsonArray("data");
    }

    /** A 40x30 JPEG of one colour, Base64-encoded for a form field. */
    static String jpeg(int color) throws Exception {
        // A 40x30 bitmap of one colour is JPEG-compressed at quality 90 and encoded with the
        // standard Base64 alphabet.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static View feed(ActivityController<MainActivity> c) {
        // The feed is the fragment tagged "2"; this returns its current view.
        return c.get().getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    /** Publishes a share (form fields name, value, ...) as user uid through the server's API; returns its id. */
    static String publish(String uid, String... form) throws Exception {
        // The reply's data.id is the new share's id, returned as a string.
        return callAs(uid, "POST", "/api/sns/publish", form).getAsJsonObject("data").get("id").getAsString();
    }

    /** Logs me in on MainActivity and opens the share feed from the function tab. */
    static ActivityController<MainActivity> openFeed(LoginBackBean me) throws Exception {
        // mainOnFunctionTab leaves MainActivity on the function tab, where share_linear opens the
        // feed.
        ActivityController<MainActivity> c = MoodTest.mainOnFunctionTab(me);
        c.get().findViewById(R.id.share_linear).performClick();
        // The fragment is looked up once; the lambda reads its view each time, since the view
        // appears later.
        final Fragment feed = c.get().getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> feed.getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the feed's own refresh starts
        Thread.sleep(300); // both list requests of the feed's start answer
        // Tests then start from a feed whose first load is finished.
        waitFor(() -> !isRefreshing(feed.getView()));
        return c;
    }

    static ListView list(View feed) {
        // getRefreshableView is the inner ListView, whose adapter position 0 is the pull header.
        return ((PullToRefreshListView) feed.findViewById(R.id.list)).getRefreshableView();
    }

    static boolean isRefreshing(View feed) {
        // True while a pull-down or pull-up load is running.
        return ((PullToRefreshListView) feed.findViewById(R.id.list)).isRefreshing();
    }

    /** The text of view id in the feed's row i (adapter position, without the pull header). */
    static String row(ListView list, int i, int id) {
        // Adapter position i+1 skips the header; subtracting the first visible position gives the
        // child index, e.g. i=0 with first visible 0 is child 1.
        int child = i + 1 - list.getFirstVisiblePosition();
        // A row scrolled out of view has no child, so null is returned for it.
        if (child < 0 || child >= list.getChildCount()) return null;
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    static String content(ListView list, int i) {
        // Reads the bean behind the row, which also works for rows off screen; e.g. i=9 reads
        // adapter item 10.
        return ((ShareBean) list.getItemAtPosition(i + 1)).getContent();
    }

    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The y values go to the start, a tenth of the way, the end and the end again for the up
        // event; e.g. 20 to 300 gives 20, 48, 300, 300.
        float[] ys = {from, from + (to - from) / 10, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All four events share one timestamp and x=50, and go to the pull-to-refresh list, not to
        // the fragment's root view.
        for (int i = 0; i < 4; i++) v.findViewById(R.id.list).dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        // Idling lets the list handle the release and start its load.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
