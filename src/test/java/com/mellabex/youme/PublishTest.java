/*
 * Drives the whole publish flow on a Robolectric device. fix and photo first seed the shadow
 * LocationManager and MediaStore, then the feed's send button opens the release page, and its
 * add-photo and position buttons lead through the album list, the photo grid and the place list
 * before send posts the share. Fragments are looked up by tag ("2" feed, "3" release page, "4"
 * place list). Their views and list rows can appear some time after a click, so each step waits
 * for them first. The result is checked twice: in the feed's first row and in the share JSON the
 * server returns for the user.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.beans.LoginBackBean;
import com.mellabex.youme.share.ShareImageGridActivity;
import com.mellabex.youme.share.ShareImageListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Publish a share with photos and a place, from the feed's send button. */
public class PublishTest extends AppTest {

    @Test
    public void publishWithPhotosAndPlace() throws Exception {
        fix(39.9092, 116.4612); // beside 东环广场购物中心; places of each type are listed, restaurants first
        photo("a.jpg", Color.RED); // the device's album DCIM holds two photos
        photo("b.jpg", Color.BLUE);
        // The returned bean supplies the uid used at the end to read the share back from the
        // server.
        LoginBackBean me = MoodTest.login("13800000001");
        ActivityController<MainActivity> c = ShareFeedTest.openFeed(me);
        ShareFeedTest.feed(c).findViewById(R.id.send_share_act).performClick();
        // release waits until fragment "3" has a view, so the page is only read once it is shown.
        View page = release(c);
        ((EditText) page.findViewById(R.id.share_release_content)).setText("周末去逛街");

        page.findViewById(R.id.share_release_add_photo).performClick();
        // Robolectric only records the start the click asked for; the test builds
        // ShareImageListActivity by hand from that recorded intent.
        Activity albums = Robolectric.buildActivity(ShareImageListActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // The album row shows its folder name and photo count, here the two photos added by
        // photo().
        assertTrue(texts(albums).containsAll(Arrays.asList("DCIM", "2")));
        GridView grid = (GridView) albums.findViewById(R.id.gridview);
        // Position 0 is the only album, DCIM; clicking it records the start of the photo grid for
        // that album.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity pick = Robolectric.buildActivity(ShareImageGridActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        grid = (GridView) pick.findViewById(R.id.gridview);
        // Both photos are picked; each click passes the same index as position and id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Finishing the pick hands the selection back, and pausing and resuming the main activity
        // brings the release page back into view.
        pick.findViewById(R.id.shareFinishB).performClick();
        c.pause().resume(); // back on the release page
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.share_release_photos)).getChildCount()); // 2 + add

        page.findViewById(R.id.share_release_position).performClick();
        // The place list is fragment "4"; the list is final so the lambda below can read it.
        final View places = c.get().getSupportFragmentManager().findFragmentByTag("4").getView();
        final ListView list = (ListView) places.findViewById(R.id.listView1);
        // More than two rows means nearby places have arrived after the two fixed rows for no
        // position and the current position.
        waitFor(() -> list.getCount() > 2);
        assertTrue(texts(c.get()).containsAll(Arrays.asList("不显示位置", "当前位置", "老北京家常饭店")));
        // Row 2 is the first place after the two fixed rows; since restaurants are listed first,
        // it is the restaurant checked below.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The page is read again after the place list, so the position text comes from the view
        // that is shown now.
        page = release(c);
        assertEquals("老北京家常饭店", ((TextView) page.findViewById(R.id.share_release_position_text)).getText().toString());

        page.findViewById(R.id.share_release_send).performClick();
        // The condition checks that the feed fragment is back before it reads the first row's
        // content.
        waitFor(() -> ShareFeedTest.feed(c) != null
                && "周末去逛街".equals(ShareFeedTest.row(ShareFeedTest.list(ShareFeedTest.feed(c)), 0, R.id.share_content)));
        ListView feed = ShareFeedTest.list(ShareFeedTest.feed(c));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老北京家常饭店", ShareFeedTest.row(feed, 0, R.id.share_location_text));
        // share_icon_text shows the number of photos on the share.
        assertEquals("2", ShareFeedTest.row(feed, 0, R.id.share_icon_text));
        JsonObject s = ShareFeedTest.shares(me).get(0).getAsJsonObject();
        assertEquals("周末去逛街", s.get("content").getAsString());
        assertEquals("老北京家常饭店", s.get("location").getAsString());
        // positionX carries the latitude and positionY the longitude given to fix, compared with a
        // 1e-9 tolerance.
        assertEquals(39.9092, s.get("positionX").getAsDouble(), 1e-9);
        assertEquals(116.4612, s.get("positionY").getAsDouble(), 1e-9);
        assertEquals(2, s.get("photosCnt").getAsInt());
    }

    @Test
    public void noPlaceNearbyStillOffersTheTwoRows() throws Exception {
        fix(31.2304, 121.4737); // no place of the data file within 2 km
        ActivityController<MainActivity> c = ShareFeedTest.openFeed(MoodTest.login("13800000001"));
        ShareFeedTest.feed(c).findViewById(R.id.send_share_act).performClick();
        release(c).findViewById(R.id.share_release_position).performClick();
        final ListView list = (ListView) c.get().getSupportFragmentManager().findFragmentByTag("4").getView()
                .findViewById(R.id.listView1);
        // Exactly two rows: only the fixed rows for no position and the current position, with no
        // places after them.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0); // "no position"
        // Choosing no position leaves the place text empty.
        assertEquals("", ((TextView) release(c).findViewById(R.id.share_release_position_text)).getText().toString());
    }

    /** The release page (page 2 of the function tab), once shown. */
    static View release(ActivityController<MainActivity> c) throws Exception {
        // The second lookup then returns the view as it is now, not a reference taken before it
        // existed.
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("3").getView() != null);
        return c.get().getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** The GPS fix that Android's LocationManager holds. */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix gets the current clock as its timestamp, so it carries the time at which the
        // test set it.
        l.setTime(System.currentTimeMillis());
        // Sets the last known GPS location on the shadow LocationManager; the app's later GPS
        // reads get this fix.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Adds a photo of one colour to the device's MediaStore (album DCIM). */
    static void photo(String name, int color) throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
        // Inserting the row returns a content Uri; querying its _data column gives the file path
        // the MediaStore assigned, where the image bytes must then be written.
        Cursor cur = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[] {"_data"}, null, null, null);
        cur.moveToFirst();
        File f = new File(cur.getString(0));
        cur.close();
        // The DCIM folder may not exist yet in the test file system, so its directories are made
        // before writing.
        f.getParentFile().mkdirs();
        // A 120x90 bitmap of one colour, compressed as JPEG at quality 90, gives the album a real
        // image to decode.
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
