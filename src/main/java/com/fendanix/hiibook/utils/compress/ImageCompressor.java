/*
 * Shrinks an image in two decodes. The first pass reads only the source size, and the second,
 * sampled decode loads a smaller bitmap cheaply. A Matrix then scales that bitmap to the exact
 * target size and applies the EXIF rotation, and the result is compressed into a file. build()
 * copies the Builder's settings into final fields, so a compressor's settings never change after
 * it is made.
 */
package com.fendanix.hiibook.utils.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.fendanix.hiibook.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture for upload: it is scaled down (never up) to fit maxWidth x maxHeight with its
 * proportions kept, turned upright from its EXIF orientation, and written in the chosen format and
 * quality under the destination folder with the source's file name.
 */
public class ImageCompressor {

    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final String destinationDirectoryPath;

    private ImageCompressor(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.quality = builder.quality;
        this.compressFormat = builder.compressFormat;
        this.destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /**
     * Writes the shrunk copy of imageFile and returns it. Throws when the source is no picture or
     * the copy cannot be written.
     */
    public File compressToFile(File imageFile) throws IOException {
        String sourcePath = imageFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; for a file that cannot be read as an image they stay non-positive, which the
        // check below turns into an IOException.
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + sourcePath);
        }
        // The fit factor is capped at 1, so an image is never enlarged. With the default bounds of
        // 612x816, a 3000x4000 source gives min(0.204, 0.204) = 0.204 and a target of 612x816,
        // while a 400x300 source keeps ratio 1.
        float ratio = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        // Math.max(1, …) keeps a very thin image from rounding to a zero-sized side.
        int targetWidth = Math.max(1, Math.round(options.outWidth * ratio));
        int targetHeight = Math.max(1, Math.round(options.outHeight * ratio));

        // The sample size computed by ImageUtils makes the decode load fewer pixels. It only
        // brings the bitmap near the target size, so the matrix below does the exact scaling.
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(sourcePath, options);
        if (sampled == null) {
            throw new IOException("cannot decode: " + sourcePath);
        }
        Matrix matrix = new Matrix();
        // The factors are taken against the sampled bitmap, not the source, because sampling has
        // already shrunk it. For example, a 3000x4000 source sampled by 4 decodes to about
        // 750x1000, and a factor of 0.816 brings that to 612x816.
        matrix.postScale((float) targetWidth / sampled.getWidth(), (float) targetHeight / sampled.getHeight());
        // The rotation is added after the scale, so a turn of 90 or 270 degrees gives an output of
        // targetHeight x targetWidth.
        matrix.postRotate(exifRotation(sourcePath));
        // createBitmap can return the source bitmap itself when the matrix changes nothing, which
        // is why the cleanup below compares result with sampled before recycling.
        Bitmap result = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);

        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The output keeps the source's file name and extension whatever compressFormat is, so a
        // second source with the same name overwrites the earlier copy.
        File outFile = new File(dir, imageFile.getName());
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            result.compress(compressFormat, quality, out);
            out.flush();
        } finally {
            // Runs even when compress throws, so the stream is closed and the pixel memory of both
            // bitmaps is freed.
            out.close();
            if (result != sampled) {
                result.recycle();
            }
            sampled.recycle();
        }
        return outFile;
    }

    /**
     * Only the three plain rotation values map to degrees; a mirrored orientation or a missing tag
     * gives 0, and such an image is written without turning.
     */
    private static int exifRotation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Defaults are bounds of 612x816, quality 80 and JPEG. Each setter returns this for chaining,
     * and each build() copies the current values, so a later setter call does not change a
     * compressor that was already built.
     */
    public static class Builder {
        private float maxWidth = 612.0f;
        private float maxHeight = 816.0f;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        /**
         * The copies go to the app's cache folder unless another folder is set.
         */
        public Builder(Context context) {
            // The path is fixed when the Builder is made; the images subfolder is created only
            // when compressToFile first writes a file.
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(this);
        }
    }
}
