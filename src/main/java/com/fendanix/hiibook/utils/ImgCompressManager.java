/*
 * Compresses image files into JPEG copies inside a private cache directory. One shared instance is
 * created lazily over the application context's cache directory. Callers may set an output name,
 * then call compressImage or compressForDisplay. Each of these picks a target width, height and
 * kilobyte ceiling from the source's size, aspect ratio, EXIF orientation and file length. It then
 * passes them to compressAndSave, which decodes a subsampled bitmap, rotates it, and lowers JPEG
 * quality step by step until the bytes fit or the quality floor is reached. An output name set on
 * the shared instance stays in effect for every later call until it is changed.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：图片压缩管理器
 */
public class ImgCompressManager {
    private static final String TAG = "ImgCompressManager";
    private static volatile ImgCompressManager instance;
    public static final int DEFAULT_COUNT = 3;
    private static final int MODE_DEFAULT = 1;
    // 磁盘缓存的默认目录名称
    private static String diskCacheDirName = "ImgCompressManager_disk_cache";
    /**
     * Output directory, fixed at construction; it is null when createCacheDir could not prepare
     * the directory.
     */
    private final File baseDir;
    /**
     * When set, this replaces the source-derived file name. It lives on the shared instance, so it
     * applies to all later calls until it is reset.
     */
    private String outputName;
    private int sampleCount = DEFAULT_COUNT;
    private File cacheFile;

    /**
     * 获取磁盘缓存的默认存储目录
     */
    private synchronized static File getDiskCacheDir(Context context) {
        return createCacheDir(context, diskCacheDirName);
    }

    /**
     * Returns dirName under the context's internal cache directory, creating it if absent. Returns
     * null when that directory, or the .nomedia directory, cannot be made.
     */
    private static File createCacheDir(Context context, String dirName) {
        File diskCacheDir = null;
        File externalCacheDir = context.getCacheDir();

        if (externalCacheDir != null) {
            File cacheDir = new File(externalCacheDir, dirName);
            // mkdirs returns false for a directory that already exists, so the existence check
            // accepts one created earlier.
            if (cacheDir.mkdirs() || (cacheDir.exists() && cacheDir.isDirectory())) {
                diskCacheDir = cacheDir;
                // The .nomedia entry goes in the cache root rather than inside dirName; if it
                // cannot be made, the whole result becomes null.
                File nomediaDir = new File(externalCacheDir + "/.nomedia");
                if (!(nomediaDir.mkdirs() || (nomediaDir.exists() && nomediaDir.isDirectory()))) {
                    diskCacheDir = null;
                }
            }
        } else {
            if (android.util.Log.isLoggable(TAG, android.util.Log.ERROR)) {
                android.util.Log.e(TAG, "default disk cache dir is null");
            }
        }
        return diskCacheDir;
    }

    /**
     * Builds the instance on first use from the application-wide context, so no caller has to
     * supply a Context.
     */
    public static ImgCompressManager getInstance() {
        if (instance == null) {
            instance = new ImgCompressManager(getDiskCacheDir(MyApplication.getInstance()));
        }
        return instance;
    }

    private ImgCompressManager(File baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Returns this so the name can be chained directly before a compress call.
     */
    public ImgCompressManager setOutputName(String name) {
        this.outputName = name;
        return this;
    }

    /**
     * 压缩图片
     *
     * @param imageFile 源文件
     * @return 输出文件
     */
    public File compressImage(@NonNull File imageFile) {
        File file;
        // Without outputName, the source's own name and extension are reused, so compressing the
        // same source again overwrites the same cache file. With outputName, ".jpg" is appended.
        String outputFilename = baseDir.getAbsolutePath() + File.separator + (TextUtils.isEmpty(outputName) ? imageFile.getName() : outputName + ".jpg");
        String filename = imageFile.getAbsolutePath();
        // getImageSize reads only the header, so these sizes are as stored, before the EXIF
        // rotation is applied later in compressAndSave.
        int degree = getExifRotation(filename);
        int srcWidth = getImageSize(filename)[0];
        int srcHeight = getImageSize(filename)[1];
        int outWidth = srcWidth;
        int outHeight = srcHeight;

        // 宽高不能为奇数
        if (srcWidth % 2 == 1) {
            outWidth = srcWidth + 1;
        }
        if (srcHeight % 2 == 1) {
            outHeight = srcHeight + 1;
        }

        // 最长边
        int longSide = outWidth > outHeight ? outWidth : outHeight;
        // 短边
        int shortSide = outWidth > outHeight ? outHeight : outWidth;
        // 短边与长边之比
        double scale = (double)shortSide / longSide;

        long maxSize;
        // Near-square case, where the short side is more than 9:16 (0.5625) of the long side. The
        // long side then selects one of four size tiers.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                if ((imageFile.length() / 1024) < 150) {
                    // A small source under 150 KB is returned as-is, and no copy is written to the
                    // cache.
                    return imageFile;
                }

                // The ceiling is 150 KB scaled by area relative to 1664x1664, with a floor of 60.
                // For example, 1200x1600 gives 1920000/2768896*150, which is about 104 KB.
                maxSize = (long) ((shortSide * longSide) / Math.pow(1664, 2) * 150);
                if (maxSize < 60) {
                    maxSize = 60;
                }
            } else if (longSide >= 1664 && longSide < 4990) {
                // From here on, outWidth holds the short side and outHeight the long side,
                // whatever the source orientation.
                outWidth = shortSide / 2;
                outHeight = longSide / 2;
                // Example: 3000x4000 is halved to 1500x2000, and 3000000/6225025*300 gives a
                // ceiling of 144 KB.
                maxSize = (long) ((outWidth * outHeight) / Math.pow(2495, 2) * 300);
                if (maxSize < 60) {
                    maxSize = 60;
                }
            } else if (longSide >= 4990 && longSide < 10240) {
                // Quarters both sides for long sides from 4990 up to, but not including, 10240.
                outWidth = shortSide / 4;
                outHeight = longSide / 4;
                maxSize = (long) ((outWidth * outHeight) / Math.pow(2560, 2) * 300);
                if (maxSize < 100) {
                    maxSize = 100;
                }
            } else {
                // Above 10240, dividing by longSide/1280 brings the long side to roughly 1280; for
                // example, 12800 gives a multiple of 10.
                int multiple = longSide / 1280 == 0 ? 1 : longSide / 1280;
                outWidth = shortSide / multiple;
                outHeight = longSide / multiple;
                maxSize = (long) ((outWidth * outHeight) / Math.pow(2560, 2) * 300);
                if (maxSize < 100) {
                    maxSize = 100;
                }
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // A source under 1280 on its long side and under 200 KB is returned unchanged.
            if (longSide < 1280 && (imageFile.length() / 1024) < 200) {
                return imageFile;
            }
            // The multiple is at least 1, so small sources keep their size. Example: 1080x1920
            // (ratio exactly 0.5625) keeps 1080x1920, and 2073600/3686400*400 gives a ceiling of
            // 225 KB.
            int multiple = longSide / 1280 == 0 ? 1 : longSide / 1280;
            outWidth = shortSide / multiple;
            outHeight = longSide / multiple;
            maxSize = (long) ((outWidth * outHeight) / (1440.0 * 2560) * 400);
            if (maxSize < 100) {
                maxSize = 100;
            }
        } else {
            // Long, thin images with a ratio of 0.5 or below. Here 1280/scale is the long side
            // that a picture with a 1280 short side would have, and rounding up keeps the short
            // side near 1280 or under. Example: 1000x4000 has scale 0.25, a multiple of
            // ceil(4000/5120) = 1, and a ceiling of 4000000/6553600*500, which is 305 KB.
            int multiple = (int) Math.ceil(longSide / (1280.0 / scale));
            outWidth = shortSide / multiple;
            outHeight = longSide / multiple;
            maxSize = (long) ((outWidth * outHeight) / (1280.0 / scale * 1280) * 500);
            if (maxSize < 100) {
                maxSize = 100;
            }
        }

        file = compressAndSave(filename, outputFilename, outWidth, outHeight, degree, maxSize);

        return file;
    }

    /**
     * Builds a smaller preview. For near-square images the long side is capped at 1280 and the
     * ceiling is 60 KB; for elongated images the short side is capped at 720, with the other side
     * following the aspect ratio.
     */
    public File compressForDisplay(@NonNull File file) {
        int degree;
        String filename = file.getAbsolutePath();
        // Without outputName, a timestamp is used, so each call writes a new file instead of
        // replacing one.
        String outputFilename = baseDir.getAbsolutePath() + File.separator + (TextUtils.isEmpty(outputName) ? System.currentTimeMillis() : outputName) + ".jpg";

        // A fifth of the source length; it is kept only on the elongated paths, because the
        // near-square paths overwrite it with 60.
        long maxSize = file.length()/5;

        degree = getExifRotation(filename);
        int[] xy = getImageSize(filename);
        int outWidth = 0;
        int outHeight = 0;
        if (xy[0] <= xy[1]) {
            double scale = (double) xy[0] / xy[1];
            if (scale <= 1 && scale > 0.5625) {
                outWidth = xy[0] > 1280 ? 1280 : xy[0];
                // Example: 2000x3000 becomes 1280 wide and 1280*3000/2000 = 1920 tall, while
                // 1000x1500 stays as it is.
                outHeight = outWidth * xy[1] / xy[0];
                maxSize = 60;
            } else if (scale <= 0.5625) {
                // Example: 500x1000 has scale 0.5, so the height is capped at 720 and the width
                // becomes 720*500/1000 = 360.
                outHeight = xy[1] > 720 ? 720 : xy[1];
                outWidth = outHeight * xy[0] / xy[1];
            }else {
                // Only reached when the ratio is not a number in (0,1]; for example, 0/0 sizes
                // give NaN, which fails both comparisons.
                outHeight = outWidth = 0;
                maxSize = 0;
            }
        } else {
            // Landscape mirror of the branch above, with height and width swapping roles.
            double scale = (double) xy[1] / xy[0];
            if (scale <= 1 && scale > 0.5625) {
                outHeight = xy[1] > 1280 ? 1280 : xy[1];
                outWidth = outHeight * xy[0] / xy[1];
                maxSize = 60;
            } else if (scale <= 0.5625) {
                outWidth = xy[0] > 720 ? 720 : xy[0];
                outHeight = outWidth * xy[1] / xy[0];
            }else {
                outHeight = outWidth = 0;
                maxSize = 0;
            }
        }
        return compressAndSave(filename, outputFilename, outWidth, outHeight,
                degree, maxSize);
    }

    /**
     * Uses a bounds-only decode, so no pixel memory is allocated. Returns {width, height} as
     * stored in the file.
     */
    public int[] getImageSize(String imagePath) {
        int[] res = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);

        res[0] = options.outWidth;
        res[1] = options.outHeight;

        return res;
    }

    /**
     * 通过BitmapFactory.Options来缩放图片，读到内存中的是缩放后的
     * @param path
     *            要读取图片的路径
     * @param reqWidth
     *            缩放的宽度
     * @param reqHeight
     *            缩放的高度
     * @return 缩放后的Bitmap对象
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth,
                                       int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // This power-of-two search is kept only when the later ratio check finds that the image
        // already fits; otherwise its value is replaced.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        // 设置好缩放比例后，加载图片进内容
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // 按实际宽高与目标宽高的比率重新计算缩放比例
        int iHeightImage = options.outHeight;
        int iWidthImage = options.outWidth;
        int heightRatio = (int) Math.ceil((float) iHeightImage / (float) reqHeight);
        int widthRatio = (int) Math.ceil((float) iWidthImage / (float) reqWidth);
        // The larger rounded-up ratio wins, so neither side is left above the request by choice of
        // ratio. Example: 2000x3000 with a request of 1000x1500 gives ratios 2 and 2, so the
        // sample size is 2. No exact scaling follows, so the result only approximates the request.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Maps the EXIF orientation to degrees for rotateBitmap. Only the three pure rotations are
     * recognised; mirrored orientations and read failures give 0.
     */
    private int getExifRotation(String imgPath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int digree = 0;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
            return digree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private File compressAndSave(String srcPath, String desPath, int outWidth,
                                 int outHeight, int degree, long maxSize) {
        // Decoding at reduced size comes first, so the rotation copy and the quality loop both
        // work on the small bitmap.
        Bitmap bitmap = decodeSampledBitmap(srcPath, outWidth, outHeight);
        bitmap = rotateBitmap(degree, bitmap);
        return saveCompressed(desPath, bitmap, maxSize);
    }

    private static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Copies the region through the rotation matrix with filtering on. The bitmap passed in is
        // not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
    }

    /**
     * 保存压缩后图片到指定路径
     * @param outPath
     *            压缩后保存文件的路径
     * @param bitmap
     *            需要保存的图片
     * @param maxSize
     *            图片最大限制大小 kb为单位
     * @return 保存后的文件，目录无法创建时为null
     */
    private File saveCompressed(String outPath, Bitmap bitmap, long maxSize) {
        // The parent directory is the text before the last "/", so outPath must contain one.
        String path = outPath.substring(0, outPath.lastIndexOf("/"));
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 读取图片到ByteArrayOutputStream
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int option = 100;
        // Quality starts at 100 and drops by 6 while the JPEG is over maxSize KB, trying 100, 94,
        // 88, 82 and 76 before stopping. The result may therefore still exceed maxSize.
        while (baos.toByteArray().length / 1024 > maxSize && option > 80) {
            baos.reset();// 重置baos即清空baos
            option -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
        }
        // The bitmap is released once its bytes are in baos, so it must not be used after this
        // call.
        bitmap.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(outPath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
        } catch (IOException e) {
            // Write errors are only printed, and the File for outPath is returned whether or not
            // the write succeeded.
            e.printStackTrace();
        }
        return new File(outPath);
    }
}
