/*
 * Walks the app's first and later starts. SplashActivity leads, on a first run, to
 * WelcomeActivity, whose skip button opens MemberActivity with its login and register buttons; a
 * second splash goes straight to MemberActivity. Each activity is built by hand from the intent
 * the previous one recorded. show draws each screen as a PNG under target/start/ and prints its
 * texts. A second test checks that StartIntentUtil puts the bundle's extras on the intent it
 * starts.
 */
package com.mellabex.youme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.mellabex.youme.activity.LoginActivity;
import com.mellabex.youme.activity.MemberActivity;
import com.mellabex.youme.activity.RegisterActivity;
import com.mellabex.youme.activity.SplashActivity;
import com.mellabex.youme.activity.WelcomeActivity;
import com.mellabex.youme.utils.StartIntentUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (README): splash, the intro on a first run, then the signed-out landing; later starts skip the intro. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsIntroThenLanding() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        // Robolectric still runs onStart after the finish() in onCreate, whose timer opens the landing after 2 s
        // (on a slow machine before this line); the intro must be the first screen opened.
        Intent next = null;
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) next = i;
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        show(welcome, "2-intro");
        welcome.findViewById(R.id.skip).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());

        final Activity member = Robolectric.buildActivity(MemberActivity.class, next).setup().get();
        show(member, "3-member");
        // Each button only records a start; each start is taken off the queue, so the next check
        // sees only its own.
        member.findViewById(R.id.member_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        member.findViewById(R.id.member_register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(member).getNextStartedActivity().getComponent().getClassName());

        // A second start goes from the splash to the landing, without the intro.
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The landing opens only after the splash's delay, so the test waits for the start to be
        // recorded.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MemberActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startHelperPassesExtras() throws Exception {
        Activity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("phonenumber", "13700137000");
        // IntentStart starts LoginActivity from member with the bundle as its extras.
        StartIntentUtil.IntentStart(member, LoginActivity.class, extras);
        assertEquals("13700137000", shadowOf(member).getNextStartedActivity().getStringExtra("phonenumber"));
    }

    /** Prints the texts of a screen and writes a PNG of it under target/start/. */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap throws on a zero size when
        // the view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality value of 100 has no effect on the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Prints the activity's class name and the texts found on its screen, to read next to the
        // images.
        System.out.println("== " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
