/*
 * Shows one mail or meeting attachment and lets the user view it inline, open it locally with
 * another app, save it elsewhere, or download it. createIntent packs the message and attachment;
 * readIntentExtras unpacks them, then onCreate registers this activity as a download status
 * listener for the server path, resolves the starting download state and shows the description
 * card. Download callbacks and a background save check post numbered messages to MyHandler, which
 * does the UI work: loading a URL in the WebView, showing toasts, rendering text and switching the
 * bottom download bar. localPath is shared state: resolveDisplayState and checkDownloadState fill
 * it, and inline viewing, local opening and saving depend on it.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.helper.SizeFormatter;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.DownloadStatusConfiguration;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.CallOtherOpenFile;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Description: 附件打开方式选择
 */
public class SelectSeeMethodsAttachActiviy extends Base2Activity implements View.OnClickListener,
        OnRetryableFileDownloadStatusListener {
    /**
     * Extra keys shared by createIntent and readIntentExtras; both sides must use these same
     * constants or the extras come back null.
     */
    protected static final String msgExtraKey = "serial_msg";

    protected static final String attachExtraKey = "serial_attach";

    protected static final String progressShowExtraKey = "progress_isShow";

    private String logTag = "SelectSeeMethodsAttachActiviy";

    private Button backButton;

    private Button menuButton;

    private TextView titleView;

    private WebView webView;

    /**
     * Page wrapper used by handler message 4: escaped TXT content is placed between htmlHead and
     * htmlTail, the page pulls jquery and email.js from the app's assets, and the viewport allows
     * zooming from 1.0 up to 2.0.
     */
    private String htmlHead = "<!doctype html><html lang=\"en\"> <head>   <meta charset=\"UTF-8\">    <meta name=\"viewport\"  content=\"width=device-width, target-densitydpi=high-dpi,"
            + "initial-scale=1.0, minimum-scale=1.0, maximum-scale=2.0\"/>"
            + "<meta name=\"format-detection\" content=\"telephone=yes\" />"
            + "<meta name=\"format-detection\" content=\"email=yes\" />"
            + "   <style type=\"text/css\">       *{margin:0px;padding:0px}       body{background-color:#FFF;max-width:100%;font-size:25px;padding:0px 0px 0px 0px;}   </style>"
            + "<script type='text/javascript' src='file:///android_asset/jquery.min.js'></script>"
            + "<script type='text/javascript' src='file:///android_asset/email.js'></script> </head>";

    private String htmlTail = "</html>";

    /**
     * 加载中对话框
     */
    private ProgressDialog loadingDialog;

    /**
     * URL that handler message 0 loads. loadAttachment assigns it before posting message 0, so
     * that message must always follow the assignment.
     */
    private String htmlPath = null;

    private View networkLoadingView; // 网络加载中

    // 底部下载布局
    private View bottomDownloadView;

    // 查看方式控件
    private TextView seeLineView;

    private TextView seeLocalView;

    private TextView saveView;

    // 附件描述控件
    private View attachDescriptionView;

    private ImageView iconView;

    private TextView attachNameView;

    private TextView attachSizeView;

    private TextView descriptionView;

    // 下载控件
    private ProgressBar downloadProgressBar;

    private View failView;

    // 附件上下文参数
    private MailAttachment attachment;

    private String fileName;

    private MailUserMessage mailMessage; // 消息主体

    private MeetingReplyLinkLocal meetingReplyLink;

    private MeetingAnnexsLocal meetingAnnex;

    private String serverPath; // 下载路径

    /**
     * Empty means no local copy is known yet. resolveDisplayState and checkDownloadState fill it
     * when a file is found or a download record is complete. loadAttachment uses it to choose
     * between the server file and uploading the local file first.
     */
    private String localPath = ""; // 本地路径

    private boolean progressShow = true; // 是否显示加载提示

    /**
     * Set under lock in loadAttachment and cleared in onPageFinished or when the upload fails;
     * while true, further inline-view requests return at once.
     */
    private boolean busy = false; // 防止重复线上查看

    /**
     * The handler holds the activity only through a weak reference, so messages queued by download
     * callbacks or the save thread do not keep a finished activity alive; messages that arrive
     * after it is collected are dropped.
     */
    private Handler handler = new MyHandler(SelectSeeMethodsAttachActiviy.this);

    private static class MyHandler extends Handler {
        private final WeakReference<SelectSeeMethodsAttachActiviy> activityRef;

        public MyHandler(SelectSeeMethodsAttachActiviy activity) {
            this.activityRef = new WeakReference<SelectSeeMethodsAttachActiviy>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectSeeMethodsAttachActiviy activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0: // 加载线上查看页面
                        Log.info(activity.logTag, "htmlPath:" + activity.htmlPath);
                        activity.webView.loadUrl(activity.htmlPath);
                        break;

                    case 1: // 提示消息
                        // Message 1 and message 4 call toString on msg.obj directly, so senders
                        // must always attach a non-null object.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    case 2:// 显示附件描述
                        activity.setDescriptionVisible(true);
                        break;

                    case 3: // 跳转另存界面
                        if (msg.obj != null) {
                            activity.startActivity(FileSavePathActivity.createIntent(activity, (Serializable) msg.obj));
                        }
                        break;

                    case 4:// 加载txt源码
                        // Escaping makes the file text display as literal characters instead of
                        // being parsed as markup; for example a line containing "<b>" appears with
                        // its angle brackets.
                        String text = TextUtils.htmlEncode(msg.obj.toString());
                        activity.webView.loadDataWithBaseURL("", activity.htmlHead + text + activity.htmlTail,
                                "text/html", "UTF-8", "");
                        break;

                    case 5: // 下载成功状态
                        activity.updateDownloadButton(FileDownloadStatus.on_download_ok);
                        break;

                    case 6: // 下载失败状态
                        activity.updateDownloadButton(FileDownloadStatus.on_download_fail);
                        break;

                    case 7: // 更新下载进度
                        // Percentage sent by onFileDownloadStatusDownloading. A value of 100 or
                        // more is treated as completion: message 5 is posted instead of drawing
                        // the bar, which moves the layout to the download-ok state and hides it.
                        final int itemProgress = (Integer) msg.obj;
                        if (itemProgress >= 100) {
                            sendEmptyMessage(5);
                            break;
                        }
                        if (activity.downloadProgressBar != null) {
                            activity.downloadProgressBar.setProgress(itemProgress);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 创建启动 SelectSeeMethodsAttachActiviy 的 Intent.
     */
    public static Intent createIntent(Context context, Serializable msg, Serializable attach, boolean isShowProgress) {
        // Keys are read back in readIntentExtras. msg must be a MailUserMessage paired with a
        // MailAttachment, or a MeetingReplyLinkLocal paired with a MeetingAnnexsLocal; any other
        // type leaves all attachment fields null.
        Intent intent = new Intent(context, SelectSeeMethodsAttachActiviy.class);
        intent.putExtra(msgExtraKey, msg);
        intent.putExtra(attachExtraKey, attach);
        intent.putExtra(progressShowExtraKey, isShowProgress);
        return intent;
    }

    /*
     * (non-Javadoc)
     * @see com.fendanix.hiibook.activitys.Base2Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_select_see);
        // Must run before initViews, which reads progressShow and fileName, and before the
        // listener registration below, which needs serverPath.
        readIntentExtras();

        initProgressDialog();
        initViews();
        initListeners();

        /* *********************设置下载状态监听器************************** */
        if (!TextUtils.isEmpty(serverPath)) {
            // The listener is registered only when there is a server path; onDestroy unregisters
            // under the same condition so the two stay paired.
            DownloadStatusConfiguration.Builder builder = new DownloadStatusConfiguration.Builder();
            builder.addListenUrl(serverPath);
            FileDownloader.registerDownloadStatusListener(this, builder.build());
        }

        // resolveDisplayState also sets localPath as a side effect. It can return
        // on_continue_download (4) or on_no_download (5); neither has a case here, so both fall to
        // default and show the wait-to-download bar.
        switch (resolveDisplayState()) {
            case 1:
                updateDownloadButton(FileDownloadStatus.on_download);
                break;
            case 2:
                updateDownloadButton(FileDownloadStatus.on_download_ok);
                break;
            case 3:
                updateDownloadButton(FileDownloadStatus.on_download_fail);
                break;

            default:
                updateDownloadButton(FileDownloadStatus.on_wait_download);
                break;
        }
        // 初始化查看
        handler.sendEmptyMessage(2);
    }

    private void readIntentExtras() {
        // Defaults to true, so the loading indicator is shown when the caller did not supply the
        // flag.
        progressShow = getIntent().getBooleanExtra(progressShowExtraKey, true);
        Serializable msg = getIntent().getSerializableExtra(msgExtraKey);
        // When msg is missing or of another type, every attachment field and serverPath stay null;
        // no listener is registered and resolveDisplayState returns on_wait_download.
        if (msg != null) {
            if (msg instanceof MailUserMessage) {
                mailMessage = (MailUserMessage) msg;
                // Precondition: when msg is a MailUserMessage the attach extra must be a non-null
                // MailAttachment, otherwise the cast or getName fails. The meeting branch below
                // has the same rule for MeetingAnnexsLocal.
                attachment = (MailAttachment) getIntent().getSerializableExtra(attachExtraKey);
                fileName = attachment.getName();
                serverPath = attachment.getServerPaht();
            } else if (msg instanceof MeetingReplyLinkLocal) {
                meetingReplyLink = (MeetingReplyLinkLocal) msg;
                meetingAnnex = (MeetingAnnexsLocal) getIntent().getSerializableExtra(attachExtraKey);
                fileName = meetingAnnex.getAnnexName();
                serverPath = meetingAnnex.getAnnexPath();
            }

        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        View title = findViewById(R.id.main_title);
        title.setBackgroundResource(R.drawable.main_title_bg);

        backButton = (Button) title.findViewById(R.id.back);

        titleView = (TextView) title.findViewById(R.id.title);
        menuButton = (Button) title.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);

        networkLoadingView = findViewById(R.id.net_jiazai); // 网络加载中
        // With progressShow false the indicator is hidden from the start, and the WebView
        // callbacks below also check progressShow, so it never reappears.
        if (!progressShow) {
            networkLoadingView.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links clicked inside the page load in this same WebView rather than leaving the
                // activity.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page ends the inline view, which lets loadAttachment run again.
                busy = false;
                if (progressShow && networkLoadingView != null) {
                    networkLoadingView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The back button loads about:blank just before finishing; skipping it here keeps
                // the indicator from flashing while the activity closes.
                if (!"about:blank".contentEquals(url)) {
                    if (progressShow && networkLoadingView != null) {
                        networkLoadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // This later call replaces the SINGLE_COLUMN setting above, so NARROW_COLUMNS is the
        // layout algorithm in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (fileName != null) {
            titleView.setText(fileName);
        }
        // 查看方式
        seeLineView = (TextView) findViewById(R.id.seeline); // 线上查看

        seeLineView.setVisibility(View.GONE);
        seeLocalView = (TextView) findViewById(R.id.seeLocal); // 本地打开
        saveView = (TextView) findViewById(R.id.save); // 另存

        // 底部下载布局
        bottomDownloadView = findViewById(R.id.bottom_download);
        // 附件描述控件
        attachDescriptionView = findViewById(R.id.attach_description);
        // These lookups are scoped to the description card, so the IDs only need to be unique
        // inside that layout.
        iconView = (ImageView) attachDescriptionView.findViewById(R.id.imgIcon);
        attachNameView = (TextView) attachDescriptionView.findViewById(R.id.attachName);
        attachSizeView = (TextView) attachDescriptionView.findViewById(R.id.attachSize);
        descriptionView = (TextView) attachDescriptionView.findViewById(R.id.description);
        // 默认文字
        descriptionView.setText(getResources().getString(R.string.attach_no_see_description_downlaod));
    }

    private void initListeners() {
        backButton.setOnClickListener(this);

        // 查看方式
        seeLineView.setOnClickListener(this); // 线上查看
        seeLocalView.setOnClickListener(this); // 本地打开
        saveView.setOnClickListener(this); // 另存
        // 底部下载布局
        bottomDownloadView.setOnClickListener(this);
    }

    /**
     * @Description:初始化ProgressDialog，这是一个等待旋转圈的小窗口
     */
    private void initProgressDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(R.string.title_jia_zai_zhong);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    // 线上查看附件或加载本地txt
    private void loadAttachment() {
        // The check and set of busy happen under the activity's lock so two quick clicks start
        // only one load; the lock is released before the slow work begins.
        synchronized (this) {
            if (busy) {
                return;
            }
            busy = true;
        }
        // Hides the description card so the WebView content underneath becomes visible.
        setDescriptionVisible(false);
        // Stays 0 when neither attachment kind is present, which falls to the default branch and
        // restores the description card.
        int fileType = 0;
        if (attachment != null) {
            fileType = attachment.getType();
        } else if (meetingAnnex != null) {
            fileType = meetingAnnex.getFileType();
        }
        switch (fileType) {
            case 1: // Word文件
            case 2: // Excel文件
            case 3: // PDF文件
            case 4: { // PPT文件,线上查看
                // Without a local copy, the inline URL is built from the server path with
                // getPathByType type 2; with one, the local file is uploaded first and the URL is
                // built from localPath with type 1.
                if (TextUtils.isEmpty(localPath)) {
                    if (attachment != null) {
                        if (!TextUtils.isEmpty(attachment.getServerPaht())) {
                            htmlPath = OnlinePahtUtils.post(FileUtils.getPathByType(attachment.getServerPaht(),
                                    2));
                        }
                    } else if (meetingAnnex != null) {
                        if (!TextUtils.isEmpty(meetingAnnex.getAnnexPath())) {
                            htmlPath = OnlinePahtUtils.post(FileUtils.getPathByType(meetingAnnex.getAnnexPath(), 2));
                        }
                    }
                    // Message 0 is posted whether or not htmlPath was assigned in this call.
                    handler.sendEmptyMessage(0);
                } else {
                    // 先上传本地文件,再线上查看
                    FileUpdownController.getInstance(getApplication()).queueTask(localPath, true, localPath,
                            0, new FileUpdownController.NettyFileSendListener() {
                                @Override
                                public void onSuccess(Message retryMsg, String filePath, String serverPath, Object data,
                                        Object extraData) {
                                    // Upload callback: the URL is built from this activity's
                                    // localPath rather than the serverPath argument, and handed to
                                    // the main thread through message 0.
                                    htmlPath = OnlinePahtUtils.post(FileUtils.getPathByType(
                                            SelectSeeMethodsAttachActiviy.this.localPath, 1));
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFailure(String filePath, String error, Object data, Object extraData) {
                                    Log.info(logTag, filePath + " send fail: " + error);
                                    // Clearing the guard lets the user try again; nothing is shown
                                    // to the user on failure beyond the log line.
                                    busy = false;
                                }

                                @Override
                                public void onProgress(String filePath, boolean isSend, Long progress, int percentage,
                                        Object data, Object extraData) {
                                    Log.info(logTag, filePath + " " + progress);
                                }
                            });
                }
            }
                break;

            // TXT is read from the local file and rendered through message 4. If there is no local
            // path or the text is empty, the break is skipped and control falls through into
            // default, which brings the description card back.
            case 6: { // TXT文件,直接打开
                if (!TextUtils.isEmpty(localPath)) {
                    String text = FileUtils.readTxtFile(localPath);
                    if (!TextUtils.isEmpty(text)) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = text;
                        handler.sendMessage(msg);
                        break;
                    }
                }

            }
            default:
                // Types that cannot be shown inline, and the empty TXT case above, end here by
                // showing the description card again.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * 显示或隐藏附件描述
     * 
     * @param describe
     */
    private void setDescriptionVisible(boolean describe) {
        // Stays 0 when there is no attachment, which selects the generic icon below.
        int fileType = 0;
        if (describe) {
            if (networkLoadingView != null) {
                networkLoadingView.setVisibility(View.INVISIBLE);
            }
            attachDescriptionView.setVisibility(View.VISIBLE);
            attachNameView.setText(fileName);

            // Starts as "0". The mail attachment's numeric size is turned into a string, while the
            // meeting annex length is already one. It is parsed as a double and truncated to long
            // before formatting, so "2048.7" becomes 2048 bytes; if parsing throws, the
            // unformatted string is shown as is.
            String size = "0";
            if (attachment != null) {
                fileType = attachment.getType();
                size = (attachment.getSize() + "");
            } else if (meetingAnnex != null) {
                fileType = meetingAnnex.getFileType();
                size = meetingAnnex.getLength();
            }
            try {
                size = SizeFormatter.formatSize(this, (long) Double.parseDouble(size));
            } catch (Exception e) {

            }
            attachSizeView.setText(size);

            // Type 9 reuses the video icon like type 5; type 7 and any unknown type get the
            // generic icon.
            switch (fileType) {
                case 1: // Word文件
                    iconView.setImageResource(R.drawable.attachment_word);
                    break;
                case 2: // Excel文件
                    iconView.setImageResource(R.drawable.attachment_excel);
                    break;
                case 3: // PDF文件
                    iconView.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 4: // PPT文件
                    iconView.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 5: // VIDEO文件
                    iconView.setImageResource(R.drawable.attachment_video);
                    break;
                case 6: // TXT文件
                    iconView.setImageResource(R.drawable.attachment_txt);
                    break;
                case 8: // AUDIO文件
                    iconView.setImageResource(R.drawable.attachment_voice);
                    break;
                case 9:
                    iconView.setImageResource(R.drawable.attachment_video);
                    break;
                case 10: // 压缩文件
                    iconView.setImageResource(R.drawable.attachment_rar);
                    break;

                default:
                    iconView.setImageResource(R.drawable.attachment_other);
                    break;
            }
        } else {

            attachDescriptionView.setVisibility(View.GONE);
        }
    }

    // 文件下载管理状态
    private interface FileDownloadStatus {
        /**
         * UI states of the bottom download bar; values 0 to 3 are also the cases onCreate switches
         * on after resolveDisplayState.
         */
        public static final int on_wait_download = 0;

        public static final int on_download = 1;

        public static final int on_download_ok = 2;

        public static final int on_download_fail = 3;

        public static final int on_continue_download = 4;

        public static final int on_no_download = 5;
    }

    private int checkDownloadState(String serverPath) {
        // Starts as the failure state, which is what FileDownloader statuses 0, 6, 7 and 8 leave
        // in place.
        int state = FileDownloadStatus.on_download_fail;
        // An empty path gives on_no_download and a path without a download record gives
        // on_wait_download, before any status is read.
        if (TextUtils.isEmpty(serverPath)) {
            state = FileDownloadStatus.on_no_download;
            return state;
        } else {
            final DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(serverPath);
            if (downloadFileInfo == null) {
                state = FileDownloadStatus.on_wait_download;
                return state;
            }
            // Statuses 1 to 4 and 9 map to on_continue_download, status 5 to on_download_ok, and
            // any status not listed to on_download. Only the completed case fills localPath, using
            // the file path the downloader stored.
            switch (downloadFileInfo.getStatus()) {
                case 0:
                case 6:
                case 7:
                case 8:
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                    state = FileDownloadStatus.on_continue_download;
                    break;
                case 5:
                    state = FileDownloadStatus.on_download_ok; // 下载完成
                    localPath = downloadFileInfo.getFilePath();
                    break;

                default:
                    state = FileDownloadStatus.on_download;
                    break;
            }
        }
        return state;
    }

    /**
     * 解析显示状态(初始化主消息和附件对象，包括初始化附件下载状态)
     */
    private int resolveDisplayState() {
        // Chooses the starting state. Example: mail attachment with status 2, message not isTo,
        // and its stored path exists → localPath is that path and the result is on_download_ok at
        // once. With status other than 2 and isTo true, the result comes straight from
        // checkDownloadState. Otherwise the stored path and then the hash-code target path are
        // tried; if isTo is true, localPath may still be set but the result again comes from
        // checkDownloadState. Also called from the save thread and the local-open click.
        int state = FileDownloadStatus.on_download_ok;
        if (attachment != null) {
            // 状态2表示已下载
            if (attachment.getStatus() != 2 && mailMessage.isTo()) {
                return checkDownloadState(serverPath);
            } else {
                if (!TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists()) {
                    localPath = attachment.getPath();
                    if (!mailMessage.isTo()) {
                        return state;
                    }
                }
                String targetPathHashCodePath = attachment.getTargetPathHashCodePath();
                if (new File(targetPathHashCodePath).exists()) {
                    localPath = targetPathHashCodePath;
                    if (!mailMessage.isTo()) {
                        return state;
                    }

                }
                return checkDownloadState(serverPath);
            }
        } else if (meetingAnnex != null) {
            if (meetingAnnex.getStatus() != 2 && meetingReplyLink.isTo()) {
                return checkDownloadState(serverPath);
            } else {
                if (!TextUtils.isEmpty(meetingAnnex.getLocalPath()) && new File(meetingAnnex.getLocalPath()).exists()) {
                    localPath = meetingAnnex.getLocalPath();
                    if (!meetingReplyLink.isTo()) {
                        return state;
                    }
                }
                String targetPathHashCodePath = meetingAnnex.getTargetPathHashCodePath();
                if (new File(targetPathHashCodePath).exists()) {
                    localPath = targetPathHashCodePath;
                    if (!meetingReplyLink.isTo()) {
                        return state;
                    }

                }
                return checkDownloadState(serverPath);
            }
        }
        // Reached only when neither an attachment nor a meeting annex was supplied.
        return FileDownloadStatus.on_wait_download;
    }

    /**
     * 根据下载状态更新底部下载布局
     * 
     * @param state
     */
    private void updateDownloadButton(int state) {
        // bottomDownloadView is null only before initViews; the progress bar and fail view are
        // looked up once on the first call and cached.
        if (bottomDownloadView != null) {
            if (downloadProgressBar == null) {
                downloadProgressBar = ((ProgressBar) bottomDownloadView.findViewById(R.id.xlistview_footer_progressbar));
            }
            if (failView == null) {
                failView = bottomDownloadView.findViewById(R.id.fail);
            }
            // on_no_download has no case, so that state leaves the bar as it was.
            switch (state) {
                case FileDownloadStatus.on_wait_download:
                    // The progress bar's tag marks a download in progress: only the on_download
                    // case sets it, startDownload returns while it is non-null, and the wait, fail
                    // and continue states clear it.
                    downloadProgressBar.setTag(null);
                    bottomDownloadView.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadProgressBar.setProgress(0);
                    failView.setVisibility(View.GONE);
                    ((TextView) bottomDownloadView.findViewById(R.id.text)).setText(R.string.text_download);
                    // The text view's tag holds true in states where a tap starts a download and
                    // false while downloading.
                    bottomDownloadView.findViewById(R.id.text).setTag(true);
                    break;
                case FileDownloadStatus.on_download:
                    downloadProgressBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_emailattach));
                    if (downloadProgressBar.getTag() == null) {
                        downloadProgressBar.setTag(getString(R.string.text_have_done_download));
                    }
                    failView.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    ((TextView) bottomDownloadView.findViewById(R.id.text)).setText(R.string.text_downloading);
                    bottomDownloadView.findViewById(R.id.text).setTag(false);
                    break;
                case FileDownloadStatus.on_download_ok:
                    // Completion swaps the description text and hides the whole bottom bar; the
                    // progress bar's tag is left as it is.
                    descriptionView.setText(getResources().getString(R.string.attach_no_see_description_downlaod_ok));

                    bottomDownloadView.setVisibility(View.GONE);
                    break;
                case FileDownloadStatus.on_download_fail:
                    downloadProgressBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_emailattach_fail));
                    downloadProgressBar.setTag(null);
                    downloadProgressBar.setProgress(0);
                    failView.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    ((TextView) bottomDownloadView.findViewById(R.id.text)).setText(R.string.text_download_agin);
                    bottomDownloadView.findViewById(R.id.text).setTag(true);
                    break;
                case FileDownloadStatus.on_continue_download:
                    // Same visuals as the failure case, including the fail drawable; only the
                    // label differs.
                    downloadProgressBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_emailattach_fail));
                    downloadProgressBar.setTag(null);
                    downloadProgressBar.setProgress(0);
                    failView.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    ((TextView) bottomDownloadView.findViewById(R.id.text)).setText(R.string.text_continue_dwonload);
                    bottomDownloadView.findViewById(R.id.text).setTag(true);
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) { // 后退。
            if (webView != null) {
                // Loading about:blank stops the current page before finish; onPageStarted skips
                // the indicator for that URL.
                webView.loadUrl("about:blank");
            }
            finish();
        } else if (v == bottomDownloadView) {// 底部下载布局
            startDownload();
        } else if (v == seeLineView) { // 线上查看
            descriptionView.setText(getResources().getString(R.string.attach_no_see_description));
            loadAttachment(); // 加载文件
        } else if (v == seeLocalView) { // 本地打开
            descriptionView.setText(getResources().getString(R.string.attach_no_see_description_downlaod_ok));
            handler.sendEmptyMessage(2); // 显示附件描述
            // If no local copy is known yet, resolveDisplayState is run again to fill localPath
            // from the stored paths or a completed download record; if still nothing is found, the
            // toast below reports the file as missing.
            if (TextUtils.isEmpty(localPath)) {
                resolveDisplayState();
            }
            File file = new File(localPath);
            if (file.exists()) {
                CallOtherOpenFile.openFile(this, file);
            } else {
                Toast.makeText(this, getString(R.string.tip_files_have_done_del), Toast.LENGTH_SHORT).show();
            }
        } else if (v == saveView) { // 另存
            descriptionView.setText(getResources().getString(R.string.attach_no_see_description_downlaod_ok));
            prepareSaveFile();
            // Records an analytics event named fileDownload on every save click, whether or not
            // the save screen opens.
            UmengUtils.logEvent(this, "fileDownload");
        }
    }

    /**
     * 下载文件从线上
     */
    private void startDownload() {
        // The guard and the switch to on_download, which sets the tag, happen under one lock so
        // repeated taps enqueue the download only once.
        synchronized (this) {
            if (downloadProgressBar != null && downloadProgressBar.getTag() != null) {
                return;
            }
            updateDownloadButton(FileDownloadStatus.on_download);
        }
        if (attachment != null) {
            // The download target is the hash-code target path, the same path resolveDisplayState
            // checks for a local copy later.
            FileUpdownController.getInstance(getApplication()).downloadFile(serverPath, attachment.getTargetPathHashCodePath());
        } else if (meetingAnnex != null) {
            FileUpdownController.getInstance(getApplication()).downloadFile(serverPath, meetingAnnex.getTargetPathHashCodePath());
        }
    }

    private void prepareSaveFile() {
        // Runs off the main thread because resolveDisplayState touches the file system; the result
        // comes back through handler message 3, which opens the save screen with the attachment
        // object, or message 1, which shows a toast.
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() { // 后台线程检查文件,再跳转另存界面
                    @Override
                    public void run() {
                        // The base folder for saved files is created first, so it exists before
                        // the save screen opens.
                        final String savepath = Constant.BASE_PATH + "file" + File.separator;
                        final File targetFile = new File(savepath);
                        if (!targetFile.exists()) {
                            targetFile.mkdirs();
                        }
                        // Only on_download_ok opens the save screen; for example an isTo message
                        // whose download record has status 5 qualifies, while a record still in
                        // progress gives the "no cached file" toast.
                        if (resolveDisplayState() == FileDownloadStatus.on_download_ok) {
                            if (attachment != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = attachment;
                                handler.sendMessage(msg);
                            } else if (meetingAnnex != null) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = meetingAnnex;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = getString(R.string.msg_not_fiels_cache);
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();// 暂停所有 WebView 的定时器，例如 JavaScript 定时器和动画，可用 resumeTimers() 恢复。
            webView.stopLoading(); // 停止当前页面
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers(); // 恢复所有的定时器
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the conditional registration in onCreate.
        if (!TextUtils.isEmpty(serverPath)) {
            FileDownloader.unregisterDownloadStatusListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back walks the WebView's history first; only when it has no history does the activity
        // handle the key normally. webView is set in initViews, so it is non-null here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The waiting, preparing, prepared and retrying callbacks leave the bar in its current state.
     */
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int speed) {

    }

    @Override
    public void onFileDownloadStatusFailed(String eventId, DownloadFileInfo downloadFileInfo,
            OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
        // 状态3表示下载失败
        if (attachment != null) {
            // Only the in-memory attachment objects change; message 6 then moves the bar to the
            // failure state through the handler.
            attachment.setStatus(3);
        }
        if (meetingAnnex != null) {
            meetingAnnex.setStatus(3);
        }
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        // Unlike the other callbacks, pausing updates the bar directly instead of posting a
        // message.
        updateDownloadButton(FileDownloadStatus.on_continue_download);

    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        // 状态2表示已下载
        if (attachment != null) {
            attachment.setStatus(2);

        }
        if (meetingAnnex != null) {
            meetingAnnex.setStatus(2);

        }
        // Message 5 shows the completed state; localPath is not set here but later, when
        // resolveDisplayState or checkDownloadState reads the completed record on open or save.
        handler.sendEmptyMessage(5);


    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float speed, long startPosition) {
        if (downloadFileInfo != null) {
            downloadFileInfo.getUrl();
            // Both sizes are converted to megabytes, which cancels out in the ratio. The
            // percentage is Math.round(ratio × 10000) divided by 100 with long integer division;
            // for 3 MB of 8 MB: 0.375 × 10000 = 3750, then 3750 / 100 = 37.
            float current = downloadFileInfo.getDownloadedSize(); // 单位字节
            float total = downloadFileInfo.getFileSize(); // 单位字节
            current = current / 1024f / 1024f;
            total = total / 1024f / 1024f;
            int percentage = (int) (Math.round((double) current / total * 100 * 100) / 100);
            Message msg = new Message();
            msg.what = 7;
            msg.obj = percentage;
            handler.sendMessage(msg);
        }
    }
}
