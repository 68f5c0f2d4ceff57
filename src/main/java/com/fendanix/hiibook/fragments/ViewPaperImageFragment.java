/*
 * Shows one attachment as a page of a pager: a zoomable picture, a file-type icon, or, for file
 * type 12, a picture plus an accompanying mp3 played through RecordUtil. newInstance stores the
 * attachment in the arguments, onCreate reads it back and resolves its local copy, onCreateView
 * builds the image options and views, and loadData chooses a loader by the attachment's runtime
 * class. loadData depends on photoView and displayOptions, so it has an effect only after
 * onCreateView. Taps go to the pager's listener with this page's position. A long press or the
 * "more" dialog decodes a barcode from the local file, and the dialog also offers saving and
 * sharing.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fendanix.hiibook.activitys.BarcodeScanResultDialogActivity;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.activitys.MeetTransmitToActivity;
import com.fendanix.hiibook.barcode.utils.CodeUtils;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.ImgAttachDefaultUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.views.pageshow.CustomPaperAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPaperImageFragment extends BaseAbstractFragment{
    private String tag = "ViewPaperImageFragment";
    private View rootView;
    public PhotoView photoView;
    public TextView progressText;
    private ImageView moreButton;
    /**
     * Created fresh in each onCreateView and released in onDestroyView, so audio started for this
     * page stops when its view is torn down.
     */
    private RecordUtil recordUtil;

    /**
     * Set by the owner through setListener; every tap on the page or the photo reports to it with
     * position.
     */
    private CustomPaperAdapter.OnItemClickListener itemClickListener;

    /**
     * Only MeetingAnnexsLocal and MailAttachment are acted on; any other Serializable is kept but
     * nothing is loaded or resolved for it.
     */
    private Serializable attachmentData;
    /**
     * Index reported to the tap listener; stays 0 unless setPosition is called.
     */
    private int position = 0;
    private DisplayImageOptions displayOptions;

    private StandDialog shareDialog;
    private boolean enabled = false;
    /**
     * Filled only in onCreate from the argument attachment; the long press and the "more" dialog
     * both read it.
     */
    private String localFilePath = "";
    /**
     * The attachment goes into the arguments under "serial", the same key onCreate reads, so
     * Android can restore it when it re-creates the fragment.
     */
    public static ViewPaperImageFragment newInstance(Serializable data) {
        ViewPaperImageFragment fragment = new ViewPaperImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("serial", data);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rootView!=null){
            Log.info(tag,"remove add view");
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        releaseRecord();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A local path is resolved only for the two known attachment classes; for anything else
        // localFilePath keeps its empty default.
        if(getArguments()!=null){
            attachmentData = getArguments().getSerializable("serial");
            if(attachmentData instanceof MeetingAnnexsLocal){
                localFilePath = ((MeetingAnnexsLocal) attachmentData).checkLocalFileExist();
            }else if(attachmentData instanceof MailAttachment){
                localFilePath = ((MailAttachment) attachmentData).checkLocalFileExist();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new recorder per view, so the old instance released in onDestroyView is never reused.
        recordUtil =  new RecordUtil();
        // Failed or empty URIs fall back to the default drawable, and results are cached in memory
        // and on disk. EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel instead of
        // the 4 bytes of ARGB_8888. EXACTLY scales the decoded bitmap to the target size.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // attachToRoot is false because the pager container adds the returned view itself.
        View view = inflater.inflate(R.layout.getture_item,container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(final View view) {
        progressText = (TextView) view.findViewById(R.id.progress_value);
        photoView = (PhotoView) view.findViewById(R.id.ivt_scanImage);
        // Taps on the page background and taps on the photo both report the same position, so the
        // listener cannot tell them apart.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemView(v,position);
                }
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (itemClickListener != null) {
                    itemClickListener.onItemView(view,position);
                }
            }

            // This has no parameter, so it reports the root view passed to initViews instead of
            // the tapped view.
            public void onOutsidePhotoTap() {
                if (itemClickListener != null) {
                    itemClickListener.onItemView(view,position);
                }
            }
        });
        // Returning false leaves the long click unconsumed; the barcode scan uses the path
        // resolved in onCreate.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                scanBarcode(localFilePath);
                return false;
            }
        });
        moreButton = (ImageView) view.findViewById(R.id.imv_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    private void showMoreDialog(){
        // The three labels are handled below as save (onItem0Clicked), share (onItem1Clicked) and
        // barcode (onBottomClicked).
        String[] textsId = new String[]{
                getString( R.string.title_save_to_telphone),
                getString( R.string.mail_detail_shareTo),
                getString( R.string.analysis_barcode)
        };
        if(shareDialog==null){
            shareDialog = new StandDialog(getActivity(), R.style.framedialog);
        }

        shareDialog = new StandDialog(getActivity(), R.style.framedialog);
        // Copied into a final local so the nested listeners keep the path that was current when
        // the dialog opened.
        final String filePath = localFilePath;
        shareDialog.setTitleText(getString(R.string.title_dialog_share_info))
                .setTexts(textsId)
                .setMode(3)// 根据需要设置模式
                .setClickListener(new StandDialog.BottomStandDilogListener(){
                    @Override
                    public void onItem0Clicked(View v) {
                        // The whole attachment object is handed to the save screen, not just its
                        // path.
                        startActivity(FileSavePathActivity.createIntent(getActivity(),attachmentData));
                    }

                    @Override
                    public void onItem1Clicked(View v) {
                        // The same dialog instance is reused for the second-level menu: its title,
                        // texts and listener are replaced and it is shown again.
                        if(shareDialog==null){
                            shareDialog = new StandDialog(getActivity(), R.style.framedialog);
                        }
                        String[] textsId = new String[]{
                                getString( R.string.mail_detail_shareTo_WX_text),
                                getString(R.string.mail_detail_shareTo_QQ_text),
                                getString(R.string.mail_detail_shareTo_MEET_text)
                        };
                        shareDialog.setTitleText(getString(R.string.mail_detail_shareTo_text))
                                .setMode(3)// 根据需要设置模式
                                .setTexts(textsId);
                        shareDialog.setClickListener(new StandDialog.BottomStandDilogListener(){
                            @Override
                            public void onItem0Clicked(View v) {
                                ShareController.shareCompressedFileToWeixin( getActivity(), filePath, null);
                            }

                            @Override
                            public void onItem1Clicked(View v) {
                                ShareController.shareFileToQq( getActivity(),filePath, null);
                            }

                            @Override
                            public void onBottomClicked(View v) {
                                // Wraps the file as a reply link of type 2 holding a single annex
                                // of file type 7, the type that loadMeetingAnnex loads as a
                                // picture.
                                final MeetingReplyLinkLocal meetingReplyLinkLocal = new MeetingReplyLinkLocal();
                                meetingReplyLinkLocal.setType(2);
                                MeetingAnnexsLocal meetingAnnexsLocal = new MeetingAnnexsLocal();
                                meetingAnnexsLocal.setLocalPath(filePath);
                                meetingAnnexsLocal.setAnnexName(FileUtils.getFileName(filePath));
                                meetingAnnexsLocal.setFileType(7);
                                List<MeetingAnnexsLocal> meetingAnnexsLocalList = new ArrayList<>();
                                meetingAnnexsLocalList.add(meetingAnnexsLocal);
                                meetingReplyLinkLocal.setMeetingAnnexs(meetingAnnexsLocalList);
                                // Starting the transmit screen and logging the event are posted to
                                // the UI thread of the hosting activity.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(MeetTransmitToActivity.createIntent(getActivity(),null,meetingReplyLinkLocal));
                                        UmengUtils.logEvent(getActivity(),"action_email_share_meet");

                                    }
                                });
                            }
                        });
                        shareDialog.show();
                    }

                    @Override
                    public void onBottomClicked(View v) {
                        LogUtil.debug(tag,"barcode:"+filePath);
                        scanBarcode(filePath);
                    }
                });
        shareDialog.show();
    }
    /**
     * CodeUtils decodes a barcode from the image at the absolute path. On success the decoded text
     * is sent to BarcodeScanResultDialogActivity under the "email" extra; on failure a short toast
     * is shown. Exceptions thrown by the call itself are printed and swallowed.
     */
    private void scanBarcode(String filePath){
        try {
            CodeUtils.analyzeBitmap(new File(filePath).getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap bitmap, String qrCode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("email", qrCode);
                    Intent it = new Intent(getActivity(), BarcodeScanResultDialogActivity.class);
                    it.putExtras(bundle);
                    startActivity(it);
                }

                @Override
                public void onAnalyzeFailed() {
                    ToastUtil.showShortToast(getActivity(),getString(R.string.tip_read_barcode_failed));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData(){
        if(attachmentData!=null){
            if(attachmentData instanceof MeetingAnnexsLocal){
                loadMeetingAnnex(photoView,(MeetingAnnexsLocal)attachmentData);
            }else if(attachmentData instanceof MailAttachment){
                loadMailAttachment(photoView,(MailAttachment)attachmentData);
            }
        }
    }
    /**
     * Does nothing if onCreateView never ran, because recordUtil is still null then.
     */
    public void releaseRecord(){
        if(recordUtil!=null){
            recordUtil.release();
        }
    }


    public int getPosition() {
        return position;
    }

    /**
     * Only changes the index for later taps; listeners already set up read the field, so they pick
     * up the new value.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public CustomPaperAdapter.OnItemClickListener getListener() {
        return itemClickListener;
    }

    public void setListener(CustomPaperAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public Serializable getAttachmentData() {
        return attachmentData;
    }

    /**
     * Changes what loadData loads, but localFilePath is not recomputed, so the long press and the
     * dialog still use the path from the arguments.
     */
    public void setAttachmentData(Serializable attachmentData) {
        this.attachmentData = attachmentData;
    }
    /**
     * The file type is taken from the attachment name. Type 7 goes through AttahcImgLoader, and on
     * completion the bitmap is set on the returned view. Every other type shows an icon, but only
     * when a local copy exists. Type 12 also plays the mp3 next to that copy.
     */
    private void loadMailAttachment(final PhotoView imageView , final MailAttachment attachment){
        if(attachment==null || imageView==null) {
            return;
        }
        int type = FileTypeUtil.getFileType(attachment.getName());
        switch(type){
            case 7:
                AttahcImgLoader.displayAttachment(false ,imageView,attachment,displayOptions,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(view!=null){
                            ((PhotoView)view).setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                break;
            default:
                // Re-reads the attachment's local path here; this local variable shadows the field
                // and may differ from it after setAttachmentData.
                String localFilePath = attachment.checkLocalFileExist();
                if(!TextUtils.isEmpty(localFilePath)){
                    ImgAttachDefaultUtils.setAttachmentIcon(imageView,type,localFilePath);
                }
                if(type==12){
                    // The audio file is the local path with its extension replaced by ".mp3", and
                    // it plays only if that file exists.
                    String localAudioFile = FileMergeUtils.replaceExtension(localFilePath,".mp3");
                    if(new File(localAudioFile).exists()){
                        recordUtil.play(localAudioFile);
                    }
                }
                break;
        }
    }
    /**
     * Meeting annexes get a type-specific drawable, a downloaded or loaded picture, or a picture
     * plus audio. Any exception inside is printed and the page keeps whatever it already showed.
     */
    private void loadMeetingAnnex(final PhotoView imageView , final MeetingAnnexsLocal meetingAnnexsLocal){
        if(meetingAnnexsLocal==null || imageView==null) {
            return;
        }
        try {

            // CENTER is set first so the type icons are drawn unscaled in the middle; the picture
            // case below switches away from it.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            switch(FileTypeUtil.getFileType(meetingAnnexsLocal.getAnnexName())){
                case 10:
                    imageView.setImageResource(R.drawable.attachment_rar);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.attachment_word);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.attachment_excel);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.attachment_txt);
                    break;
                case 7:
                    // Pictures are fitted to the view, and the view bounds follow the bitmap's
                    // aspect ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    // When the file is already on disk it is decoded directly. The loader is used
                    // only if decoding returns null, and the return skips the progress-tracking
                    // load below.
                    if(meetingAnnexsLocal.getLocalPath()!=null && new File(meetingAnnexsLocal.getLocalPath()).exists()){
                        //已经下载
                        Bitmap bitmap = ImageUtils.decodeBitmap(meetingAnnexsLocal.getLocalPath());
                        if(bitmap!=null){
                            imageView.setImageBitmap(bitmap);
                        }else{
                            AttahcImgLoader.displayAttachment(false ,imageView,meetingAnnexsLocal,displayOptions,new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    Log.info(tag,s+";bitmap width:"+bitmap.getWidth()+" ;view width:"+view.getWidth());
                                    if(view!=null){
                                        ((PhotoView)view).setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                        return;
                    }
                    // The file is not on disk yet, so it is loaded through the loader with a
                    // progress listener that drives progressText.
                    AttahcImgLoader.displayAttachment(false ,imageView,meetingAnnexsLocal,displayOptions,new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Going back to CENTER lets the fallback drawable from displayOptions
                            // show at its own size instead of being stretched.
                            if(view!=null){
                                ((PhotoView)view).setScaleType(ImageView.ScaleType.CENTER);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if(view!=null){
                                Log.info(tag,s+";bitmap width:"+bitmap.getWidth()+" ;view width:"+view.getWidth());
                                ((PhotoView)view).setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    },new ImageLoadingProgressListener(){
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Progress is current/total as a rounded percentage: with current 512
                            // and total 2048 this gives 0.25 × 100 = 25, shown as "25%". At 100 or
                            // more the text is cleared.
                            long progress = Math.round(current / Double.valueOf(total) * 100);
                            if(progress>=100){
                                progressText.setText("");
                            }else{
                                progressText.setText(progress+"%");
                            }

                        }
                    });
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.attachment_voice);
                    break;
                case 5:
                case 9:
                    imageView.setImageResource(R.drawable.attachment_video);
                    break;
                // The base path is getLocalPath when set, otherwise getTargetPathHashCodePath. In
                // both branches nothing happens unless that file exists. When it does, the ".mp3"
                // sibling is played if present and the ".jpg" sibling is shown through
                // displayImage.
                case 12:
                    if(meetingAnnexsLocal.getLocalPath()!=null){
                        if(new File(meetingAnnexsLocal.getLocalPath()).exists()){
                            String localAudioFile = FileMergeUtils.replaceExtension(meetingAnnexsLocal.getLocalPath(),".mp3");
                            if(new File(localAudioFile).exists()) {
                                recordUtil.play(localAudioFile);
                            }
                            // The picture shown is the ".jpg" sibling of the local file, not the
                            // file itself.
                            AttahcImgLoader.displayImage(FileMergeUtils.replaceExtension(meetingAnnexsLocal.getLocalPath(),".jpg") , imageView, displayOptions,new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if(view!=null){
                                        ((PhotoView)view).setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }else{
                        // Without a stored local path, the hash-code target path is used as the
                        // expected location of the downloaded file.
                        String localFilePath = meetingAnnexsLocal.getTargetPathHashCodePath();
                        if(new File(localFilePath).exists()){
                            String localAudioFile = FileMergeUtils.replaceExtension(localFilePath,".mp3");
                            if(new File(localAudioFile).exists()) {
                                recordUtil.play(localAudioFile);
                            }
                            AttahcImgLoader.displayImage( FileMergeUtils.replaceExtension(localFilePath,".jpg"), imageView, displayOptions,new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if(view!=null){
                                        ((PhotoView)view).setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }
                    break;
                default:
                    // Any unlisted file type gets the generic attachment icon.
                    imageView.setImageResource(R.drawable.attachment_other);break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
