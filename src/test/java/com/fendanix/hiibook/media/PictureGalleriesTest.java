package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AllPicCheckMeetActivity;
import com.fendanix.hiibook.activitys.AttachPicGalleryActivity;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The meeting picture galleries: page through, save, share to WeChat (the Umeng share stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PictureGalleriesTest {

    private static MeetingReplyLinkLocal reply(String... names) throws Exception {
        List<MeetingAnnexsLocal> annexes = new ArrayList<MeetingAnnexsLocal>();
        for (String name : names) {
            MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Media.picture(picture, null);
            annex.setLocalPath(picture.getPath());
            annex.setAnnexName(name);
            annex.setFileType(7);
            annexes.add(annex);
        }
        MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
        reply.setType(2);
        reply.setMeetingAnnexs(annexes);
        return reply;
    }

    private static String savedName(Activity gallery) {
        Intent save = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FileSavePathActivity.class.getName(), save.getComponent().getClassName());
        return ((MeetingAnnexsLocal) gallery.findViewById(R.id.menu).getTag()).getAnnexName();
    }

    @Test
    public void attachmentGalleryPagesThroughAndSavesThePageOnScreen() throws Exception {
        Activity gallery = Robolectric.buildActivity(AttachPicGalleryActivity.class, AttachPicGalleryActivity
                .createIntent(RuntimeEnvironment.getApplication(), reply("a.png", "b.png"), null, 0)).setup().get();
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        gallery.findViewById(R.id.menu).performClick();
        assertEquals("b.png", savedName(gallery));
    }

    @Test
    public void meetingPictureIsSharedToWeChatAndSaved() throws Exception {
        Activity gallery = Robolectric.buildActivity(AllPicCheckMeetActivity.class, AllPicCheckMeetActivity
                .createIntent(RuntimeEnvironment.getApplication(), reply("c.png"), false, null, null, null))
                .setup().get();
        gallery.findViewById(R.id.imv_share).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        assertEquals(UMImage.class, ShareAction.lastShared().getMedia().getClass());
        gallery.findViewById(R.id.imv_save).performClick();
        assertEquals("c.png", savedName(gallery));
    }
}
