/*
 * Covers three launcher paths. With nothing saved, it goes to the mailbox type screen, which
 * starts the guide for a result on the first run only. A saved logged-in user goes straight to the
 * main screen with its tab fragment. A start image saved where the logo download service keeps it
 * holds the launcher on that image until time passes. Each test builds the next screen from the
 * intent the previous one started, read through next.
 */
package com.fendanix.hiibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendanix.hiibook.activitys.GuideActivty;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.fendanix.hiibook.services.LogoPageDownloadService;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The launcher's first screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the next intent this activity started, or null when none is left; each call consumes
     * one.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsGuideThenMailboxTypes() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent typesIntent = next(launcher);
        assertEquals(LoginMailBoxTypeActivity.class.getName(), typesIntent.getComponent().getClassName());

        LoginMailBoxTypeActivity types = Robolectric.buildActivity(LoginMailBoxTypeActivity.class,
                typesIntent).setup().get();
        ShadowActivity.IntentForResult guideRequest = shadowOf(types).getNextStartedActivityForResult();
        assertEquals(GuideActivty.class.getName(), guideRequest.intent.getComponent().getClassName());

        GuideActivty guide = Robolectric.buildActivity(GuideActivty.class, guideRequest.intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        int last = pager.getAdapter().getCount() - 1;
        // Moves to the last page; the test then clicks the pager's first child view and expects
        // the guide to finish.
        pager.setCurrentItem(last);
        pager.getChildAt(0).performClick();
        assertTrue(guide.isFinishing());
        // The cancelled result is handed to the type screen by hand, and that screen must stay
        // open after it.
        shadowOf(types).receiveResult(guideRequest.intent, Activity.RESULT_CANCELED, null);

        assertTrue(!types.isFinishing());
        RecyclerView list = (RecyclerView) types.findViewById(R.id.rv_list);
        assertTrue(list.getAdapter().getItemCount() > 0);

        // The guide is shown on the first run only.
        while (next(types) != null) {
        }
        // Empties the intents left on the first type screen, then builds a second one with no
        // intent. This second screen must start nothing, the guide included.
        LoginMailBoxTypeActivity again = Robolectric.buildActivity(LoginMailBoxTypeActivity.class).setup().get();
        assertNull(next(again));
    }

    @Test
    public void savedCurrentUserLandsOnMainScreen() throws Exception {
        // Saves a mail account and a UserLocal with the same address and the account's UUID, with
        // status 1, which is the pair the test expects the launcher to treat as a logged-in
        // current user.
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        account.setEmail("reader@hiibook.test");
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        UserLocal user = new UserLocal();
        user.setEmail("reader@hiibook.test");
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        CommonDbController.getInstance().saveObject(user);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent mainIntent = next(launcher);
        assertEquals(MainSlidingTabActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainSlidingTabActivity main = Robolectric.buildActivity(MainSlidingTabActivity.class, mainIntent)
                .setup().get();
        // The main screen's content_frame must hold the tab content fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MainTabContentFragment);
    }

    @Test
    public void downloadedStartPageImageShowsForAMomentFirst() throws Exception {
        // Writes an 8x8 JPEG at IMAGE_PATH plus logoFileName, where the downloaded start image is
        // kept.
        File logo = new File(Constant.IMAGE_PATH + LogoPageDownloadService.logoFileName);
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The image is the content view's first child, and at this point nothing may have been
        // started yet.
        ImageView shown = (ImageView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getDrawable() != null && next(launcher) == null);
        // Advancing the main looper's clock by two seconds runs the delayed step, after which the
        // mailbox type screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginMailBoxTypeActivity.class.getName(), next(launcher).getComponent().getClassName());
        // The file is deleted at the end so later launches don't see it.
        logo.delete();
    }
}
