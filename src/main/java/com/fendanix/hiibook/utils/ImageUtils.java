package com.fendanix.hiibook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers: sampled decoding (so a photo is never decoded far above the size it is shown
 * at), resource decoding, scaling, saving as JPEG and resolving picked image URIs to file paths.
 * The save methods report failures in the log only; callers check the written file or the
 * returned bitmap. utils.image.ImageUtils is the same class under its other package name.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    protected ImageUtils() {
    }

    // =============================== 解码 ===============================

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth wide
     * and reqHeight high. A requested side of 0 or less does not limit that side. Example: a
     * 4000x3000 photo for 1080x1920 gives 1 (3000/2 is under 1920), for 480x320 gives 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 && reqHeight <= 0) {
            return inSampleSize;
        }
        while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the file sampled down to about maxWidth x maxHeight (see calculateInSampleSize).
     * Returns null when the file is missing or not an image.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the file sampled down to the screen size.
     */
    public static Bitmap decodeBitmap(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return decodeBitmap(path, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Decodes the file at screen size and re-encodes it as JPEG at the given quality (0-100), so
     * the returned bitmap carries the compression a later upload would have.
     */
    public static Bitmap decodeBitmap(String path, int quality) {
        Bitmap bitmap = decodeBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        bitmap.recycle();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes the file sampled so its width stays at least width px, e.g. for an icon view.
     */
    public static Bitmap decodeScaledBitmap(String path, int width) {
        return decodeBitmap(path, width, 0);
    }

    /**
     * Decodes a drawable resource in RGB_565 (half the memory of ARGB_8888, no alpha), for large
     * backgrounds.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (Exception e) {
            Log.error(TAG, "close resource stream", e);
        }
        return bitmap;
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // =============================== 显示 ===============================

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener, progressListener);
    }

    // =============================== 保存 ===============================

    /**
     * Writes the bitmap as JPEG (quality 100) to dir + fileName, creating dir as needed.
     */
    public static void saveBitmap(String dir, String fileName, Bitmap bitmap) {
        saveBitmapToPath(new File(dir, fileName).getPath(), bitmap);
    }

    /**
     * Writes the bitmap as JPEG (quality 100) to path, creating the parent folders; an existing
     * file is replaced.
     */
    public static void saveBitmapToPath(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.error(TAG, "save bitmap to " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.error(TAG, "close " + path, e);
                }
            }
        }
    }

    // =============================== 路径 ===============================

    /**
     * The file path of a file:// URI; null for other schemes.
     */
    public static String getPath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The file path of an image URI as the media store records it (its DATA column), for
     * content:// URIs from the gallery; file:// URIs give their own path. Null when unknown.
     */
    public static String getRealPath(Activity activity, Uri uri) {
        String path = getPath(uri);
        if (path != null) {
            return path;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index != -1) {
                    path = cursor.getString(index);
                }
            }
        } finally {
            cursor.close();
        }
        return path;
    }
}
