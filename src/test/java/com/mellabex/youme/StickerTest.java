/*
 * Robolectric tests of the sticker store, run against the StubServer that the test keeps in its
 * server field. openStore builds ExpressionActivity and waits for four list children: the banner
 * pager at child 0 and the cat, bear and rabbit packs at children 1 to 3. For that reason bar,
 * openDetail and saved all take a pack row and add one to reach its view. A download counts as
 * saved when ExpressionPreferencesUtils reports its zip URL. Detail screens are built by hand from
 * the intent the store started, and their results are handed back with receiveResult. The GIF and
 * image tests build their own input bytes and files, so they do not depend on the store's data.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.youme.activity.ExpressionActivity;
import com.google.gson.Gson;
import com.mellabex.youme.activity.ExpressionDetail;
import com.mellabex.youme.adapter.ExpressionAdapter;
import com.mellabex.youme.beans.ExpressionBean;
import com.mellabex.youme.config.PJ_StaticConfig;
import com.mellabex.youme.config.PJ_StaticMethod;
import com.mellabex.youme.service.DownloadService;
import com.mellabex.youme.utils.AsyncImageLoader;
import com.mellabex.youme.utils.AsyncImageLoaderByPath;
import com.mellabex.youme.utils.ExpressionPreferencesUtils;
import com.mellabex.youme.view.GIFViews;
import com.mellabex.youme.widget.DownloadProgressView;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Sticker store: list and banner, download (kept after a restart), detail sharing progress, a failed download, GIFs. */
public class StickerTest extends AppTest {
    /**
     * Controller of the store opened last; openStore replaces it, and destroying through it is how
     * a restart is simulated before openStore runs again.
     */
    private ActivityController<ExpressionActivity> ctl;
    /**
     * Expression list of the current store; child 0 is the banner pager and child row+1 is pack
     * row, which is why the helpers offset by one.
     */
    private ListView list;

    @Before
    public void bindDownloadService() {
        // Registers the binder of a set-up DownloadService, so that bindService calls for that
        // component from the activities under test connect to this one service instance.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    @Test
    public void downloadFromStoreKeptAfterRestart() throws Exception {
        // The expected texts are pack names and labels from the server's list, so this also checks
        // that the list was filled from the reply.
        ExpressionActivity store = openStore();
        assertTrue(texts(store).containsAll(Arrays.asList("萌萌猫", "免费", "动态", "熊熊日常", "兔子心情")));
        // The banner is the first page inside the ViewPager at list child 0; waiting for its
        // drawable shows the banner image was fetched.
        ImageView banner = (ImageView) ((ViewPager) list.getChildAt(0)).getChildAt(0);
        waitFor(() -> banner.getDrawable() != null);
        DownloadProgressView cat = bar(0);
        cat.performClick();
        // Requiring a value strictly between 0 and 100 shows that progress is reported during the
        // download, not only when it ends.
        waitFor(() -> cat.getProgress() > 0 && cat.getProgress() < 100);
        // Completion is judged two ways, the saved flag in preferences and the row's button
        // turning disabled, and both must happen.
        waitFor(() -> saved(0) && !cat.isEnabled());
        // The cat zip is unpacked into the app-private directory "pjkj" under unzip/cat and must
        // yield exactly four entries.
        assertEquals(4, new File(store.getDir("pjkj", 0), "unzip/cat").list().length);

        // After destroy, openStore builds a fresh activity, so the state checked next can only
        // come from what was persisted, not from the old views.
        ctl.pause().stop().destroy();
        openStore();
        assertFalse(bar(0).isEnabled());
        // The finished cat pack must come back disabled and shown at 100, while the untouched bear
        // pack stays enabled.
        assertEquals(100, bar(0).getProgress());
        assertTrue(bar(1).isEnabled());
    }

    @Test
    public void detailAndListShowOneDownload() throws Exception {
        ExpressionActivity store = openStore();
        // This click starts the bear download from the list row before any detail screen exists.
        bar(1).performClick();  // 熊熊日常, started in the list
        ExpressionDetail detail = openDetail(store, 1);
        assertTrue(texts(detail).containsAll(Arrays.asList("熊熊日常", "憨厚的小熊陪你聊天，开心难过都有它。")));
        // The detail grid shows the bear pack's three stickers.
        assertEquals(3, ((GridView) detail.findViewById(R.id.expression_grid_view)).getChildCount());
        DownloadProgressView seen = (DownloadProgressView) detail.findViewById(R.id.download_progress);
        waitFor(() -> seen.getProgress() > 0 && seen.getProgress() < 100);
        // Reading both bars at the same moment checks that the list row and the detail follow one
        // shared download, not two separate ones.
        assertEquals(bar(1).getProgress(), seen.getProgress());
        waitFor(() -> seen.getProgress() == 100 && bar(1).getProgress() == 100 && saved(1));

        // 兔子心情, started in the detail: back in the list the row follows it.
        ExpressionDetail other = openDetail(store, 2);
        // The rabbit download starts from the detail screen, which is then finished without the
        // list ever being touched.
        other.findViewById(R.id.download_progress).performClick();
        other.finish();
        // Robolectric does not return a finished activity's result on its own, so the detail's
        // result code and intent are delivered to the store here, as going back would do.
        shadowOf(store).receiveResult(new Intent(store, ExpressionDetail.class),
                shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        waitFor(() -> bar(2).getProgress() > 0 && bar(2).getProgress() < 100);
        waitFor(() -> bar(2).getProgress() == 100 && saved(2));
    }

    @Test
    public void downloadCutOffLeavesPackNotDownloaded() throws Exception {
        // The port is kept so that the server can be restarted at the same address, which the
        // app's fixed base URL and later tests still use.
        int port = server.getPort();
        ExpressionActivity store = openStore();
        bar(0).performClick();
        waitFor(() -> bar(0).getProgress() > 0);
        // Stopping the server while the cat download is under way cuts the transfer off part way.
        server.stop();
        try {
            // The wait ends once DownloadService has logged something containing "error". The
            // finally block restarts the server even if that wait times out.
            waitFor(() -> ShadowLog.getLogsForTag("DownloadService").toString().contains("error"));
        } finally {
            server = StubServer.start(port);
        }
        assertFalse(saved(0));
        // A cut-off download must leave neither the saved flag nor a partial zip at
        // zip/cat/cat.zip behind.
        assertFalse(new File(store.getDir("pjkj", 0), "zip/cat/cat.zip").exists());
        ctl.pause().stop().destroy();
        openStore();
        // After a restart the cat row is enabled again at 0, so the pack can be downloaded once
        // more.
        assertTrue(bar(0).isEnabled());
        assertEquals(0, bar(0).getProgress());
    }

    @Test
    public void gifViewShowsEachFrame() throws Exception {
        // Two 64x64 frames of random pixels over a 256-colour palette, so codes reach 12 bits.
        byte[] rgb = new byte[256];
        // A fixed seed keeps the palette the same on every run.
        new Random(1).nextBytes(rgb);
        // Red is rgb, green is a copy of it and blue is all zero, and there is no alpha, so every
        // entry is opaque. For example, an entry with red 0x3A reads back as 0xFF3A3A00, which
        // matches an ARGB_8888 pixel.
        IndexColorModel palette = new IndexColorModel(8, 256, rgb, Arrays.copyOf(rgb, 256), new byte[256]);
        BufferedImage[] frames = new BufferedImage[2];
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            // A sequence must be prepared before writeToSequence, and endWriteSequence writes the
            // GIF trailer; both have to happen before the stream is closed.
            writer.prepareWriteSequence(null);
            Random random = new Random(2);
            for (int f = 0; f < 2; f++) {
                frames[f] = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_INDEXED, palette);
                // Index i runs in row order over the 64x64 frame; for example, i = 130 sets column
                // 2 of row 2 to a random palette index.
                for (int i = 0; i < 64 * 64; i++) frames[f].getRaster().setSample(i % 64, i / 64, 0, random.nextInt(256));
                writer.writeToSequence(new IIOImage(frames[f], null, null), null);
            }
            writer.endWriteSequence();
        }

        GIFViews view = new GIFViews(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(gif.toByteArray()));
        // f % 2 maps the three draws to frames 0, 1 and 0, so the third draw checks that playback
        // wraps back to the first frame.
        for (int f = 0; f < 3; f++) {  // each draw shows the next frame, then the first again
            Bitmap shown = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            for (int i = 0; i < 64 * 64; i++)
                assertEquals(frames[f % 2].getRGB(i % 64, i / 64), shown.getPixel(i % 64, i / 64));
        }
    }

    @Test
    public void reusedRowShowsItsOwnPriceAndProgress() throws Exception {
        ExpressionActivity store = openStore();
        // Rows are captured while each still shows its own pack: child 1 shows the cat and child 3
        // shows the rabbit.
        View catRow = list.getChildAt(1), rabbitRow = list.getChildAt(3);
        // Opening the cat detail from catRow first means that, if a download were tied to the view
        // that was clicked, the later cat progress would land on catRow.
        openDetail(store, catRow, 0);
        // Scrolled: the cat's row now shows the paid rabbit pack, the rabbit's row the cat pack.
        list.getAdapter().getView(3, catRow, list);
        list.getAdapter().getView(1, rabbitRow, list);
        // The recycled row must show the rabbit's paid price, not the cat's free label from its
        // earlier binding.
        assertEquals("¥1.99", ((TextView) catRow.findViewById(R.id.price)).getText().toString());

        // Position 1 (row 0) is clicked through rabbitRow, which now shows the cat pack, so this
        // opens the cat detail.
        ExpressionDetail detail = openDetail(store, rabbitRow, 0);
        detail.findViewById(R.id.download_progress).performClick();
        detail.finish();
        shadowOf(store).receiveResult(new Intent(store, ExpressionDetail.class),
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        DownloadProgressView shown = (DownloadProgressView) rabbitRow.findViewById(R.id.download_progress);
        waitFor(() -> shown.getProgress() == 100 && saved(0));
        // Progress must reach only the row that now shows the cat; catRow, which now shows the
        // rabbit, stays at 0.
        assertEquals(0, ((DownloadProgressView) catRow.findViewById(R.id.download_progress)).getProgress());
    }

    @Test
    public void viewsLeavingTheWindowLetGo() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
        // Threads that were already running GIFViews.run before this test, for example from
        // another test's view, are left out by removing the before snapshot.
        Set<Thread> before = gifThreads(), started = new HashSet<>();
        // Even an empty stream starts a GIFViews thread, which is the thread this test expects to
        // end.
        GIFViews gif = new GIFViews(screen, new ByteArrayInputStream(new byte[0]));
        // The thread may start after the constructor returns, so new GIFViews threads are gathered
        // until at least one appears.
        waitFor(() -> {
            started.addAll(gifThreads());
            started.removeAll(before);
            return !started.isEmpty();
        });
        DownloadProgressView bar = new DownloadProgressView(screen);
        root.addView(gif);
        root.addView(bar);
        root.removeView(gif);
        root.removeView(bar);
        // Re-adding a detached DownloadProgressView, then setting and drawing it, checks that it
        // still works after detaching.
        root.addView(bar);  // reused
        bar.setProgress(100);
        bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The test passes only when every GIFViews thread started here has ended, that is, once
        // removing the view from the window stopped it.
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void imagesLoadedFromNetAndFilesAreEachTheirOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both files sit under the SD path's pjkj folder: a three-byte text file and an 8x8 PNG.
        File dir = new File(PJ_StaticMethod.getSDPath(), "pjkj"), text = new File(dir, "a.txt"), png = new File(dir, "smile.png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("abc".getBytes());
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two downloads at once, and one that cannot connect.
        AsyncImageLoader loader = new AsyncImageLoader(app);
        Map<String, byte[]> got = new HashMap<>();
        // The bear URL swaps "cat" for "bear" in the cat URL, giving …/files/emoji/bear.zip. The
        // third URL points at port 1 on localhost, where the connection cannot be made.
        String cat = PJ_StaticConfig.getBDNetUrl() + "/files/emoji/cat.zip", bear = cat.replace("cat", "bear"), none = "http://127.0.0.1:1/a.png";
        for (String url : new String[] {cat, bear, none})
            loader.loadDrawable(app, url, null, null, (c, in, lv, u) -> got.put(u, in == null ? null : bytes(in)));
        waitFor(() -> got.size() == 3);
        // The loaded bytes are compared with a fresh fetch of each URL, so two downloads running
        // at once must not mix or swap their data.
        assertArrayEquals(new URL(cat).openStream().readAllBytes(), got.get(cat));
        assertArrayEquals(new URL(bear).openStream().readAllBytes(), got.get(bear));
        assertNull(got.get(none));
        // The same file twice, after the first stream was read.
        for (int i = 0; i < 2; i++)
            assertEquals("abc", new String(bytes(loader.loadappInputStream(app, text.getPath(), null, true, null))));

        // A file that is no image, and a missing GIF.
        AsyncImageLoaderByPath byPath = new AsyncImageLoaderByPath(app);
        List<Object> shown = new ArrayList<>();
        // A text file decodes to no bitmap; String.valueOf then gives the string "null".
        byPath.loadBitmapByPath(text.getPath(), null, (bm, v, u) -> shown.add(String.valueOf(bm)));
        byPath.loadBitmapByPathGif(false, app, new File(dir, "none.gif").getPath(), null, (in, ly, u) -> shown.add(in));
        // Exactly one callback is awaited, and it must be the bitmap one: a missing GIF reporting
        // a null stream would store null, not the string "null".
        waitFor(() -> shown.size() == 1);
        assertEquals("null", shown.get(0));

        // A grid row with no image of its own after one whose image is a file.
        ExpressionAdapter grid = new ExpressionAdapter(app, 0, new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{titleName: 'smile'}, {titleName: 'nosuch'}]", ExpressionBean[].class))), Arrays.asList(png.getPath()));
        assertNotNull(image(grid.getView(0, null, null)));
        // The row without a file must not keep the bitmap of the row before it; its drawable has
        // to be a BitmapDrawable holding no bitmap.
        assertNull(image(grid.getView(1, null, null)));
    }

    /**
     * The cast expects a BitmapDrawable; a row with no drawable at all throws here instead of
     * returning null.
     */
    private static Bitmap image(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_expression)).getDrawable()).getBitmap();
    }

    /**
     * Reads the whole stream and always closes it; an IOException is rethrown unchecked so the
     * helper can be used inside lambdas.
     */
    private static byte[] bytes(InputStream in) {
        try (InputStream i = in) {
            return i.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Threads are found by a stack that contains GIFViews.run, so a thread counts only while it is
     * inside that method.
     */
    private static Set<Thread> gifThreads() {
        Set<Thread> out = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            if (Arrays.toString(stack).contains("GIFViews.run")) out.add(t);
        });
        return out;
    }

    private ExpressionActivity openStore() throws Exception {
        ctl = Robolectric.buildActivity(ExpressionActivity.class).setup();
        list = (ListView) ctl.get().findViewById(R.id.expression_list);
        // Four children means the banner plus three pack rows; the wait is needed because the rows
        // appear only after the list reply arrives.
        waitFor(() -> list.getChildCount() == 4);
        return ctl.get();
    }

    private ExpressionDetail openDetail(Activity store, int row) {
        // Position row + 1 skips the banner, while the id passed is the pack row itself.
        return openDetail(store, list.getChildAt(row + 1), row);
    }

    private ExpressionDetail openDetail(Activity store, View view, int row) {
        list.performItemClick(view, row + 1, row);
        // The store starts the detail for a result but Robolectric does not launch it, so the
        // detail is built here from that same intent.
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ExpressionDetail.class, intent).setup().get();
    }

    private DownloadProgressView bar(int row) {
        return (DownloadProgressView) list.getChildAt(row + 1).findViewById(R.id.download_progress);
    }

    private boolean saved(int row) {
        // Pack rows 0, 1 and 2 map to the cat, bear and rabbit zips; a download is saved when
        // preferences know its full URL.
        String[] packs = {"cat", "bear", "rabbit"};
        return new ExpressionPreferencesUtils(RuntimeEnvironment.getApplication())
                .isSave(PJ_StaticConfig.getBDNetUrl() + "/files/emoji/" + packs[row] + ".zip");
    }
}
