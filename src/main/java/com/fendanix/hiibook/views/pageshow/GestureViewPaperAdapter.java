/*
 * A pager adapter that shows one page per mail attachment. instantiateItem inflates a page, wires
 * its photo tap listener, fills its PhotoView through loadAttachmentImage and adds it to the
 * container; destroyItem removes it again. For case 7 of FileTypeUtil.getFileType the image is
 * loaded from the local file, or downloaded through AttahcImgLoader with a percent label. Every
 * other case gets a fixed drawable. Taps and download percentages go to a listener of the
 * GestureViewPaperMeetAdapter.OnItemClickListener type, and setPrimaryItem records the page that
 * getPrimaryView returns.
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
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.starter.kit.imageloader.ILFactory;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 附件预览的 pager adapter
 */
public class GestureViewPaperAdapter extends PagerAdapter {

    private final static String TAG = GestureViewPaperAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private Context context = null;
    /**
     * Replaced on every createItemView, so it points at the most recently built page rather than
     * at any given position.
     */
    private ViewHolder holder = null;
    private List<MailAttachment> attachments;
    private View primaryView;
    public OnClickSJSTX clickListener;
    private View currentView;
    /**
     * Receives photo taps with the page position and download percentages; when it is null those
     * events are dropped.
     */
    private GestureViewPaperMeetAdapter.OnItemClickListener itemClickListener;

    /**
     * The view returned here is also the key that ViewPager later passes to isViewFromObject and
     * destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    /**
     * The list is kept by reference, so changes to it show up after notifyDataSetChanged. The
     * display options fall back to hii_img_default for an empty URI or a failed load, cache in
     * memory and on disk, honour EXIF orientation, decode to ARGB_8888 and scale exactly.
     */
    public GestureViewPaperAdapter(Context context, List<MailAttachment> attachments) {
        this.attachments = attachments;
        this.context = context;
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged, so all
     * pages are destroyed and rebuilt from the current list.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, not an exception.
        if (attachments != null) {
            return attachments.size();
        }
        return 0;
    }

    /**
     * Requires 0 <= position < attachments.size(), because attachments.get throws otherwise.
     * position is final so the tap callbacks can report it.
     */
    public View createItemView(ViewGroup container, final int position) {
        holder = null;
        currentView = inflater.inflate(R.layout.getture_item, null);
        // The empty listener makes the page clickable, so clicks on its background are consumed
        // and do nothing.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
            }
        });
        holder = new ViewHolder();
        holder.progressView = (TextView) currentView.findViewById(R.id.progress_value);
        holder.photoView = (PhotoView) currentView.findViewById(R.id.ivt_scanImage);
        holder.moreView = (ImageView) currentView.findViewById(R.id.imv_more);
        // INVISIBLE hides the more button but keeps its space in the layout, unlike GONE.
        holder.moreView.setVisibility(View.INVISIBLE);
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                if (itemClickListener != null) {
                    itemClickListener.onPhotoTap(arg0, position);
                }

            }

            // Taps outside the drawn image report the page position as well, passing
            // holder.photoView as the view.
            public void onOutsidePhotoTap() {
                if (itemClickListener != null) {
                    itemClickListener.onPhotoTap(holder.photoView, position);
                }

            }
        });
        loadAttachmentImage(holder.photoView, attachments.get(position));
        // The page is inflated without a parent and attached here filling the container; the image
        // load has already been started by this point.
        container.addView(currentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * ViewPager calls this with the page currently shown; it is stored only so that getPrimaryView
     * can return it.
     */
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryView = (View) object;
    }

    /**
     * The branch is picked by FileTypeUtil.getFileType on the attachment name. Any exception is
     * printed and the page is left as far as it got.
     */
    private void loadAttachmentImage(final PhotoView imageView, MailAttachment attachment) {
        try {
            Log.info(TAG, "图片路径:" + attachment.getPath());
            // CENTER is the default so the fixed drawables are drawn at their own size; case 7
            // switches to FIT_CENTER.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            switch (FileTypeUtil.getFileType(attachment.getName())) {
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
                    // image: show the local file if present, otherwise load it with progress
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    if (attachment.getPath() != null) {
                        File localImg = new File(attachment.getPath());
                        if (localImg.exists()) {
                            // The break skips the download below, so an existing local file is
                            // never fetched again.
                            ILFactory.getLoader().displayMeetContentImage(imageView, localImg, null);
                            break;
                        }
                    }
                    // Captured now because holder was just set for this page; the progress
                    // listener keeps this label even after later pages replace holder.
                    final TextView progressView = holder.progressView;
                    AttahcImgLoader.displayAttachment(
                            false,
                            imageView,
                            attachment,
                            displayOptions,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                }

                                @Override
                                public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                                    // On failure the view goes back to CENTER, so whatever it now
                                    // shows is drawn at its own size instead of fitted.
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
                                    // Doubles avoid integer division. For example, current 512 and
                                    // total 2048 give 25.0 and "25%", while 995 of 1000 gives
                                    // 99.5, which rounds to 100 and clears the label.
                                    long percent = Math.round(Double.valueOf(current).doubleValue() / Double.valueOf(total).doubleValue() * 100);
                                    if (percent >= 100) {
                                        progressView.setText("");
                                    } else {
                                        progressView.setText(percent + "%");
                                    }
                                    if (itemClickListener != null) {
                                        // The percentage is passed in the argPos slot with a null
                                        // attachment, so the listener sees download progress
                                        // through onItemClick.
                                        itemClickListener.onItemClick((int) percent, null);
                                    }
                                }
                            });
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
                // Case 12 sets no image, so the view keeps whatever the layout gave it.
                case 12:
                    break;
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
     * Holds the views of one page; only the latest instance is stored in holder.
     */
    public class ViewHolder {
        public PhotoView photoView;
        public TextView progressView;
        public ImageView moreView;
    }

    public interface OnClickSJSTX {
        void onPagerClick();
    }

    public void setClickListener(OnClickSJSTX argClickListener) {
        clickListener = argClickListener;
    }

    /**
     * The listener type is shared with GestureViewPaperMeetAdapter, so one implementation can
     * serve both pagers.
     */
    public GestureViewPaperMeetAdapter.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setListener(GestureViewPaperMeetAdapter.OnItemClickListener argItemClickListener) {
        this.itemClickListener = argItemClickListener;
    }
}
