/*
 * Robolectric tests of the settings screen: each test gets a SettingActivity from
 * AppStart.settings(), clicks one row by its label with clickRow, and then checks what followed.
 * That is either the activity class handed to next, the ShareAction recorded last, or the latest
 * toast. The first test clicks every listed row in turn on one activity before the exit row, which
 * must finish the screen and, after waiting, leave the current user with status 0.
 */
package com.fendanix.hiibook.settings;

import static com.fendanix.hiibook.settings.AppStart.clickRow;
import static com.fendanix.hiibook.settings.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AboutHiibookActivity;
import com.fendanix.hiibook.activitys.AccountManagerActivity;
import com.fendanix.hiibook.activitys.FeedBackActivity;
import com.fendanix.hiibook.activitys.GesturePasswordSettingsActivity;
import com.fendanix.hiibook.activitys.MailComSetActivity;
import com.fendanix.hiibook.activitys.MailPushSetActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings menu, opened from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachRowOpensItsScreenAndExitLogsOut() throws Exception {
        SettingActivity settings = AppStart.settings();
        // The email row is found by the AppStart.EMAIL label, not by a string resource like the
        // rows below.
        clickRow(settings, AppStart.EMAIL);
        next(settings, AccountManagerActivity.class);
        // Each pair holds a row label's string resource id first and the activity class its click
        // should open second; the casts in the loop rely on that order.
        Object[][] rows = {{R.string.setting_email_com, MailComSetActivity.class},
                {R.string.setting_email_pushu, MailPushSetActivity.class},
                {R.string.setting_gesture_password, GesturePasswordSettingsActivity.class},
                {R.string.setting_feed_back, FeedBackActivity.class},
                {R.string.setting_about_hiibook, AboutHiibookActivity.class}};
        // Rows are clicked one after another on the same SettingActivity, and each click gets its
        // own next check before the following click.
        for (Object[] row : rows) {
            clickRow(settings, settings.getString((Integer) row[0]));
            next(settings, (Class<?>) row[1]);
        }
        // Exit comes last because the assertion below expects this click to finish the activity
        // the earlier rows were clicked on.
        clickRow(settings, settings.getString(R.string.setting_exit_login));
        assertTrue(settings.isFinishing());
        // Polls until the current user's status reads 0, so the change may land after the click
        // returns instead of at once.
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getInstance().getCurrentUser().getStatus() == 0;
            }
        });
    }

    @Test
    public void shareSendsTheAppLinkToWeChat() throws Exception {
        SettingActivity settings = AppStart.settings();
        clickRow(settings, settings.getString(R.string.setting_shaire_hiibook));
        // The share row is expected to target WeChat with a UMWeb link to the app's store page,
        // titled by the title_hiibook_super_email string.
        ShareAction share = ShareAction.lastShared();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // If the shared media is not a UMWeb, this cast throws ClassCastException and the test
        // fails.
        UMWeb web = (UMWeb) share.getMedia();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.fendanix.hiibook", web.getUrl());
        assertEquals(settings.getString(R.string.title_hiibook_super_email), web.getTitle());
    }

    @Test
    public void clearCacheOnlyConfirms() throws Exception {
        SettingActivity settings = AppStart.settings();
        clickRow(settings, settings.getString(R.string.setting_clear_cache));
        // The only effect checked is the confirming toast text.
        assertEquals(settings.getString(R.string.tip_have_done_clear), ShadowToast.getTextOfLatestToast());
        // Unlike the exit row, clearing the cache must leave the screen open.
        assertTrue(!settings.isFinishing());
    }
}
