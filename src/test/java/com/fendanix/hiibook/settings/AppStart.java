/*
 * Shared helpers for the settings tests. They start the API server on the configured port and
 * bring the app to its main screen with a saved, logged-in user. Movement between screens works
 * under Robolectric by taking the next started intent of the wanted class and building that
 * activity. The helpers also tap list rows by their visible text, draw lock patterns with
 * synthetic touch events, and poll a condition while idling the main looper, so that answers from
 * background threads can take effect.
 */
package com.fendanix.hiibook.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.views.lockpattern.LockPatternView;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

import standin.server.ApiServer;

/** The program's start with a saved user, and the taps the settings tests make on its screens. */
final class AppStart {

    /**
     * mainScreen writes this email to both the mail account and the local user row;
     * GestureLockTest checks that the password screen shows it.
     */
    static final String EMAIL = "reader@hiibook.test";

    private AppStart() {
    }

    /** The API stand-in on the port hiibook.server names (the build reserves one). */
    static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer();
        String server = System.getProperty(ServerAddress.PROPERTY);
        // A configured address keeps its port so that the app's URL stays valid; without one, port
        // 0 takes any free port. The property is then rewritten with the real base URL.
        api.start(server == null ? 0 : URI.create(server).getPort());
        System.setProperty(ServerAddress.PROPERTY, api.baseUrl());
        return api;
    }

    /** A user saved by an earlier login; the launcher leads to the main screen. */
    static ActivityController<MainSlidingTabActivity> mainScreen() throws Exception {
        // The mail account and the app's user row are linked through the account UUID; status 1
        // makes the launcher go straight to the main screen.
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        account.setEmail(EMAIL);
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        UserLocal user = new UserLocal();
        user.setEmail(EMAIL);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        CommonDbController.getInstance().saveObject(user);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The main screen is built from the launcher's own intent after the launcher has been torn
        // down, so only the main activity stays live.
        Intent main = next(launcher.get(), MainSlidingTabActivity.class);
        launcher.pause().stop().destroy();
        return Robolectric.buildActivity(MainSlidingTabActivity.class, main).setup();
    }

    /** Main screen → left menu → settings. */
    static SettingActivity settings() throws Exception {
        MainSlidingTabActivity main = mainScreen().get();
        main.findViewById(R.id.view_settings).performClick();
        return open(main, SettingActivity.class);
    }

    /** The next screen the activity started of that class (others are passed over). */
    static Intent next(Activity from, Class<?> cls) {
        // Takes started intents in order and throws away those without a component or of another
        // class. For example, with A then B queued and cls B, A is lost. The test fails if the
        // queue runs out first.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + cls.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    /** Forgets the screens started so far. */
    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // setup runs create, start and resume. Every intent up to the match has been removed from
        // the source activity's queue.
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /** Taps the list row that shows this text. */
    static void clickRow(Activity screen, String text) {
        // Each row is rebuilt with getView(i, null, list) instead of being read from the laid-out
        // children, so rows that were never drawn can also be matched; i is passed as both the
        // position and the id.
        ListView list = (ListView) screen.findViewById(R.id.setlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; for example, a row holding
     * "V1.0" matches "V1.0" but not "V1".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws over the cells (0..8, row by row) with one finger, then lifts it. */
    static void draw(LockPatternView view, int... cells) {
        // A cell's centre is found from its column (cell % 3) and row (cell / 3): cell 4 gives x =
        // 1.5w, y = 1.5h. The loop runs cells.length + 1 times, sending DOWN on the first cell,
        // MOVE on the rest and UP on the last again, each event 20 ms after the one before.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action,
                    (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Runs the main thread's queue until the condition holds (answers come from other threads). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Wall-clock limit of 30 seconds. Each round idles the main looper before testing the
        // condition and sleeps 20 ms after a miss; a condition that never holds ends in
        // AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
