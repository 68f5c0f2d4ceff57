/*
 * Tests the gesture lock from settings and on return to the app: turning it on, changing and
 * disabling it, the unlock screen shown when the main screen returns from the background, the
 * limit on wrong attempts, and unlocking with the mail password. Patterns are drawn on the lock
 * grid with AppStart.draw and checked against what LockPatternUtils has saved. Cells are numbered
 * 0 to 8, row by row. backgroundAndBack pauses and restarts the main activity, which is the point
 * where the app may start the unlock screen.
 */
package com.fendanix.hiibook.settings;

import static com.fendanix.hiibook.settings.AppStart.clickRow;
import static com.fendanix.hiibook.settings.AppStart.draw;
import static com.fendanix.hiibook.settings.AppStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.GestureErrorValidateActivity;
import com.fendanix.hiibook.activitys.GesturePasswordCreateActivity;
import com.fendanix.hiibook.activitys.GesturePasswordSettingsActivity;
import com.fendanix.hiibook.activitys.GesturePasswordUnlockActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.lockpattern.LockPatternUtils;
import com.fendanix.hiibook.views.lockpattern.LockPatternView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: set in settings, asked for when the app comes back to the front. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Seven cells: the top row, the centre and the bottom row.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};
    /**
     * Four cells: down the left column, then one step right.
     */
    private static final int[] L = {0, 3, 6, 7};

    private static LockPatternUtils lock() {
        return MyApplication.getInstance().getLockPatternUtils();
    }

    /**
     * Joins the cells into a digit string (L gives "0367") and asks the lock whether that matches
     * the saved pattern.
     */
    private static boolean saved(int... cells) {
        StringBuilder s = new StringBuilder();
        for (int cell : cells) {
            s.append(cell);
        }
        return lock().checkPattern(LockPatternUtils.stringToPattern(s.toString()));
    }

    /**
     * The create and unlock screens use different view ids for their grid and their message,
     * chosen here by activity class.
     */
    private static LockPatternView grid(Activity screen) {
        return (LockPatternView) screen.findViewById(screen instanceof GesturePasswordCreateActivity
                ? R.id.gesturepwd_create_lockview : R.id.gesturepwd_unlock_lockview);
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(screen instanceof GesturePasswordCreateActivity
                ? R.id.gesturepwd_create_text : R.id.gesturepwd_unlock_text)).getText().toString();
    }

    private static GesturePasswordSettingsActivity gestureSettings() throws Exception {
        SettingActivity settings = AppStart.settings();
        clickRow(settings, settings.getString(R.string.setting_gesture_password));
        return open(settings, GesturePasswordSettingsActivity.class);
    }

    /**
     * Empties the queue first, so that after pause, stop, restart and resume, any queued start
     * came from the return itself; idle then runs the work posted by the return.
     */
    private static void backgroundAndBack(ActivityController<MainSlidingTabActivity> main) {
        AppStart.drain(main.get());
        main.pause().stop();
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pattern is saved; the main screen goes to the background and comes back. */
    private static GesturePasswordUnlockActivity unlockOnReturn() throws Exception {
        ActivityController<MainSlidingTabActivity> main = AppStart.mainScreen();
        // "0367" is the pattern L, so drawing L later unlocks it.
        lock().saveLockPattern(LockPatternUtils.stringToPattern("0367"));
        backgroundAndBack(main);
        return open(main.get(), GesturePasswordUnlockActivity.class);
    }

    @Test
    public void createChangeAndDisable() throws Exception {
        GesturePasswordSettingsActivity gesture = gestureSettings();
        View reset = gesture.findViewById(R.id.view_reset_gesture_password);
        assertEquals(View.GONE, reset.getVisibility());

        // With no pattern saved, the switch opens the create screen, and the pattern is drawn
        // twice to confirm it. Reset first asks for the current pattern, and with a pattern saved
        // the switch asks for it too before the lock is turned off.
        gesture.findViewById(R.id.btn_switch_gesture_password).performClick();
        GesturePasswordCreateActivity create = open(gesture, GesturePasswordCreateActivity.class);
        draw(grid(create), L);
        draw(grid(create), L);
        assertTrue(create.isFinishing() && saved(L));
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        GesturePasswordUnlockActivity unlock = open(gesture, GesturePasswordUnlockActivity.class);
        draw(grid(unlock), L);
        create = open(unlock, GesturePasswordCreateActivity.class);
        draw(grid(create), Z);
        draw(grid(create), Z);
        assertEquals(create.getString(R.string.password_update_success), ShadowToast.getTextOfLatestToast());
        assertTrue(saved(Z) && !saved(L));

        gesture.findViewById(R.id.btn_switch_gesture_password).performClick();
        unlock = open(gesture, GesturePasswordUnlockActivity.class);
        draw(grid(unlock), Z);
        assertFalse(lock().savedPatternExists());
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void creatingRefusesShortAndUnmatchedPatterns() throws Exception {
        GesturePasswordSettingsActivity gesture = gestureSettings();
        gesture.findViewById(R.id.btn_switch_gesture_password).performClick();
        GesturePasswordCreateActivity create = open(gesture, GesturePasswordCreateActivity.class);
        // Three cells are refused as too short; L followed by Z differ, so confirmation fails and
        // nothing is saved.
        draw(grid(create), 0, 1, 2);
        assertEquals(create.getString(R.string.lockpattern_recording_incorrect_too_short), message(create));
        draw(grid(create), L);
        draw(grid(create), Z);
        assertEquals(create.getString(R.string.lockpattern_need_to_unlock_wrong), message(create));
        assertFalse(create.isFinishing() || lock().savedPatternExists());
        // A jump over a cell takes the cell between: 0 → 2 is 0, 1, 2.
        draw(grid(create), 0, 2, 5, 8);
        assertEquals(LockPatternUtils.stringToPattern("01258"), grid(create).getPattern());
    }

    @Test
    public void unlockOnReturnToFront() throws Exception {
        ActivityController<MainSlidingTabActivity> main = AppStart.mainScreen();
        backgroundAndBack(main);
        assertNull("no pattern, no lock", shadowOf(main.get()).getNextStartedActivity());
        lock().saveLockPattern(LockPatternUtils.stringToPattern("0367"));
        // Leaving for the camera or a share marks the return as the app's own.
        MyApplication.getInstance().setBackToFront(true);
        // The first return after setBackToFront(true) starts nothing and the second starts the
        // unlock screen, so the flag covers one return only.
        backgroundAndBack(main);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        backgroundAndBack(main);
        GesturePasswordUnlockActivity unlock = open(main.get(), GesturePasswordUnlockActivity.class);
        assertEquals(View.GONE, unlock.findViewById(R.id.header_bar).getVisibility());
        // Back is consumed on the unlock screen, and drawing the right pattern finishes it and
        // leaves the pattern saved.
        assertTrue(unlock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        draw(grid(unlock), L);
        assertTrue(unlock.isFinishing() && saved(L));
    }

    @Test
    public void wrongPatternsAreRefusedUntilTheMailPasswordIsAsked() throws Exception {
        GesturePasswordUnlockActivity unlock = unlockOnReturn();
        // The three-cell try only toasts and is not counted: after one wrong Z, 4 tries remain.
        // Four more wrong Zs, five in all, disable the grid, store RESET_GESTURE_FLAG under
        // isResetGesture and open the mail-password screen.
        draw(grid(unlock), 0, 3, 6);
        assertEquals(unlock.getString(R.string.tip_input_password_length_not_enough),
                ShadowToast.getTextOfLatestToast());
        draw(grid(unlock), Z);
        assertEquals(unlock.getString(R.string.tip_password_error_retry) + 4 + unlock.getString(R.string.tip_total),
                message(unlock));
        for (int i = 0; i < 4; i++) {
            draw(grid(unlock), Z);
        }
        assertFalse(unlock.isFinishing() || grid(unlock).isEnabled());
        assertEquals(GesturePasswordUnlockActivity.RESET_GESTURE_FLAG, SpCache.getString("isResetGesture", ""));
        GestureErrorValidateActivity validate = open(unlock, GestureErrorValidateActivity.class);
        assertTrue(validate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void forgotPatternReentersTheMailPassword() throws Exception {
        // As the login left it.
        SpCache.putString("loginPwd", StringUtils.encrypt("secret-1" + "#PASSWORD_SALT_PLACEHOLDER"));
        GesturePasswordUnlockActivity unlock = unlockOnReturn();
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        GestureErrorValidateActivity validate = open(unlock, GestureErrorValidateActivity.class);
        assertEquals(AppStart.EMAIL, ((TextView) validate.findViewById(R.id.tv_email)).getText().toString());
        View save = ((TitleHeaderBar) validate.findViewById(R.id.header_bar)).getRightImageView();
        EditText password = (EditText) validate.findViewById(R.id.et_password);
        password.setText("secret-2");
        save.performClick();
        // A wrong password toasts and keeps the pattern; the right one clears the pattern and
        // finishes both the password screen and the unlock screen.
        assertEquals(validate.getString(R.string.tip_password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(lock().savedPatternExists());
        password.setText("secret-1");
        save.performClick();
        assertFalse(lock().savedPatternExists());
        assertTrue(validate.isFinishing() && unlock.isFinishing());
    }
}
