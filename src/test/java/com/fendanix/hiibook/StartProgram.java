/*
 * Starts an API server and a GreenMail SMTP/IMAP server, runs the launcher, then builds each
 * screen the previous one started until one starts nothing. If that last screen is the guide, its
 * last page is clicked. Finished screens are then dropped from the end, leaving the screen now on
 * top. That screen's window is drawn to a PNG, and its class name followed by its visible texts is
 * written beside it.
 */
package com.fendanix.hiibook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendanix.hiibook.activitys.GuideActivty;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

/**
 * The README's start command (`mvn -B test -Dtest=StartProgram`): starts the stand-in servers on
 * 127.0.0.1, runs the launcher, follows it to the screen it lands on and leaves that screen in
 * target/start as screen.png and screen.txt (its visible texts). Not one of the tests: its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer();
        // A hiibook.server property given on the command line fixes the API port. Without it, port
        // 0 lets the system pick a free one. The property is then set to the server's base URL for
        // the rest of the run.
        String server = System.getProperty("hiibook.server");
        api.start(server == null ? 0 : java.net.URI.create(server).getPort());
        System.setProperty("hiibook.server", api.baseUrl());
        // Uses fixed ports 3025 and 3143 on the loopback address.
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        try {
            List<Activity> screens = new ArrayList<Activity>();
            screens.add(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            Intent next = shadowOf(screens.get(0)).getNextStartedActivity();
            // Each pass builds the screen the last one started. getNextStartedActivity consumes
            // the intent, so each intent is followed once.
            while (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(cls, next).setup().get());
                next = shadowOf(screens.get(screens.size() - 1)).getNextStartedActivity();
            }
            Activity screen = screens.get(screens.size() - 1);
            if (screen instanceof GuideActivty) {
                // Page through the first-run guide and tap its last page, as a person would.
                ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                pager.getChildAt(0).performClick();
            }
            // Drops finishing screens from the end: for launcher, types and guide with the guide
            // finishing, types is the one drawn. The size check keeps at least one screen.
            while (screen.isFinishing() && screens.size() > 1) {
                screens.remove(screens.size() - 1);
                screen = screens.get(screens.size() - 1);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            View root = screen.getWindow().getDecorView();
            // Math.max with 1 keeps createBitmap from throwing when the root was never laid out
            // and its size is 0.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                    Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            PrintWriter texts = new PrintWriter(new File(dir, "screen.txt"), "UTF-8");
            texts.println(screen.getClass().getName());
            writeTexts(root, texts);
            texts.close();
        } finally {
            // The servers are stopped in finally, even if building a screen threw.
            mail.stop();
            api.stop();
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        // Hidden subtrees are skipped; texts come out depth-first in tree order, and empty ones
        // are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
