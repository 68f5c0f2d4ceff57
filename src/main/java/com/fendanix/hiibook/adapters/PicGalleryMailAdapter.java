/*
 * Supplies a ViewPager with exactly one page that previews one attachment of a mail message, and
 * plays a second attachment as a recording once the picture has loaded. instantiateItem inflates
 * the page, wires the optional click listener and passes the page's ImageView and the message's
 * attachment list to initHeadIcon. initHeadIcon chooses which attachment to show and which to
 * play. It maps the shown one's file type code to a drawable, or for type 7 loads its picture
 * through AttahcImgLoader. attachVoice is adapter state: initHeadIcon writes it, and the load
 * callback reads it later to start playback through recordUtil.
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
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.List;

public class PicGalleryMailAdapter extends PagerAdapter{

    /**
     * Log tag used when the fallback picture load reports download progress.
     */
    private String tag = "PicGalleryMailAdapter";
    private LayoutInflater inflater;

    //图片加载配置
    private DisplayImageOptions options;
    /**
     * Not copied at construction; getAttachs is called again on every instantiateItem, so a page
     * reflects the list as it is when the page is built.
     */
    private MailUserMessage mailUserMsg;

    private RecordUtil recordUtil;//录音播放
    /**
     * Holds the non-type-7 attachment of a two-attachment message, which the image load callback
     * plays. Only initHeadIcon sets it and nothing clears it, so a value from an earlier page
     * build stays set if a later build finds no such attachment.
     */
    private MailAttachment attachVoice = null;

    /**
     * Must be set before pages are built: instantiateItem attaches a click handler only if this is
     * non-null at that moment, and views already built are not updated.
     */
    private AttachPicGalleryActivity.ViewPageListener listener;

    public PicGalleryMailAdapter(Context context,MailUserMessage mailUserMsg) {
        inflater = LayoutInflater.from(context);
        // One player per adapter, shared by both image load callbacks.
        recordUtil=new RecordUtil();

        // The message is not null-checked, so a null here makes instantiateItem throw on
        // getAttachs. The options built next show hii_img_default while loading, for an empty URI
        // and on failure. They cache in memory and on disk, apply EXIF orientation, decode as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and scale to the exact target
        // view size.
        this.mailUserMsg = mailUserMsg;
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
        // The gallery always has a single page, so the position given to instantiateItem is always
        // 0 and only reaches the click callback.
        return 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so the key object
        // can be cast back and removed directly.
        container.removeView((View) object);
    }

    public void setListener(AttachPicGalleryActivity.ViewPageListener listener) {
        this.listener = listener;
    }


    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        View imageLayout = inflater.inflate(R.layout.pic_gallery_item, view, false);
        if (listener != null){
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final so the handler reports the page it was created
                    // for.
                    listener.onPageClick(v,position);
                }
            });
        }
        // 初始化图标图表
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView1);
        List<MailAttachment> attahs = mailUserMsg.getAttachs();
        // Besides setting the image, this may set attachVoice, which the picture load callback
        // reads later.
        initHeadIcon(imageView, attahs);

        view.addView(imageLayout, 0);
        // Returning the view itself as the key is what lets isViewFromObject and destroyItem work
        // by identity.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same instance, since the key and the page view are one object.
        return view == object;
    }

    /**
     * Picks the attachment to preview. A lone attachment is shown whatever its type. With two, a
     * type 7 one becomes attachImg and any other becomes attachVoice. With two type 7 attachments
     * the later one wins and attachVoice is left as it was.
     */
    private void initHeadIcon(ImageView imgView, List<MailAttachment> attahs) {
        try {
            MailAttachment attachImg = null;
            // With zero or more than two attachments, or two with no type 7 among them, attachImg
            // stays null. getName then throws, and the catch below leaves the view with the
            // layout's own image.
            if (attahs.size() == 1) {
                attachImg = attahs.get(0);
            } else if (attahs.size() == 2) {
                for (int i = 0; i < attahs.size(); i++) {
                    // Example: for the list [x, y] where only y is type 7, the loop sets
                    // attachVoice = x and then attachImg = y; the result is the same for [y, x].
                    if (FileTypeUtil.getFileType(attahs.get(i).getName()) == 7) {
                        attachImg = attahs.get(i);
                    } else {
                        attachVoice = attahs.get(i);
                    }
                }
            }
            // FIT_CENTER is used for every icon case; the type 7 branch replaces it before
            // loading.
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each code selects a fixed drawable, except 7, which loads the attachment's own
            // picture, and 12, which sets nothing. Unlisted codes get attachment_other.
            switch (FileTypeUtil.getFileType(attachImg.getName())) {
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
                    // When the attachment has a local path whose file exists, it is loaded without
                    // a progress listener. The break then leaves the switch, so the fallback load
                    // below does not run.
                    if (attachImg.getPath() != null) {
                        File file;
                        file = new File(attachImg.getPath());
                        if (file.exists()) {
                            AttahcImgLoader.displayAttachment(false, imgView, attachImg, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    // arg1 is the view the load was started for; the bitmap is set
                                    // on it directly.
                                    if (arg1 != null) {
                                        ((ImageView) arg1).setImageBitmap(arg2);
                                    }
                                    // Playback starts only from onLoadingComplete, so a failed or
                                    // cancelled picture load plays nothing.
                                    if(attachVoice != null){
                                        if(attachVoice.getPath() != null){
                                            File file;
                                            file = new File(attachVoice.getPath());
                                            if(file.exists()){
                                                recordUtil.play(attachVoice.getPath());
                                            }
                                        }
                                        // This check runs independently of the local one above.
                                        // The server path is resolved under
                                        // Constant.PATH_ATTACH_MEET; for example, "v/1.amr"
                                        // becomes PATH_ATTACH_MEET + "/" + "v/1.amr" on Android.
                                        if(attachVoice.getServerPaht() != null){
                                            File file;
                                            file = new File(Constant.PATH_ATTACH_MEET + File.separator + attachVoice.getServerPaht());
                                            if(file.exists()){
                                                recordUtil.play(Constant.PATH_ATTACH_MEET + File.separator + attachVoice.getServerPaht());
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                }
                            });
                            break;
                        }
                    }
                    // Reached when the local path is null or its file is missing. The completion
                    // callback plays the recording the same way, and a progress listener is added
                    // to log each progress update.
                    AttahcImgLoader.displayAttachment(false, imgView, attachImg, options, new ImageLoadingListener() {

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
                            if(attachVoice != null){
                                if(attachVoice.getPath() != null){
                                    File file;
                                    file = new File(attachVoice.getPath());
                                    if(file.exists()){
                                        recordUtil.play(attachVoice.getPath());
                                    }
                                }
                                if(attachVoice.getServerPaht() != null){
                                    File file;
                                    file = new File(Constant.PATH_ATTACH_MEET + File.separator + attachVoice.getServerPaht());
                                    if(file.exists()){
                                        recordUtil.play(Constant.PATH_ATTACH_MEET + File.separator + attachVoice.getServerPaht());
                                    }
                                }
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
                            // Logged for every progress update the loader reports, so a large
                            // picture produces many lines.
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
                    // Type 12 sets no image, so the view keeps the layout's own source with
                    // FIT_CENTER.
                    break;
                default:
                    imgView.setImageResource(R.drawable.attachment_other);
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a null attachImg or a null name, is only printed;
            // instantiateItem still adds the page.
            e.printStackTrace();
        }
    }
}
