/*
 * Sends pictures into a meeting chat through the result path of the doodle button. Each picture is
 * opened from the chat list in the picture viewer, whose more-menu is then used to read a QR code,
 * save, share and forward. Pictures are written to the chat's cache folder: one is a QR code drawn
 * pixel by pixel from a ZXing matrix, and the other is the plain square that Media.picture draws
 * when given no bitmap. Each menu action is checked as the next started activity, the last share
 * action or the latest toast.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BarcodeScanResultDialogActivity;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetTransmitToActivity;
import com.fendanix.hiibook.activitys.SeeOnViewPaperActivity;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.meet.MeetScreens;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Pictures of a meeting chat open in its gallery: QR code read, save, share, forward. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends MeetScreens {

    /**
     * Encodes the text as a 200 by 200 QR matrix and copies it into a bitmap of the same size, set
     * bits black and clear bits white, so the gallery's reader gets a code it can decode. The loop
     * bounds, the matrix size and the bitmap size must all agree, or a pixel read or write goes
     * out of range.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Bob's meeting opened from the meetings tab. */
    private MeetChatActiviy chat() throws Exception {
        // Camera and storage permissions are granted before the chat opens, so the picture and
        // menu steps are not stopped by permission prompts.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return openChat(meetingFromBob("Pictures"));
    }

    /** The chat's doodle button; the doodle screen hands back the picture, which is sent. */
    private static void sendPicture(MeetChatActiviy chat, File picture) {
        chat.findViewById(R.id.bottome_edit_group).findViewById(R.id.take_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The chat gets back what the doodle screen would return: result code 102 and the picture
        // path in the selCamera extra. The chat then sends that file.
        shadowOf(chat).receiveResult(request.intent, 102, new Intent().putExtra("selCamera", picture.getPath()));
    }

    /** Taps the file message once it shows in the chat; the gallery opens. */
    static SeeOnViewPaperActivity open(final MeetChatActiviy chat, final String name) throws Exception {
        final ListView list = (ListView) chat.findViewById(R.id.listView1);
        final int[] row = {-1};
        await(name + " in the chat", () -> {
            ListAdapter adapter = list.getAdapter();
            // The list may hand out an adapter wrapped in other adapters, so wrappers are peeled
            // off until the adapter that holds the reply items is reached.
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                MeetingReplyLinkLocal reply = (MeetingReplyLinkLocal) adapter.getItem(i);
                // A row of reply type 2 whose first attachment has the given name is the file
                // message. The condition is rechecked by await until the sent picture shows up.
                if (reply.getType() == 2 && name.equals(reply.getMeetingAnnexs().get(0).getAnnexName())) {
                    adapter.getView(i, null, list).findViewById(R.id.content).performClick();
                    return true;
                }
            }
            return false;
        });
        SeeOnViewPaperActivity gallery = next(chat, SeeOnViewPaperActivity.class);
        // Idling the main looper lets the gallery run the work it posted during setup before its
        // menu is used.
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    private static Intent menu(SeeOnViewPaperActivity activity, int... items) {
        // Every id is clicked in the newest dialog, so a second id acts on the dialog that the
        // first click opened; for example item1 then item0 opens a submenu and picks from it.
        activity.findViewById(R.id.imv_more).performClick();
        for (int item : items) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(item).performClick();
        }
        ShadowLooper.idleMainLooper();
        // Returns the next started activity, which is left unchecked when the action only shows a
        // toast, as in the test of a picture with no code.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qrCodePictureIsReadSavedSharedAndForwarded() throws Exception {
        MeetChatActiviy chat = chat();
        File picture = Media.picture(new File(chat.getCacheDir(), "card.png"), qr("friend@hiibook.test"));
        sendPicture(chat, picture);
        SeeOnViewPaperActivity gallery = open(chat, "card.png");

        // itemBottom in the first menu reads the code and starts the result dialog, carrying the
        // decoded text in the email extra.
        Intent scanned = menu(gallery, R.id.itemBottom);
        assertEquals(BarcodeScanResultDialogActivity.class.getName(), scanned.getComponent().getClassName());
        assertEquals("friend@hiibook.test", scanned.getStringExtra("email"));
        assertEquals(FileSavePathActivity.class.getName(), menu(gallery, R.id.item0).getComponent().getClassName());
        // The share submenu starts no activity, so its result is checked through the last recorded
        // share action.
        menu(gallery, R.id.item1, R.id.item0);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        assertEquals(MeetTransmitToActivity.class.getName(),
                menu(gallery, R.id.item1, R.id.itemBottom).getComponent().getClassName());
    }

    @Test
    public void pictureWithoutACodeIsReportedUnreadable() throws Exception {
        MeetChatActiviy chat = chat();
        // Passing no bitmap gives a plain filled square that holds no code.
        sendPicture(chat, Media.picture(new File(chat.getCacheDir(), "plain.png"), null));
        SeeOnViewPaperActivity gallery = open(chat, "plain.png");
        menu(gallery, R.id.itemBottom);
        // A failed read shows the failure string as a toast instead of starting the result dialog.
        assertEquals(gallery.getString(R.string.tip_read_barcode_failed), ShadowToast.getTextOfLatestToast());
    }
}
