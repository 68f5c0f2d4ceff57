package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BarcodeScanResultDialogActivity;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.activitys.MeetTransmitToActivity;
import com.fendanix.hiibook.activitys.SeeOnViewPaperActivity;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The picture gallery of meeting files: save, forward and reading a QR code from the picture. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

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

    private static SeeOnViewPaperActivity gallery(File picture) {
        MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
        annex.setLocalPath(picture.getPath());
        annex.setAnnexName(picture.getName());
        annex.setFileType(7);
        List<MeetingAnnexsLocal> annexes = new ArrayList<MeetingAnnexsLocal>();
        annexes.add(annex);
        // As YunFileActivity opens it for the tapped picture.
        Intent intent = SeeOnViewPaperActivity.buildIntent(RuntimeEnvironment.getApplication(),
                (Serializable) annexes, 2, false, 0, null, null, null);
        SeeOnViewPaperActivity activity = Robolectric.buildActivity(SeeOnViewPaperActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent menu(SeeOnViewPaperActivity activity, int... items) {
        activity.findViewById(R.id.imv_more).performClick();
        for (int item : items) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(item).performClick();
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qrCodePictureIsReadSavedAndForwarded() throws Exception {
        File picture = Media.picture("hiibook/file/card.png", qr("friend@hiibook.test"));
        SeeOnViewPaperActivity activity = gallery(picture);

        Intent scanned = menu(activity, R.id.itemBottom);
        assertEquals(BarcodeScanResultDialogActivity.class.getName(), scanned.getComponent().getClassName());
        assertEquals("friend@hiibook.test", scanned.getStringExtra("email"));

        assertEquals(FileSavePathActivity.class.getName(),
                menu(activity, R.id.item0).getComponent().getClassName());
        assertEquals(MeetTransmitToActivity.class.getName(),
                menu(activity, R.id.item1, R.id.itemBottom).getComponent().getClassName());
    }

    @Test
    public void pictureWithoutACodeIsReportedUnreadable() throws Exception {
        SeeOnViewPaperActivity activity = gallery(Media.picture("hiibook/file/plain.png", null));
        menu(activity, R.id.itemBottom);
        assertEquals(activity.getString(R.string.tip_read_barcode_failed), ShadowToast.getTextOfLatestToast());
    }
}
