/*
 * Shows one mail attachment as a single-page ViewPager item. instantiateItem inflates a page
 * holding a PhotoView, and loadAttachmentPreview either sets a fixed file-type icon or loads the
 * attachment's ".jpg" counterpart through AttahcImgLoader; once that bitmap arrives, it plays the
 * ".mp3" counterpart with a shared RecordUtil. When an image-and-voice merged attachment is
 * missing its split parts, a pool thread splits it and then calls notifyDataSetChanged on the UI
 * thread. Because getItemPosition returns POSITION_NONE, that call rebuilds the page and runs the
 * preview again against the new files. Photo taps go to the OnItemClickListener given to
 * setListener, and setPrimaryItem records the shown page for getPrimaryView.
 */
package com.fendanix.hiibook.views.pageshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GestureViewPaperTuyaAdapter extends PagerAdapter {
    /**
     * Page view most recently inflated by createItemView; it is overwritten on every rebuild of
     * the page.
     */
    private View itemView;
    private static final String TAG = GestureViewPaperTuyaAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context = null;
    /**
     * Holder for the most recently built page, reset on each createItemView call.
     */
    private ViewHolder holder = null;
    private MailAttachment currentAttachment = null;
    /**
     * Source of the attachment list; only its first attachment is ever previewed.
     */
    private MailUserMessage message;
    /**
     * Built once in the constructor and shared by both image loads in loadAttachmentPreview.
     */
    private DisplayImageOptions options;
    private OnItemClickListener itemClickListener;


    /**
     * A single player shared by every page build, so each completed image load plays audio through
     * this same instance, and releaseRecorder releases it.
     */
    private RecordUtil recordUtil = new RecordUtil();

    public OnClickSJSTX sjstxListener;
    /**
     * Last object the pager reported as primary; it is the page View itself because
     * instantiateItem returns the View as the page key.
     */
    private View primaryView;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned View is the page key, which isViewFromObject compares by identity and
        // destroyItem casts back to View.
        return createItemView(container, position);
    }


    /**
     * In the background split path the context is cast to Activity, so it must be an Activity
     * whenever merged attachments can be shown.
     */
    public GestureViewPaperTuyaAdapter(Context context, MailUserMessage user) {
        this.message = user;
        this.context = context;
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The same placeholder appears while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of four, and EXACTLY scales the decoded bitmap down to
        // the target view size.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hii_img_default)
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-create the page; that is
        // how a finished background split gets its new .jpg loaded and shown.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Only one page exists, so position is always 0 and the pager cannot be swiped to another
        // attachment.
        return 1;
    }

    /**
     * 初始化视图，并设置监听事件
     *
     * @param container
     * @param position
     * @return
     */
    public View createItemView(ViewGroup container, final int position) {
        holder = null;
        // Inflated without a parent, so the root's XML layout params are dropped; addView below
        // supplies MATCH_PARENT for both dimensions instead.
        itemView = inflater.inflate(R.layout.getture_item, null);
        // Setting any click listener marks the page clickable, so the page consumes clicks even
        // though this handler does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder = new ViewHolder();
        holder.photoView = (PhotoView) itemView
                .findViewById(R.id.ivt_scanImage);
        // A tap on the photo reports the pager position to itemClickListener, read at tap time;
        // with no listener set, taps are ignored.
        holder.photoView
                .setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view,
                                    position);
                        }
                    }

                    public void onOutsidePhotoTap() {

                    }
                });

        // The whole list is passed on, but loadAttachmentPreview reads only index 0.
        List<MailAttachment> attachmentList = message.getAttachs();
        loadAttachmentPreview(holder.photoView, attachmentList);
        container.addView(itemView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view instantiateItem added, so a POSITION_NONE rebuild doesn't leave stacked
        // pages in the container.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryView = (View) object;
    }

    public class ViewHolder {
        public PhotoView photoView;
    }

    private void loadAttachmentPreview(PhotoView imgView, List<MailAttachment> attachmentList) {
        try {
            // An empty or null list throws here; the catch at the end only prints the trace, and
            // the page keeps what the layout shows.
            final MailAttachment attachment = attachmentList.get(0);
            // CENTER keeps type icons at their own size; the image path switches to FIT_CENTER
            // further down.
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            // Each icon case sets its drawable and returns at once. Cases 7 and 12 break out to
            // the image loading below, and any type not listed gets the generic icon.
            int iconType = FileTypeUtil.getFileType(attachment.getName());
            switch (iconType) {
                case 1:
                    imgView.setImageResource(R.drawable.attachment_word);
                    return;
                case 2:
                    imgView.setImageResource(R.drawable.attachment_excel);
                    return;
                case 3:
                    imgView.setImageResource(R.drawable.attachment_pdf);
                    return;
                case 4:
                    imgView.setImageResource(R.drawable.attachment_ppt);
                    return;
                case 5:
                    imgView.setImageResource(R.drawable.attachment_video);
                    return;
                case 6:
                    imgView.setImageResource(R.drawable.attachment_txt);
                    return;
                case 7:
                    break;
                case 8:
                    imgView.setImageResource(R.drawable.attachment_voice);
                    return;
                case 9:
                    imgView.setImageResource(R.drawable.attachment_video);
                    return;
                case 10:
                    imgView.setImageResource(R.drawable.attachment_rar);
                    return;
                case 12:
                    // 图片与语音合成的文件：缺少拆分后的文件时在后台重新拆分
                    final String voicePath = attachment.getPath();
                    // The split is attempted only when the merged file itself exists; otherwise
                    // control goes straight to the load attempts below.
                    if (!TextUtils.isEmpty(voicePath) && new File(voicePath).exists()) {
                        final String jpgPath = FileMergeUtils.replaceExtension(voicePath, ".jpg");
                        final String name = attachment.getName();
                        final String mp3Path = FileMergeUtils.replaceExtension(voicePath, ".mp3");

                        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                File jpgFile = new File(jpgPath);
                                File mp3File = new File(mp3Path);
                                // Splits again only if either part is missing or has zero bytes,
                                // so the rebuild that follows a successful split skips this block.
                                if (!jpgFile.exists() || jpgFile.length() == 0 || !mp3File.exists() || mp3File.length() == 0) {
                                    // Strips the name from the path to get its directory. For
                                    // example, "/data/mail/a.ext" with name "a.ext" gives
                                    // "/data/mail/". Every occurrence of the name is removed, and
                                    // a path that doesn't contain it stays unchanged.
                                    String tuyaPath = voicePath.replace(name, "");
                                    // The name without its extension, for example "a", is passed
                                    // as the base name for the split parts.
                                    String title = FileMergeUtils.removeExtension(name);
                                    boolean result = FileMergeUtils.splitMergedFile(voicePath, tuyaPath, title);
                                    // On failure any .jpg at jpgPath is deleted, so the next build
                                    // sees it missing and tries the split again.
                                    if (!result) {
                                        File file = new File(jpgPath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
                    imgView.setImageResource(R.drawable.attachment_other);
                    return;
            }
            // Reached only for cases 7 and 12: the bitmap is scaled to fit, and the view bounds
            // follow its aspect ratio.
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setAdjustViewBounds(true);

            // Prefers the attachment's own path, but what gets loaded is its ".jpg" counterpart
            // from replaceExtension, not the file itself; the hash-code path is tried only when
            // this one is null or absent.
            if (attachment.getPath() != null
                    && new File(attachment.getPath()).exists()) {
                AttahcImgLoader.displayImage(FileMergeUtils.replaceExtension(attachment.getPath(), ".jpg"), imgView, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (view != null) {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                                //检查音频是否存在
                                String audioPath = FileMergeUtils.replaceExtension(attachment.getPath(), ".mp3");
                                // Audio plays only after the image has loaded, and only when the
                                // ".mp3" part exists. Every completed load plays it again on the
                                // same RecordUtil.
                                if (new File(audioPath).exists()) {
                                    recordUtil.play(audioPath);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
            else if (new File(attachment.getTargetPathHashCodePath()).exists()) {
                AttahcImgLoader.displayImage(FileMergeUtils.replaceExtension(attachment.getTargetPathHashCodePath(), ".jpg"), imgView, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (view != null) {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                                //检查音频是否存在
                                String audioPath = FileMergeUtils.replaceExtension(attachment.getTargetPathHashCodePath(), ".mp3");
                                // Same rule as the first listener: each completed load of this
                                // image plays the ".mp3" counterpart again if it exists.
                                if (new File(audioPath).exists()) {
                                    recordUtil.play(audioPath);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
            }
        } catch (Exception e) {
            // Failures on the UI thread are printed and swallowed, so createItemView still adds
            // the page to the container.
            e.printStackTrace();
        }
    }

    /**
     * Releases the RecordUtil that the load listeners use for playback.
     */
    public void releaseRecorder() {
        if (recordUtil != null) {
            recordUtil.release();
        }
    }

    public View getPrimaryView() {
        // Null until the pager first calls setPrimaryItem.
        return primaryView;
    }

    public void setSjstxListener(OnClickSJSTX sjstxListener) {
        this.sjstxListener = sjstxListener;
    }

    public interface OnClickSJSTX {
        public void onSjstxClick();
    }


    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Replaces any earlier listener; the tap handler reads the field at tap time, so a listener
     * set after the page is built still takes effect.
     */
    public void setListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //定义点击事件
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
