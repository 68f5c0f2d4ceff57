package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.fragments.MainMailFragment;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * The mail tests' world: GreenMail and the API stand-in (MailWorld), a user logged in from the
 * launcher on the main screen, its mail tab, and mail delivered by others.
 */
public class MailTab {

    public final MailWorld world = new MailWorld();
    public String me;
    public MainSlidingTabActivity main;
    public MainMailFragment mailTab;

    public MailTab open(String name) throws Exception {
        return start().login(name);
    }

    /** The servers, before anyone logs in. */
    public MailTab start() throws Exception {
        world.start();
        // The app's controllers keep the first Application they see; each test has a new one.
        for (String c : new String[]{"MessageLocalController", "MailThemeController", "MailChatController",
                "FolderController", "PersonController", "MailSendController", "TopSetController"}) {
            Class<?> cls = Class.forName("com.fendanix.hiibook.controller." + c);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        return this;
    }

    /** A user logged in from the launcher, on the main screen's mail tab. */
    public MailTab login(String name) throws Exception {
        me = world.addUser(name);
        main = MailWorld.loginToMain(me);
        MainTabContentFragment content = (MainTabContentFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        idle();
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (f instanceof MainMailFragment) {
                mailTab = (MainMailFragment) f;
            }
        }
        return this;
    }

    public void close() {
        world.stop();
    }

    /** Mail from someone else to the user, on GreenMail. */
    public void deliver(String from, String subject, String text) {
        GreenMailUtil.sendTextEmail(me, from, subject, text, world.mail.getSmtp().getServerSetup());
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T child(Class<T> cls) {
        for (Fragment f : mailTab.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Pulls the list down and lets go, as a finger does. */
    public static void pull(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    /** The adapter under the list's headers and footers. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        MailWorld.waitFor(what, condition);
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = MailWorld.next(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the open mail's one attachment row and taps it (the first tap downloads); returns the rows once the file is here. */
    public static ViewGroup downloadAttachment(MaildetailsActivity detail) throws Exception {
        final ViewGroup attachments = (ViewGroup) detail.findViewById(R.id.html_footer);
        waitFor("the attachment row", () -> attachments.getChildCount() == 1);
        // The screen saves the rows in the background, says so (a toast, the row's ring hidden) and loads
        // them again, drawing the row afresh; a tap before that finds no row to download into.
        waitFor("the saved attachment row", () -> MyApplication.getInstance().getCurrentDbUtils()
                .findFirst(Selector.from(MailAttachment.class)) != null
                && ShadowToast.showedToast(detail.getString(R.string.tip_attachment_download_success))
                && attachments.getChildAt(0).findViewById(R.id.progressView).getVisibility() == View.VISIBLE);
        attachments.getChildAt(0).performClick();
        waitFor("the downloaded file", () -> !TextUtils.isEmpty(
                ((MailAttachment) attachments.getChildAt(0).getTag()).checkLocalFileExist()));
        return attachments;
    }
}
