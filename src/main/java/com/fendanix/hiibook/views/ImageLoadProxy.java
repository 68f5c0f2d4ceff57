/*
 * Static helpers that send image requests through the Universal Image Loader singleton. init
 * builds the loader configuration and, through getImageLoader, stores the singleton in a shared
 * static field. Most display and load methods call that field directly, so init or getImageLoader
 * must run before them. Each options method builds a fresh DisplayImageOptions with memory and
 * disk caching and RGB_565 bitmaps; they differ in placeholder drawables, view reset and scaling.
 * The display methods bind the result to an ImageView, while the load methods hand a Bitmap to a
 * listener or return it.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fendanix.hiibook.R;

/**
 * static method to display image use {@link ImageLoader}
 * 
 * 
 */
public class ImageLoadProxy {
    /**
     * Memory cache limit in bytes, 1024 * 1024 * 10 = 10 MiB. It is used both as the configured
     * size and as the LRU cache capacity.
     */
    private static final int memoryCacheSize = 1024 * 1024 * 10;

    /**
     * Disk cache limit in bytes, 1024 * 1024 * 50 = 50 MiB.
     */
    private static final int diskCacheSize = 1024 * 1024 * 50;

    /**
     * Loader debug logs are written only if this is true when init runs.
     */
    private static boolean debugEnabled = false;

    private static ImageLoader imageLoader;

    /**
     * @return the {@link ImageLoader} instance whatever is initialized or not
     */
    public static ImageLoader getImageLoader() {
        // Fills the shared field on first use. ImageLoader.getInstance returns the library's
        // single instance, so later calls reuse the same object.
        if (imageLoader == null) {
            synchronized (ImageLoadProxy.class) {
                imageLoader = ImageLoader.getInstance();
            }
        }
        return imageLoader;
    }

    /**
     * init the {@link ImageLoader} configuration
     * 
     * @param context
     */
    public static void init(Context context) {
        ImageLoaderConfiguration.Builder conf = new ImageLoaderConfiguration.Builder(
                context);
        // LIFO loads the most recently requested image first, so rows just scrolled into view come
        // before requests queued earlier.
        conf.tasksProcessingOrder(QueueProcessingType.LIFO);
        conf.diskCacheSize(diskCacheSize);
        conf.memoryCacheSize(memoryCacheSize);
        // The LRU cache evicts the least recently used bitmaps once their total size passes
        // memoryCacheSize.
        conf.memoryCache(new LruMemoryCache(memoryCacheSize));

        if (debugEnabled) {
            conf.writeDebugLogs();
        }
        // Applies the built configuration to the shared instance; this call also fills the
        // imageLoader field that the display methods use.
        getImageLoader().init(conf.build());
    }

    //自定义options参数加载图片
    public static void displayWithOptions(String imgUri, ImageView imageView,
            DisplayImageOptions options) {
    	imageLoader.displayImage(imgUri, imageView, options);
    }

    // 使用默认头像占位图加载图片
    public static void displayImage(String imgUrl, ImageView imageView) {
    	// head_default is shown while loading, when the URL is empty and when loading fails.
    	imageLoader.displayImage(imgUrl, imageView, optionsForHead());
    }

    // 使用默认头像占位图加载图片，完成后刷新ImageView
    public static void displayRefreshed(String imgUrl,
            final ImageView imageView) {
    	imageLoader.displayImage(imgUrl, imageView, optionsForHead(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view, Bitmap loadedImage) {
                        // The view is cleared to null before the loaded bitmap is set, so it drops
                        // whatever drawable the loader showed and then draws the new bitmap.
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(loadedImage);
                    }

                });
    }

    public  static void loadTagged(String imgUrl, final ImageView imageView) {
    	// The URL stored as the view's tag records which image the view currently wants; a later
    	// call on the same view overwrites it.
    	imageView.setTag(imgUrl);
    	// loadImage does not bind to a view, so the view argument in these callbacks is not this
    	// ImageView; the bitmap is set by hand below.
    	imageLoader.loadImage(imgUrl, optionsForHead(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // The bitmap is applied only if the tag still equals this URI. If a reused
                        // row has since asked for another image, a slow earlier load does not
                        // overwrite it.
                        if (imageUri.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

  //加载本地图片
    public static void displayFileRefreshed(String imgUrl,
            final ImageView imageView) {
    	imageLoader.displayImage("file://" + imgUrl, imageView,
                optionsForHead(), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(loadedImage);
                    }

                });
    }

    public static void displayFile(String filePath,
            final ImageView imageView) {
    	imageLoader.displayImage("file://" + filePath, imageView,
                optionsForHead());
    }

    public static void displayFileWithLoading(String filePath,
            final ImageView imageView) {
    	// ic_photo_loading is shown while loading, for an empty URI and on failure.
    	imageLoader.displayImage("file://" + filePath, imageView,
                optionsWithPlaceholder(R.drawable.ic_photo_loading));
    }

    public static DisplayImageOptions optionsWithPlaceholder(int id) {
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves bitmap
        // memory but loses transparency.
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(id)
                .showImageOnFail(id).showImageOnLoading(id).build();
    }

    public static DisplayImageOptions optionsForAttachment() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.attachment_other)
                .showImageOnFail(R.drawable.attachment_other)
                .showImageOnLoading(R.drawable.attachment_other).build();
    }

    public static void displayWithListener(String satellitePath,
            final ImageView imageView,
            SimpleImageLoadingListener simpleImageLoadingListener) {
    	// No placeholders are set, so the view is cleared before loading and shows nothing until
    	// the image arrives or the listener acts.
    	imageLoader.displayImage(satellitePath, imageView, optionsExactScale(),
                simpleImageLoadingListener);
    }

    public static void displayWithProgress(String filePathUrl, ImageView imageView,
            int placeHolder,
            SimpleImageLoadingListener simpleImageLoadingListener,
            ImageLoadingProgressListener imageLoadingProgressListener) {
    	// The placeholder id covers the loading, empty-URI and failure states; progress updates go
    	// to the second listener.
    	imageLoader.displayImage(filePathUrl, imageView,
                optionsWithResetPlaceholder(placeHolder),
                simpleImageLoadingListener, imageLoadingProgressListener);
    }

    public static void displayWithPlaceholder(String url,
            ImageView imageView, int placeHolder) {
    	imageLoader.displayImage(url, imageView,
                optionsWithResetPlaceholder(placeHolder));
    }

    public static void loadWithListener(String filePath,
            SimpleImageLoadingListener listener) {
    	// The decoded bitmap reaches the caller only through the listener; nothing is displayed.
    	imageLoader.loadImage(filePath, optionsExactScale(), listener);
    }

    //获取缩略图
    public static Bitmap loadBitmapSync(String filePath) {
        // loadImageSync blocks the calling thread until the image is decoded. It uses the library
        // singleton directly, not the shared field.
        return ImageLoader.getInstance().loadImageSync(filePath,
                optionsThumbnail(R.drawable.app_logo));
    }

    public static DisplayImageOptions optionsExactScale() {
        // EXACTLY asks the loader to scale the decoded image to the exact target size, and
        // considerExifParams applies the rotation recorded in the file's EXIF data.
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions optionsOnFailure(int event) {
        // Only a failure image is set, so while loading the view keeps whatever it showed before.
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(event).build();
    }

    public static DisplayImageOptions optionsForHead() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .showImageOnLoading(R.drawable.head_default).build();
    }

    public static DisplayImageOptions optionsWithResetPlaceholder(int i) {
        // resetViewBeforeLoading clears the view before the placeholder appears, so a recycled
        // view does not briefly show its previous image.
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).showImageOnLoading(i)
                .showImageForEmptyUri(i).showImageOnFail(i).build();
    }

    public static DisplayImageOptions optionsThumbnail(int defaultResId) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // These 144 values are written into the BitmapFactory options, which are passed to the
        // loader as its decoding options.
        option.outWidth = 144;
        option.outHeight = 144;
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).decodingOptions(option)
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                .build();
    }
}
