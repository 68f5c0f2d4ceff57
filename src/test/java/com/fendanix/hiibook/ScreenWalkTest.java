/*
 * Walks the app from the launcher through the guide, mailbox types, login, the main tabs, the
 * account list, the menu dialog and the left menu, with each step driven by real touch events that
 * tap builds at a view's middle. After each screen settles, check walks the view tree and adds to
 * the shared faults set every visible clickable view that has no size, sticks out of the window,
 * or whose middle a touch would not reach. touched copies the topmost-child-first order in which a
 * ViewGroup hands on a touch. The test fails once at the end with all faults, so one run lists
 * every broken control.
 */
package com.fendanix.hiibook;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.GuideActivty;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.LogMailActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.mail.MailTab;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touches at the places the screens show:
 * first-run guide, mailbox types, login, the main screen's tabs, the mail tab's account list, its
 * menu dialog and the left menu.
 * On each screen every control it shows has a size, lies on the screen and takes a touch at its
 * middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Keeps insertion order and drops duplicates, so a control seen again on a later check of the
     * same window (the main window is checked after each tab) is reported once, in the order first
     * found.
     */
    private final Set<String> faults = new LinkedHashSet<String>();

    @Test
    public void everyControlFromTheStartIsShownAndTakesATouch() throws Exception {
        MailWorld world = new MailWorld().start();
        try {
            String email = world.addUser("walk");
            // The launcher's started intent opens the mailbox type screen, and that screen starts
            // the guide for a result.
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            LoginMailBoxTypeActivity types = Robolectric.buildActivity(LoginMailBoxTypeActivity.class,
                    MailWorld.next(launcher)).setup().get();
            Intent guideIntent = shadowOf(types).getNextStartedActivityForResult().intent;
            GuideActivty guide = Robolectric.buildActivity(GuideActivty.class, guideIntent).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
            // Jumps to the last guide page without animation, so the tap below lands where the
            // guide is expected to finish.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            check(guide.getWindow().getDecorView());
            tap(pager);
            assertTrue(guide.isFinishing());
            // Robolectric built the two screens apart, so the guide's cancelled result is handed
            // back to the type screen by hand.
            shadowOf(types).receiveResult(guideIntent, Activity.RESULT_CANCELED, null);

            check(types.getWindow().getDecorView());
            RecyclerView typeList = (RecyclerView) types.findViewById(R.id.rv_list);
            // Taps the last mailbox type in the list, and the login screen it opens is then filled
            // with the test user's address.
            tap(typeList.getChildAt(typeList.getChildCount() - 1));
            LogMailActivity login = Robolectric.buildActivity(LogMailActivity.class, MailWorld.next(types))
                    .setup().get();
            check(login.getWindow().getDecorView());
            ((TextView) login.findViewById(R.id.edit_username)).setText(email);
            ((TextView) login.findViewById(R.id.edit_mima)).setText(MailWorld.PASSWORD);
            // Here the title bar's menu button submits the login, and waitForMain then waits for
            // the main screen it leads to.
            tap(login.findViewById(R.id.title_bar_menu));

            MainSlidingTabActivity main = MailWorld.waitForMain(login);
            View window = main.getWindow().getDecorView();
            check(window);
            // The tab bar is found by position, as the second child of content_frame's first
            // child, so a layout change there breaks this cast or picks the wrong row.
            ViewGroup tabBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.content_frame))
                    .getChildAt(0)).getChildAt(1);
            // Each tab is tapped and the whole window is checked again, so the controls of every
            // tab's page get checked.
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                tap(tabBar.getChildAt(i));
                check(window);
            }
            // Goes back to the first tab, where accountNameContanier opens the account list; the
            // second tap closes it again before the menu is opened.
            tap(tabBar.getChildAt(0));
            tap(main.findViewById(R.id.accountNameContanier));
            assertTrue(main.findViewById(R.id.accounts_container_rl).isShown());
            check(window);
            tap(main.findViewById(R.id.accountNameContanier));
            TitleHeaderBar bar = (TitleHeaderBar) main.findViewById(R.id.header_bar);
            tap(bar.getRightImageView());
            // getLatestDialog gives the newest dialog Robolectric saw, here the one opened by the
            // header's right image.
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            check(menu.getWindow().getDecorView());
            menu.dismiss();
            tap(main.findViewById(R.id.title_head));
            assertTrue(main.getSlidingMenu().isMenuShowing());
            check(main.findViewById(R.id.main_left_fragment));
            if (!faults.isEmpty()) {
                fail(faults.size() + " controls can't be tapped:\n" + String.join("\n", faults));
            }
        } finally {
            // Runs even when an assertion fails, so whatever start set up is stopped before later
            // tests.
            world.stop();
        }
    }

    /** A finger down and up at the middle of the view, sent to its window. */
    private static void tap(View view) {
        // Idling first makes sure layout and posted work are done, so the location is current.
        // Idling afterwards lets the tap's posted work, such as clicks and screen changes, run
        // before the caller goes on.
        MailTab.idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle is in window coordinates: a view at (20, 100) that is 80x40 is touched at
        // (60, 120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root lets every parent intercept or reroute the touch as a real
        // finger would, instead of calling the view directly.
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point and down time with an event time 50 ms later, so the pair reads as a
        // short tap and not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        MailTab.idle();
    }

    /** Each shown control under root has a size, lies on the screen and is the one a touch at its middle reaches. */
    private void check(View root) {
        // Idling first ensures the tree is laid out before sizes and positions are read.
        MailTab.idle();
        collect(root, root.getRootView(), faults);
    }

    private static void collect(View view, View window, Set<String> faults) {
        // A gone or invisible view is skipped together with its whole subtree, since nothing under
        // it is on the screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView hosts are skipped because their rows are visited as children below. Anything
        // under a scrolling parent may lie off the screen until it is scrolled to.
        if (view.isClickable() && !(view instanceof AdapterView) && !scrolled(view)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = name(view) + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]";
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > window.getWidth()
                    || at[1] + view.getHeight() > window.getHeight()) {
                faults.add(name + " is off the screen");
            } else {
                View reached = touched(window, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                // Reaching the view itself or any clickable view inside it counts as reached; a
                // null result fails.
                if (!inside(reached, view)) {
                    faults.add(name + " is covered by " + (reached == null ? "nothing" : name(reached)));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), window, faults);
            }
        }
    }

    /** Inside something that scrolls, where a control may lie outside the screen till it is scrolled to. */
    private static boolean scrolled(View view) {
        // Walks up the parents and stops at the first one that is not a View, such as the root's
        // view host.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** The clickable view that a touch at (x, y) reaches: the topmost one, as a ViewGroup hands touches on. */
    private static View touched(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive: a view 100 px wide at x=0 takes x from 0 to
        // 99.
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, because later children draw on top and a
            // ViewGroup offers a touch to them first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = touched(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A non-clickable view whose children missed the point returns null, so the caller's loop
        // goes on with the siblings under it.
        return view.isClickable() ? view : null;
    }

    private static boolean inside(View view, View ancestor) {
        // Climbs from view through its parents and gives true if ancestor is the view itself or
        // any parent; a null view gives false.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String id = "";
        try {
            // getResourceEntryName throws for an id with no resource name, NO_ID included, and the
            // id is then left empty.
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // an id made in code
        }
        // A TextView adds its text in quotes, so the fault names the control a reader actually
        // sees.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }
}
