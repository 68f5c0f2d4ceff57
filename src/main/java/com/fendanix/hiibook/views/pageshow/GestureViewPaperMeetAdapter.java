/*
 * A pager adapter for meeting annexes that builds pages as GestureViewPaperAdapter does, picking
 * each page's content by FileTypeUtil.getFileType on the annex name. Case 7 decodes the local file
 * when one exists; if decoding fails or there is no local file, it loads through AttahcImgLoader.
 * Case 12 shows a sibling .jpg and, when a sibling .mp3 exists, stores its path as a tag on the
 * PhotoView. One shared RecordUtil plays that tag: setPrimaryItem stops the current voice and
 * starts the new primary page's, destroyItem stops it when the primary page is destroyed, and
 * releaseRecorder stops it from outside.
 */
package com.fendanix.hiibook.views.pageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 会议附件预览的 pager adapter
 */
public class GestureViewPaperMeetAdapter extends PagerAdapter {

    private final static String TAG = GestureViewPaperMeetAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private Context context = null;
    private ViewHolder holder = null;
    private List<MeetingAnnexsLocal> annexes;
    private View primaryView;
    public OnClickSJSTX clickListener;
    private View currentView;
    private OnItemClickListener itemClickListener;
    /**
     * One player shared by all pages; setPrimaryItem stops it before each play, so at most the
     * primary page's voice is started.
     */
    private RecordUtil recordUtil;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    /**
     * RGB_565 uses two bytes per pixel and no alpha, half the memory of the ARGB_8888 used by the
     * mail adapter. The other display options are the same.
     */
    public GestureViewPaperMeetAdapter(Context context, List<MeetingAnnexsLocal> annexes) {
        this.annexes = annexes;
        this.context = context;
        recordUtil = new RecordUtil();
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages from the
     * current list.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (annexes != null) {
            return annexes.size();
        }
        return 0;
    }

    /**
     * Requires 0 <= position < annexes.size(). Unlike the mail adapter there is no more button,
     * and taps outside the drawn image are ignored.
     */
    public View createItemView(ViewGroup container, final int position) {
        holder = null;
        currentView = inflater.inflate(R.layout.getture_item, null);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
            }
        });
        holder = new ViewHolder();
        holder.progressView = (TextView) currentView.findViewById(R.id.progress_value);
        holder.photoView = (PhotoView) currentView.findViewById(R.id.ivt_scanImage);
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                if (itemClickListener != null) {
                    itemClickListener.onPhotoTap(arg0, position);
                }

            }

            public void onOutsidePhotoTap() {

            }
        });
        // Loading, including setting the voice tag for case 12, happens before the page is
        // attached, so the tag is already there when setPrimaryItem first sees the page.
        loadAnnexImage(holder.photoView, annexes.get(position));
        container.addView(currentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        return currentView;
    }

    /**
     * Clearing primaryView after stopping means the next setPrimaryItem counts as a change for any
     * page, so that page's voice starts.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == primaryView) {
            recordUtil.stopPlaying();
            primaryView = null;
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * ViewPager can call this repeatedly with the same page, and the identity check restarts
     * playback only on a real switch. For example, swiping from page 0 to page 1 stops page 0's
     * voice, reads the tag from page 1's PhotoView and plays it if it is a String.
     */
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null && object != primaryView) {
            recordUtil.stopPlaying();
            // The tag key is the PhotoView's own id. It is set only in case 12 when the .mp3
            // exists; any other value, including null, means nothing plays.
            Object voicePath = ((View) object).findViewById(R.id.ivt_scanImage).getTag(R.id.ivt_scanImage);
            if (voicePath instanceof String) {
                recordUtil.play((String) voicePath);
            }
        }
        // Stored even when object is null, so getPrimaryView can return null.
        primaryView = (View) object;
    }

    /**
     * Unlike the mail adapter, no scale type is set before the switch, so the icon cases keep
     * whatever scale type the PhotoView already has. Any exception is printed and the page is left
     * as far as it got.
     */
    private void loadAnnexImage(final PhotoView imageView, MeetingAnnexsLocal annex) {
        try {
            Log.info(TAG, "图片路径:" + annex.getLocalPath());
            switch (FileTypeUtil.getFileType(annex.getAnnexName())) {
                case 1:
                    imageView.setImageResource(R.drawable.attachment_word);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.attachment_excel);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.attachment_video);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.attachment_txt);
                    break;
                case 7:
                    // image: decode the local file if present, otherwise load it with progress
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    // Decoding runs inside createItemView, so the page is ready before it is
                    // attached, at the cost of doing the work during page creation.
                    if (annex.getLocalPath() != null && new File(annex.getLocalPath()).exists()) {
                        Bitmap bitmap = ImageUtils.decodeBitmap(annex.getLocalPath());
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // When the local file exists but cannot be decoded, the loader is used
                            // without a progress listener, and a failed load leaves the scale type
                            // at FIT_CENTER.
                            AttahcImgLoader.displayAttachment(
                                    false,
                                    imageView,
                                    annex,
                                    displayOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String arg0, View arg1) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String arg0, View view, FailReason arg2) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                                            if (view != null) {
                                                // The loaded URI is used as the log tag, next to the
                                                // bitmap and view widths.
                                                Log.info(arg0, "bitmap width:" + arg2.getWidth() + " ;view width:" + view.getWidth());
                                                ((PhotoView) view).setImageBitmap(arg2);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1) {

                                        }
                                    });
                        }

                    } else {
                        // Taken from holder while it still refers to this page, so progress is
                        // written to this page's label.
                        final TextView progressView = holder.progressView;
                        AttahcImgLoader.displayAttachment(
                                false,
                                imageView,
                                annex,
                                displayOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                                        if (view != null) {
                                            ((PhotoView) view).setScaleType(ImageView.ScaleType.CENTER);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                                        if (view != null) {
                                            ((PhotoView) view).setImageBitmap(arg2);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0, View arg1) {

                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                        // For example, 300 of 1200 gives 25.0 and "25%", while 995
                                        // of 1000 rounds 99.5 up to 100 and clears the label.
                                        // Unlike the mail adapter, progress is not forwarded to
                                        // itemClickListener.
                                        long percent = Math.round(Double.valueOf(current).doubleValue() / Double.valueOf(total).doubleValue() * 100);
                                        if (percent >= 100) {
                                            progressView.setText("");
                                        } else {
                                            progressView.setText(percent + "%");
                                        }
                                    }
                                });
                    }

                    break;
                case 8:
                    imageView.setImageResource(R.drawable.attachment_voice);
                    break;
                case 9:
                    imageView.setImageResource(R.drawable.attachment_video);
                    break;
                case 10:
                    imageView.setImageResource(R.drawable.attachment_rar);
                    break;
                case 12:
                    // plays the sibling .mp3 and shows the sibling .jpg of the annex file
                    if (annex.getLocalPath() != null) {

                        File localImg = new File(annex.getLocalPath());
                        if (localImg.exists()) {
                            String voicePath = FileMergeUtils.replaceExtension(annex.getLocalPath(), ".mp3");
                            File voiceFile = new File(voicePath);
                            // The tag is set only when the .mp3 exists, so pages without one stay
                            // silent when they become primary.
                            if (voiceFile.exists()) {
                                // The path is kept on the view; playback starts when the page
                                // becomes the primary item.
                                imageView.setTag(R.id.ivt_scanImage, voicePath);
                            }
                            String displayPath = FileMergeUtils.replaceExtension(annex.getLocalPath(), ".jpg");
                            // Loading the .jpg does not depend on the .mp3 existing, and a failed
                            // load leaves the view unchanged.
                            AttahcImgLoader.displayImage(
                                    displayPath,
                                    imageView,
                                    displayOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String arg0, View arg1) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                                        }

                                        @Override
                                        public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                                            if (view != null) {
                                                ((PhotoView) view).setImageBitmap(arg2);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1) {
                                        }
                                    });
                        }
                    } else {
                        // Without a local path the same steps run on getTargetPathHashCodePath,
                        // which must exist as a file before any voice or image is looked up.
                        String path = annex.getTargetPathHashCodePath();
                        File localImg = new File(path);
                        if (localImg.exists()) {
                            String voicePath = FileMergeUtils.replaceExtension(path, ".mp3");
                            File voiceFile = new File(voicePath);
                            if (voiceFile.exists()) {
                                imageView.setTag(R.id.ivt_scanImage, voicePath);
                            }
                            String displayPath = FileMergeUtils.replaceExtension(path, ".jpg");
                            AttahcImgLoader.displayImage(
                                    displayPath,
                                    imageView,
                                    displayOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String arg0, View arg1) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                                        }

                                        @Override
                                        public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                                            if (view != null) {
                                                ((PhotoView) view).setImageBitmap(arg2);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1) {
                                        }
                                    });
                        }
                    }
                    break;
                // Types without a case of their own, 11 among them, get the generic attachment
                // drawable.
                default:
                    imageView.setImageResource(R.drawable.attachment_other);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getPrimaryView() {
        return primaryView;
    }

    /**
     * Unlike the mail adapter's holder there is no more button; only the latest instance is kept
     * in holder.
     */
    public class ViewHolder {
        public PhotoView photoView;
        public TextView progressView;
    }

    /**
     * Stops voice playback started by type 12 pages. destroyItem stops it only for the primary
     * page, so call this when the pager goes away.
     */
    public void releaseRecorder() {
        if (recordUtil != null) {
            recordUtil.stopPlaying();
        }
    }

    public interface OnClickSJSTX {
        void onPagerClick();
    }

    public void setClickListener(OnClickSJSTX argClickListener) {
        clickListener = argClickListener;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setListener(OnItemClickListener argItemClickListener) {
        this.itemClickListener = argItemClickListener;
    }

    /**
     * Shared by both adapters. onPhotoTap receives the tapped view and the page position.
     * onItemClick is called by GestureViewPaperAdapter with a download percentage in argPos and a
     * null attachment.
     */
    public interface OnItemClickListener {
        void onItemClick(int argPos, MeetingAnnexsLocal argAttachment);

        void onPhotoTap(View arg0, int argPos);
    }
}
