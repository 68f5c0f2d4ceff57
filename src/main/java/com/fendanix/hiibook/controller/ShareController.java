/*
 * Sends images, local files and web links to QQ and WeChat through the Umeng ShareAction builder,
 * and prepares bitmaps for sharing by measuring, rescaling, recompressing or sampling them down.
 * Each share method builds one ShareAction with a platform, the caller's UMShareListener and one
 * media object, then calls share(). createProgressListener supplies a listener that ties a
 * ProgressHUD to that callback's lifecycle. The bitmap helpers are static and independent of each
 * other. compressBitmap recycles its input, so callers must not touch the bitmap they passed in
 * afterwards.
 */
package com.fendanix.hiibook.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.widgets.ProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import junit.framework.Assert;

public class ShareController {

    /**
     * Threshold for scaleBitmapIfLarge, compared against the in-memory size from
     * getBitmapByteCount rather than against an encoded file size.
     */
    public static final int MAX_IMAGE_BYTES = 32 * 1024;

    private final static String TAG = "ShareController";
    /**
     * Target size in bytes for the JPEG bytes produced by compressBitmap.
     */
    private final static int MAX_JPEG_BYTES = 32 * 1024;


    /**
     * The HUD is created here but only shown when the share starts. Each of the three terminal
     * callbacks dismisses it, so the dialog closes whichever outcome the SDK reports.
     */
    public static UMShareListener createProgressListener(Activity context, String msg) {
        final ProgressHUD progressHud = ProgressHUD.create(context, msg, true, true
                , null);
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                progressHud.show();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                progressHud.dismiss();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                progressHud.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                progressHud.dismiss();
            }
        };
        return shareListener;
    }

    /**
     * Passes the file to UMImage without decoding it here, so an unreadable path is left to the
     * share SDK, unlike the Weixin file variants, which decode first.
     */
    public static void shareFileToQq(Activity context, String filePath, UMShareListener shareListener) {
        //本地文件
        new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).
                setCallback(shareListener)
                .withMedia(new UMImage(context, new File(filePath)))
                .share();
    }

    public static void shareBitmapToQq(Activity context, Bitmap bitmap, UMShareListener shareListener) {
        // Sets this application flag before sharing, as the other bitmap and web variants do; the
        // three file-based variants do not set it.
        MyApplication.getInstance().setBackToFront(true);
        new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).
                setCallback(shareListener)
                .withMedia(new UMImage(context, bitmap))
                .share();
    }

    /**
     * Decodes the file and then recompresses it through compressBitmap, which returns null for an
     * undecodable file and recycles the decoded bitmap. When the result is null nothing is shared
     * and the listener is never called.
     */
    public static void shareCompressedFileToWeixin(Activity context, String filePath, UMShareListener shareListener) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Bitmap compressBitmap = compressBitmap(bitmap);
        if (compressBitmap != null) {
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).
                    setCallback(shareListener)
                    .withMedia(new UMImage(context, compressBitmap))
                    .share();
        }
    }

    public static void shareFileToWeixin(Activity context, String filePath, UMShareListener shareListener) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // If the file cannot be decoded, the method returns without invoking the listener, so a
        // caller waiting on it for completion gets no callback.
        if (bitmap != null) {
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).
                    setCallback(shareListener)
                    .withMedia(new UMImage(context, bitmap))
                    .share();
        }
    }

    public static void shareBitmapToWeixin(Activity context, Bitmap bitmap, UMShareListener shareListener) {
        // A null bitmap is ignored, and no callback follows.
        if (bitmap != null) {
            MyApplication.getInstance().setBackToFront(true);
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).
                    setCallback(shareListener)
                    .withMedia(new UMImage(context, bitmap))
                    .share();
        }
    }

    public static void shareWebToWeixin(Activity context, String title, String content,
                                        String webUrl, UMShareListener shareListener) {
        MyApplication.getInstance().setBackToFront(true);

        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        // The thumbnail always comes from the bundled share icon resource. Title and content are
        // used as given, with no default for empty values, unlike shareWebToWeixinWithThumb.
        web.setThumb(new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.set_share_icon)));  //缩略图
        web.setDescription(content);//描述

        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).
                setCallback(shareListener)
                .withMedia(web)
                .share();
    }

    public static void shareWebToWeixinWithThumb(Activity context, String title, String content,
                                                 String webUrl, Bitmap thumb, UMShareListener shareListener) {
        // An empty or null title or description is replaced by a fixed default, so the card is
        // never sent with blank text.
        if (TextUtils.isEmpty(title)) {
            title = "hiibook";
        }
        if (TextUtils.isEmpty(content)) {
            content = "点击查看详情!";
        }
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(context, thumb));  //缩略图
        web.setDescription(content);//描述

        MyApplication.getInstance().setBackToFront(true);

        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).
                setCallback(shareListener)
                .withMedia(web)
                .share();
    }

    /**
     * Same steps as shareWebToWeixinWithThumb, but the target platform is WEIXIN_CIRCLE.
     */
    public static void shareWebToWeixinCircle(Activity context, String title, String content,
                                              String webUrl, Bitmap thumb, UMShareListener shareListener) {
        if (TextUtils.isEmpty(title)) {
            title = "hiibook";
        }
        if (TextUtils.isEmpty(content)) {
            content = "点击查看详情!";
        }
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(context, thumb));  //缩略图
        web.setDescription(content);//描述

        MyApplication.getInstance().setBackToFront(true);

        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                setCallback(shareListener)
                .withMedia(web)
                .share();
    }

    /**
     * Bitmaps under MAX_IMAGE_BYTES are returned as the same instance. Larger ones are scaled to
     * exactly 99 by 99 pixels with separate X and Y factors, so the aspect ratio is not kept. For
     * example, a 400 by 200 ARGB_8888 bitmap holds 320000 bytes and gets factors 0.2475 and 0.495.
     * The source bitmap is not recycled.
     */
    public static Bitmap scaleBitmapIfLarge(Bitmap bitmap) {
        int size = getBitmapByteCount(bitmap);
        if (size < MAX_IMAGE_BYTES) {
            Log.debug("", "size:" + size);
        } else {
            int width_orig = bitmap.getWidth();
            int height_orig = bitmap.getHeight();
            float biliW = (float) (99) / width_orig;
            float biliH = (float) (99) / height_orig;
            Matrix matrix = new Matrix();
            matrix.postScale(biliW, biliH);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width_orig, height_orig, matrix, true);
        }

        return bitmap;
    }

    /**
     * Reports pixel memory by API level. From KitKat it returns the allocation size, which can
     * exceed the pixel data when a buffer is reused. From Honeycomb MR1 it returns the pixel byte
     * count, and before that row stride times height.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // First encode at full quality; if the output already fits MAX_JPEG_BYTES, the loop below
        // never runs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Compress until the image fits the byte limit or the quality reaches 10.
        while (baos.toByteArray().length > MAX_JPEG_BYTES && quality != 10) {
            baos.reset(); // Reuse the stream.
            // Each pass encodes at the current quality and only then lowers it. After the first
            // encode at 100, the passes therefore run at 100, 90 and so on down to 20. The loop
            // stops once quality has become 10, even if the output is still over the limit.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        // The input is recycled after the last encode; the caller gets a newly decoded bitmap in
        // its place.
        bitmap.recycle();

        byte[] imageBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The decoded bitmap has the same pixel dimensions as the input; recompression lowers
        // detail, not width or height.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Decodes an image file to round_width by round_height. With crop, the image is scaled to
     * cover the box and its center is cut out; without crop, it fits inside the box and keeps its
     * aspect ratio. Returns null if decoding fails or memory runs out; empty paths and
     * non-positive sizes fail the Assert.
     */
    public static Bitmap extractThumbnail(String path, int round_height, int round_width, boolean crop) {
        Assert.assertTrue(path != null && !path.equals("") && round_height > 0 && round_width > 0);
        Bitmap tmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // sample size and target size below are computed from these.
            options.inJustDecodeBounds = true;
            tmp = BitmapFactory.decodeFile(path, options);
            if (tmp != null) {
                tmp.recycle();
            }
            Log.debug(TAG, "extractThumbNail: round=" + round_width + "x" + round_height + ", crop=" + crop);

            final double beY = options.outHeight * 1.0 / round_height;
            final double beX = options.outWidth * 1.0 / round_width;
            Log.debug(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // Crop takes the smaller ratio so the sampled image stays at least as large as the box
            // on both sides; fit takes the larger one. Example: a 4000 by 3000 file into 200 by
            // 200 gives beX 20 and beY 15, so crop samples by 15 and fit by 20.
            options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > 32 * 1024) {
                // Raises the sample size until the pixel count divided by it is at most 32768; the
                // division uses the sample size itself, not its square. For the 4000 by 3000 file,
                // 12000000 / 366 is still above 32768, so the loop stops at 367. The decoder may
                // then round this down to a power of two.
                options.inSampleSize++;
            }

            int desWidth = round_width;
            int desHeight = round_height;
            // Keeps one target side and derives the other from the source aspect ratio. With crop,
            // 4000 by 3000 into 200 by 200 takes the else branch: desWidth = 200*4000/3000 = 266,
            // and desHeight stays 200. Without crop, beY < beX, so desHeight = 200*3000/4000 = 150
            // and the width stays 200.
            if (crop) {
                if (beY > beX) {
                    desHeight = (int) (desWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    desWidth = (int) (desHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    desHeight = (int) (desWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    desWidth = (int) (desHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;

            Log.info(TAG, "bitmap required size=" + desWidth + "x" + desHeight + ", orig=" + options.outWidth + "x" + options.outHeight + ", sample=" + options.inSampleSize);
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            if (bm == null) {
                Log.error(TAG, "bitmap decode failed");
                return null;
            }

            Log.info(TAG, "bitmap decoded size=" + bm.getWidth() + "x" + bm.getHeight());
            // Scales the sampled bitmap to the exact target size; if that yields null, the sampled
            // bitmap is kept instead.
            tmp = Bitmap.createScaledBitmap(bm, desWidth, desHeight, true);
            if (tmp != null) {
                bm.recycle();
            } else {
                tmp = bm;
            }

            if (crop) {
                // Cuts a round_width by round_height window from the center. For the 266 by 200
                // example, the offsets are (266-200)>>1 = 33 and 0.
                final Bitmap cropped = Bitmap.createBitmap(tmp
                        , (tmp.getWidth() - round_width) >> 1
                        , (tmp.getHeight() - round_height) >> 1
                        , round_width, round_height);
                if (cropped == null) {
                    return tmp;
                }

                tmp.recycle();
                tmp = cropped;
                Log.info(TAG, "bitmap croped size=" + tmp.getWidth() + "x" + tmp.getHeight());
            }

        } catch (final OutOfMemoryError e) {
            // Catching OutOfMemoryError means an oversized image yields null instead of ending the
            // process.
            Log.error(TAG, "decode bitmap failed: " + e.getMessage());
            tmp = null;
        }

        return tmp;
    }
}
