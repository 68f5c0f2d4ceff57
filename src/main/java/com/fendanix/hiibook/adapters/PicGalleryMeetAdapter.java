/*
 * Supplies a ViewPager with one page per attachment of a meeting record, each page showing a type
 * icon or the attachment's own picture. The constructor takes the attachment list from the
 * MeetingLinkLocal once and keeps it, so getCount and instantiateItem read the same list.
 * instantiateItem inflates a page, wires the optional click listener with the page position, and
 * passes the attachment at that position to initHeadIcon. initHeadIcon maps the attachment's file
 * type code to a drawable or, for type 7, loads the picture through AttahcImgLoader.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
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
import com.fendanix.hiibook.activitys.AttachPicGalleryActivity;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicGalleryMeetAdapter extends PagerAdapter {

    /**
     * Log tag used when the fallback picture load reports download progress.
     */
    private String tag = "PicGalleryAdapter";
    private LayoutInflater inflater;

    //图片加载配置
    private DisplayImageOptions options;
    private MeetingLinkLocal currentRlyMsg;
    /**
     * Read once at construction and never null afterwards. If the list's size changes, ViewPager
     * must be told through notifyDataSetChanged, as its page count comes from here.
     */
    private List<MeetingAnnexsLocal> attahs;
    private RecordUtil recordUtil;//录音播放
    /**
     * Must be set before pages are built, because instantiateItem attaches a click handler only
     * when this is non-null.
     */
    private AttachPicGalleryActivity.ViewPageListener listener;


    public PicGalleryMeetAdapter(Context context, MeetingLinkLocal rlyMeetLocal) {
        inflater = LayoutInflater.from(context);
        recordUtil = new RecordUtil();
        currentRlyMsg = rlyMeetLocal;
        if (rlyMeetLocal != null)
            attahs = rlyMeetLocal.getMeetingAnnexs();
        // An empty list is used when the record or its attachment list is null, so getCount
        // returns 0 instead of throwing. The options built next use hii_img_default for loading,
        // empty URI and failure. They cache in memory and on disk, apply EXIF orientation, decode
        // as RGB_565 and scale to the exact view size.
        if (attahs == null)
            attahs = new ArrayList<MeetingAnnexsLocal>();

        // 设置图片加载配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hii_img_default)
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

    }

    @Override
    public int getCount() {
        // One page per attachment; an empty list gives a pager with no pages.
        return attahs.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself, as returned by instantiateItem.
        container.removeView((View) object);
    }

    public void setListener(AttachPicGalleryActivity.ViewPageListener listener) {
        this.listener = listener;
    }


    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // attachToRoot is false because the page is added to the container explicitly below.
        View imageLayout = inflater.inflate(R.layout.pic_gallery_item, view, false);
        if (listener != null){
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per page, so each click reports the index of the
                    // attachment that page shows.
                    listener.onPageClick(v,position);
                }
            });
        }
        // 初始化图标图表
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView1);
        // ViewPager only asks for positions 0 to getCount()-1, so get stays in range while the
        // list is unchanged.
        initHeadIcon(imageView, attahs.get(position));

        view.addView(imageLayout, 0);
        // Returning the view itself as the key lets isViewFromObject and destroyItem work by
        // identity.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same instance, since key and view are one object.
        return view == object;
    }

    /**
     * Derives a type code from the attachment's name and fills imgView to match. Any exception,
     * such as a null attachment or name, is printed and leaves the layout's image in place.
     */
    private void initHeadIcon(ImageView imgView, MeetingAnnexsLocal attachment) {
        try {
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each code selects a fixed drawable, except 7, which loads the picture, and 12, which
            // sets nothing; unlisted codes get attachment_other.
            switch (FileTypeUtil.getFileType(attachment.getAnnexName())) {
                case 1:
                    imgView.setImageResource(R.drawable.attachment_word);
                    break;
                case 2:
                    imgView.setImageResource(R.drawable.attachment_excel);
                    break;
                case 3:
                    imgView.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 4:
                    imgView.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 5:
                    imgView.setImageResource(R.drawable.attachment_video);
                    break;
                case 6:
                    imgView.setImageResource(R.drawable.attachment_txt);
                    break;
                case 7:
                    // CENTER_INSIDE shrinks a large picture to fit but never enlarges a small one.
                    imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // When a local path is set and its file exists, the picture is loaded directly
                    // and the break leaves the switch, so the fallback load below is skipped.
                    if (attachment.getLocalPath() != null) {
                        File file;
                        file = new File(attachment.getLocalPath());
                        if (file.exists()) {
                            AttahcImgLoader.displayAttachment(false, imgView, attachment, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    // Only the bitmap is set here; this gallery starts no playback
                                    // after a load.
                                    if (arg1 != null) {
                                        ((ImageView) arg1).setImageBitmap(arg2);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                }
                            });
                            break;
                        }
                    }
                    // Reached when the local path is null or its file is missing; this load also
                    // logs each progress update.
                    AttahcImgLoader.displayAttachment(false, imgView, attachment, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            if (arg1 != null) {
                                ((ImageView) arg1).setImageBitmap(arg2);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }

                    }, new ImageLoadingProgressListener() {
                        /**
                         * @param imageUri
                         * 图像的网址
                         * @param arg1
                         * 查看
                         * @param arg2
                         * 为现在
                         * @param arg3
                         * 总数
                         */
                        @Override
                        public void onProgressUpdate(String imageUri, View arg1, int arg2, int arg3) {
                            Log.info(tag, "下载进度" + imageUri + " arg2" + arg2
                                    + " arg3" + arg3);
                        }
                    });
                    break;
                case 8:
                    imgView.setImageResource(R.drawable.attachment_voice);
                    break;
                case 9:
                    imgView.setImageResource(R.drawable.attachment_video);
                    break;
                case 10:
                    imgView.setImageResource(R.drawable.attachment_rar);
                    break;
                case 12:
                    // Type 12 keeps whatever image the layout set, scaled with FIT_CENTER.
                    break;
                default:
                    imgView.setImageResource(R.drawable.attachment_other);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
