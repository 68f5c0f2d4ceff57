/*
 * Shows one mail message in a WebView with its header, reply bar and attachment rows. onCreate
 * reads the message, sender and reply flag from the launching Intent, builds the views, registers
 * a local broadcast receiver and hands body loading to a background task run by StateManager.
 * loadHtmlBody wraps raw HTML into a full page before it is displayed, and attachment rows go into
 * attachContainer. There is either a single download row from addDownloadItem or one row per
 * attachment from refreshAttachmentViews. The download row's look is driven by
 * updateDownloadState, which shares downloadThread, the downloading flag and progressHandler with
 * helper objects built with this activity. Every click goes through the single onClick, which
 * matches the clicked view by identity or by its MailAttachment tag.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.email.EmailAccount;
import com.fendanix.hiibook.email.util.SizeFormatter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailUserMessage;
import com.fendanix.hiibook.entitys.MailWriteRLySetting;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.pageshow.GestureAcitvity;
import com.fendanix.hiibook.presenter.MailDetailPresenter;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Logger;
import com.fendanix.hiibook.utils.PathUtil;
import com.fendanix.hiibook.utils.StateManager;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.WebViewInScollView;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements OnClickListener so that one onClick serves the title, reply-bar, download-row and
 * attachment-row clicks.
 */
public class MaildetailsActivity2 extends BaseActivity implements
        View.OnClickListener {

    String logTag = "MaildetailsActivity2";
    /**
     * Comes from the "email_msg_json" extra and stays null when that extra is missing, which
     * createIntent causes by passing a null account. The reply-all branch is the only place here
     * that checks it for null.
     */
    MailUserMessage mailMessage;

    private TextView titleView;
    private Button backButton;
    private Button actionButton;
    TextView senderView;

    TextView ccView;
    TextView bccView;
    TextView sizeView;

    View headerContent;
    private View headerView;

    private ViewGroup attachContainer;

    WebViewInScollView webView;

    // 回复，回复全部，转发，打印
    private View replyBar;
    private TextView replyButton;
    private TextView forwardButton;
    private TextView replyAllButton;
    private TextView printButton;

    private FragmentManager fragmentManager;
    private LayoutInflater inflater;

    /**
     * Receives the sender and the message in initViews. onKeyDown hands back presses to it while
     * the fragment back stack is non-empty.
     */
    MailDetailPresenter detailPresenter;
    private String sender;
    /**
     * Defaults to true. When false, initViews hides the whole reply bar.
     */
    private boolean needReply = true;

    /**
     * Guarded by the activity's lock in onClick. A download click only goes ahead when it reads
     * true, and it sets the flag to false as it proceeds.
     */
    boolean downloading = false;
    /**
     * Progress value shared with the progress helpers. ensureMinProgress raises it to a floor of
     * 97.
     */
    int downloadProgressValue = 0;
    Random random = new Random();
    /**
     * Built with this activity. onClick posts a message with what 4 and arg1 0 to it before
     * starting the download task.
     */
    MailDetailsHandler progressHandler = new MailDetailsHandler(this);

    /**
     * Download row views. downloadProgress and downloadHint are looked up lazily from this row the
     * first time updateDownloadState runs.
     */
    private View downloadItemView;
    ProgressBar downloadProgress;
    private View downloadHint;
    /**
     * At most one progress thread is kept. It is interrupted before a new one starts, on refresh,
     * on download failure and in onDestroy.
     */
    private Thread downloadThread;
    private DisplayMetrics displayMetrics;

    /**
     * The sender and message are written only when account is non-null, and the account itself is
     * stored as its key. need_rly is always written. Example: a null account yields an Intent
     * whose only extra is need_rly.
     */
    public static Intent createIntent(Context context, EmailAccount account, String sender,
                                      MailUserMessage message, boolean needReply) {
        Intent intent = new Intent(context, MaildetailsActivity2.class);
        if (account != null) {
            intent.putExtra("account", account.getAccountKey());
            intent.putExtra("sender", sender);
            intent.putExtra("email_msg_json", message);
        }
        intent.putExtra("need_rly", needReply);
        return intent;
    }

    /**
     * Extras are read before initViews because that method uses sender and needReply. The receiver
     * is registered before loading starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail_activity_2);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width used for the initial WebView scale comes from these resource metrics.
        displayMetrics = getResources().getDisplayMetrics();

        mailMessage = (MailUserMessage) getIntent().getSerializableExtra("email_msg_json");
        sender = getIntent().getStringExtra("sender");
        needReply = getIntent().getBooleanExtra("need_rly", true);
        initViews();
        bindClickListeners();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.way.fileDelete");
        filter.addAction("com.way.emailDownloadState");
        // downloadReceiver is set by a field initializer, so it already exists here. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);

        loadMailDetail();
    }

    private void loadMailDetail() {
        // Runs MailBodyLoadTask, built with this activity, through StateManager instead of on the
        // calling thread.
        StateManager.getInstance().execute(new MailBodyLoadTask(this));
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    private void initViews() {

        inflater = LayoutInflater.from(this);

        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundResource(R.drawable.title_bg);

        backButton = (Button) titleBar.findViewById(R.id.title_left_button);
        backButton.setBackgroundResource(R.drawable.title_back_btn_selector);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) titleBar.findViewById(R.id.title_textview);

        actionButton = (Button) titleBar.findViewById(R.id.title_right_button);

        // The title bar shows the sender string taken from the Intent, which may be null.
        titleView.setText(sender);

        headerView = findViewById(R.id.mail_header);

        headerContent = headerView.findViewById(R.id.header_content);
        senderView = (TextView) headerView.findViewById(R.id.sender_textview);

        ccView = (TextView) headerView.findViewById(R.id.cc);
        bccView = (TextView) headerView.findViewById(R.id.bcc);
        sizeView = (TextView) headerView.findViewById(R.id.size);

        attachContainer = (ViewGroup) findViewById(R.id.attach_container);

        replyButton = (TextView) findViewById(R.id.reply_button);
        forwardButton = (TextView) findViewById(R.id.forward_button);
        replyAllButton = (TextView) findViewById(R.id.reply_all_button); // 回复全部
        printButton = (TextView) findViewById(R.id.print_button);

        replyBar = findViewById(R.id.reply_bar);
        if (!needReply) {
            replyBar.setVisibility(View.GONE);
        }

        webView = (WebViewInScollView) findViewById(R.id.webview);
        // WebView timers are shared across the process, so this resumes them for every WebView,
        // not only this one.
        webView.resumeTimers();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Needed for the jQuery, email.js and viewport-scaling scripts that loadHtmlBody puts into
        // every page.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);// 设置可以支持缩放
        settings.setBuiltInZoomControls(true);// 设置出现缩放工具
        settings.setAllowFileAccess(true);

        final int width = this.displayMetrics.widthPixels;

        // The check is for API 19 and up. There, the initial scale comes from descending
        // pixel-width buckets with exclusive bounds. Examples: 720 gives 120, 650 gives 160, 480
        // gives 140, 320 gives 120 and 240 gives 100. Older versions always use 39.
        boolean mHasAndroid4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (mHasAndroid4) {
            if (width > 650) {
                webView.setInitialScale(120);
            } else if (width > 520) {
                webView.setInitialScale(160);
            } else if (width > 450) {
                webView.setInitialScale(140);
            } else if (width > 300) {
                webView.setInitialScale(120);
            } else {
                webView.setInitialScale(100);
            }
        } else {
            webView.setInitialScale(39);
        }

        settings.setDefaultFontSize(25);
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示滚动条
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示滚动条

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new MailDetailsLayoutListener(this));
        // onKeyDown reads this manager's back-stack count.
        fragmentManager = getSupportFragmentManager();
        detailPresenter = new MailDetailPresenter();
        detailPresenter.setSender(sender);
        detailPresenter.setMailMessage(mailMessage);

    }

    /**
     * Reduces the input to a single body element. It keeps the text from the first "<body" through
     * the end of the last "</body>" and adds either tag when it is missing. Example:
     * "<html><head></head><body>Hi</body></html>" becomes "<body>Hi</body>", plain "Hi" becomes
     * "<body>Hi</body>", and an empty string becomes "<body></body>".
     */
    private void loadHtmlBody(String html) {

        int indexStartBody = -1;
        if (!TextUtils.isEmpty(html)) {
            indexStartBody = html.indexOf("<body");
        }

        if (indexStartBody != -1) {
            html = html.substring(indexStartBody);
        } else {
            html = "<body>" + html;
        }

        int fdl = html.lastIndexOf("</body>");
        if (fdl != -1) {
            // 7 is the length of "</body>", so the cut keeps the closing tag.
            fdl += 7;
            html = html.subSequence(0, fdl).toString();
        } else {
            html = html + "</body>";
        }

        StringBuilder htmlBuilder;

        // Builds a page head that removes default margins and sets a white background and a 25px
        // font. It also loads jQuery and email.js from the app assets. The inline script rewrites
        // the viewport scale to 1/devicePixelRatio; a ratio of 2 gives initial-scale 0.5 and
        // maximum-scale 1.5.
        htmlBuilder = new StringBuilder("<!doctype html>").append("<html lang=\"en\"> ").append("<head>   <meta charset=\"UTF-8\">")
                .append("    <meta name=\"viewport\" id='viewport'   content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=2.0\"/>")
                .append("<meta name=\"format-detection\" content=\"telephone=yes\" />")
                .append("<meta name=\"format-detection\" content=\"email=yes\" />").append("   <style type=\"text/css\">").append("       *{margin:0px;padding:0px}")
                .append("       body{background-color:#FFF;max-width:100%;font-size:25px;padding:0px 0px 0px 0px;}").append("   </style>")
                .append("<script type='text/javascript' src='file:///android_asset/jquery.min.js'></script>")
                .append("<script type='text/javascript' src='file:///android_asset/email.js'></script>")
                .append("<script type='text/javascript'>var viewPortScale = 1 / window.devicePixelRatio;").append("$('#viewport').attr('content', 'initial-scale='+viewPortScale+', minimum-scale='+viewPortScale+', maximum-scale='+(viewPortScale+1)+' width=device-width');</script> ").append("</head>").append(html).append("</html>");
        webView.loadDataWithBaseURL("file:///android_asset", htmlBuilder.toString(), "text/html", "utf-8", null);

    }

    @SuppressLint("NewApi")
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        replyAllButton.setOnClickListener(this);

        printButton.setOnClickListener(this);

        // Page events go to MailDetailsWebViewClient, which is built with this activity.
        webView.setWebViewClient(new MailDetailsWebViewClient(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int entryCount = fragmentManager.getBackStackEntryCount();
        // The back key is consumed only while fragments are stacked. Otherwise the default
        // handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && entryCount > 0) {
            detailPresenter.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The progress thread is interrupted so it stops
        // working for a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
    }

    /** 附件下载监听 */
    private BroadcastReceiver downloadReceiver = new MailDetailsReceiver(this);

    /** 没有附件添加下载视图 */
    final void addDownloadItem() {
        // Adds a download row only when the message is flagged as having attachments but its list
        // is null or empty.
        if (mailMessage.getMailMessage().isHasAttach()
                && (mailMessage.getAttachs() == null || mailMessage.getAttachs().size() == 0)) {
            downloadItemView = inflater.inflate(R.layout.mail_attachment_download_item, null);
            TextView tv = ((TextView) downloadItemView.findViewById(R.id.download_textview));
            tv.setTag(true);
            // downloadItemView must be assigned before this call, because updateDownloadState does
            // nothing while the row is null. State 0 resets the row to "click to download".
            updateDownloadState(0);
            downloadItemView.setOnClickListener(this);
            attachContainer.addView(downloadItemView);
        }
    }

    /** 本地邮件添加列表 */
    final synchronized void refreshAttachmentViews() {
        // Synchronized on the activity, the same lock onClick uses for the downloading flag. Any
        // progress thread is interrupted first.
        List<MailAttachment> reqs = mailMessage.getAttachs();
        if (downloadThread != null) {
            downloadThread.interrupt();
        }

        if (reqs != null) {
            // This removes every row, including a download row, before one row per attachment is
            // added. A null list leaves the container unchanged.
            this.attachContainer.removeAllViews();
            Logger.log(logTag, "开始刷新附件列表界面:" + reqs.size());
            for (int i = 0; i < reqs.size(); i++) {
                Logger.log(logTag, "开始添加view" + reqs.get(i).getEmail_attach_id());
                View item;
                // Type 7 gets the thumbnail layout. Every other type gets the generic layout with
                // an icon chosen by the inner switch.
                switch (reqs.get(i).getType()) {
                    case 7:
                        item = inflater.inflate(R.layout.eea_mail_attach_item, null);
                        ((TextView) item.findViewById(R.id.name_textview)).setText(reqs.get(i)
                                .getName());
                        ((TextView) item.findViewById(R.id.eea_mail_annex_size)).setText(SizeFormatter.format(this, reqs
                                .get(i).getSize()));

                        // displayOptions is not declared in this class. Loading events go to
                        // imageLoadingListener.
                        AttahcImgLoader.displayAttachment(false, (ImageView) item.findViewById(R.id.eea_mail_annex_imageview), reqs.get(i), displayOptions,
                                imageLoadingListener);

                        item.setOnClickListener(this);
                        // The tag is what onClick's last branch uses to recognise an attachment
                        // row.
                        item.setTag(reqs.get(i));
                        this.attachContainer.addView(item);
                        break;

                    default:
                        item = inflater.inflate(R.layout.mail_attachment_item, null);
                        ((TextView) item.findViewById(R.id.name_textview)).setText(reqs.get(i)
                                .getName());
                        ((TextView) item.findViewById(R.id.size_textview)).setText(SizeFormatter.format(this, reqs
                                .get(i).getSize()));
                        item.setOnClickListener(this);
                        ImageView icon = ((ImageView) item
                                .findViewById(R.id.type_imageview));

                        // 按附件类型设置图标
                        switch (reqs.get(i).getType()) {
                            case 1:
                                icon.setBackgroundResource(R.drawable.attachment_word);
                                break;
                            case 2:
                                icon.setBackgroundResource(R.drawable.attachment_excel);
                                break;
                            case 3:
                                icon.setBackgroundResource(R.drawable.attachment_pdf);
                                break;
                            case 4:
                                icon.setBackgroundResource(R.drawable.attachment_ppt);
                                break;
                            case 5:
                                icon.setBackgroundResource(R.drawable.attachment_video);
                                break;
                            case 6:
                                icon.setBackgroundResource(R.drawable.attachment_txt);
                                break;
                            case 7:
                                AttahcImgLoader.displayAttachment(false, icon, reqs.get(i), displayOptions,
                                        imageLoadingListener);
                                break;
                            case 8:
                                icon.setBackgroundResource(R.drawable.attachment_voice);
                                break;
                            case 9:
                                icon.setBackgroundResource(R.drawable.attachment_video);
                                break;
                            case 10:
                                icon.setBackgroundResource(R.drawable.attachment_rar);
                                break;
                            // For type 12, when a file exists at the attachment path, two sibling
                            // paths are made with the suffixes .jpg and .mp3. They are passed with
                            // the original path and name to AttachConvertTask on StateManager.
                            case 12:
                                icon.setBackgroundResource(R.drawable.attachment_other);
                                String realpath = reqs.get(i).getPath();

                                if (new File(realpath).exists()) {
                                    String subject = reqs.get(i).getName();
                                    final String pdf_path = PathUtil.changeSuffix(realpath, ".jpg");
                                    final String txt_path = PathUtil.changeSuffix(realpath, ".mp3");
                                    StateManager.getInstance().execute(new AttachConvertTask(this, pdf_path, txt_path, realpath, subject));
                                }
                                break;
                            default:
                                icon.setBackgroundResource(R.drawable.attachment_other);
                                break;
                        }
                        Logger.log(logTag, "添加view结束");
                        // Tagged for the same reason as the thumbnail rows, so onClick can find
                        // the attachment.
                        item.setTag(reqs.get(i));
                        this.attachContainer.addView(item);
                        break;
                }

            }
        }
    }

    /**
     * Built with this activity and shared by every thumbnail load in refreshAttachmentViews.
     */
    private ImageLoadingListener imageLoadingListener = new MailDetailsImageListener(this);

    public void installApk(String path, String subject) {
        Logger.log(path, "install path:" + path);
        File appFile = new File(path);
        if (appFile.exists()) {
            // 安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + appFile.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * 开启下载进度线程
     */
    private void startDownloadThread() {
        // Replaces any running progress thread, so at most one DownloadProgressThread is active.
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        downloadThread = new DownloadProgressThread(this);
        downloadThread.start();
    }

    /**
     * Only raises the value, never lowers it. Example: 40 becomes 97 and 99 stays 99.
     */
    final void ensureMinProgress() {
        if (downloadProgressValue < 97) {
            downloadProgressValue = 97;
        }
    }

    @Override
    protected void onResult(int action, UserLocal result, Object resultObje) {

    }

    @Override
    public void onClick(View v) {
        // Checks run top to bottom. Identity matches for title, reply-bar and download-row views
        // come first, then the attachment tag check.
        if (v == backButton) {
            finish();
        } else if (v == replyButton) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("回复", "1");
            // Sends a "rlyEmailDetail" analytics event with the reply key.
            UmengUtils.logEventWithParams(this, "rlyEmailDetail", map);

            // currentUser and mailAccount are not declared in this class. Both branches build the
            // same reply setting, except that withSourceEmail is set to true only when the user's
            // email flag is 1.
            if (currentUser != null && currentUser.getIsWithEmail() == 1) {
                MailWriteRLySetting setting = new MailWriteRLySetting();
                setting.setReceiverState(1);
                setting.setWithThemState(2);
                setting.setWithSourceEmail(true);
                setting.setPageTitle("回复");
                startActivity(WriteMailActivity.createIntent(this,
                        mailAccount, setting, mailMessage.getMailMessage()));
            } else {
                MailWriteRLySetting setting = new MailWriteRLySetting();
                setting.setReceiverState(1);
                setting.setWithThemState(2);
                setting.setPageTitle("回复");
                startActivity(WriteMailActivity.createIntent(this,
                        mailAccount, setting, mailMessage.getMailMessage()));
            }


        } else if (v == forwardButton) {

            // Opens the compose screen in forward mode for the underlying message.
            startActivity(WriteMailActivity.createForwardIntent(this, mailAccount,
                    mailMessage.getMailMessage(), true));

        } else if (v == replyAllButton) {
            if (mailMessage == null) {
                Toast.makeText(this, "原始邮件不存在", Toast.LENGTH_SHORT).show();
            } else {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("回复全部", "1");
                UmengUtils.logEventWithParams(this, "rlyEmailDetail", map);

                startActivity(WriteMailActivity.createReplyAllIntent(this,
                        mailAccount, mailMessage.getMailMessage(), true));
            }

        } else if (v == printButton) {


        } else if (v == downloadItemView) {

            // Any network state other than 0 counts as unavailable here.
            if (((MyApplication) getApplication()).getNetworkState() != 0) {
                Toast.makeText(this, "目前网络不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            // 进入下载状态
            if (downloadProgress != null && downloadProgress.getTag() == null) {
                updateDownloadState(1);
                startDownloadThread();
            }
            // The download is started only if the flag is true. Clearing it under the lock stops a
            // second click from starting another download task.
            synchronized (this) {
                if (downloading) {
                    downloading = false;
                } else {
                    Logger.log(logTag, "目前正在下载");
                    return;
                }
            }
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = 0;
            progressHandler.sendMessage(msg);
            // Runs AttachDownloadTask, built with this activity, after the handler message has
            // been queued.
            StateManager.getInstance().execute(new AttachDownloadTask(this));


        } else if (v.getTag() != null && v.getTag() instanceof MailAttachment) {

            MailAttachment att = (MailAttachment) v.getTag();

            // Chooses the action from FileTypeUtil's type for the file path, not from the
            // attachment's stored type.
            switch (FileTypeUtil.getFileType(att.getPath())) {

                case 7:
                    List<MailAttachment> gestureAtts = mailMessage
                            .getAttachs();
                    // The position is the index whose id matches the clicked attachment, and it
                    // stays 0 when none match. Example: with ids [5, 9, 12], clicking id 9 gives
                    // 1.
                    int initPosition = 0;
                    for (int i = 0; i < gestureAtts.size(); i++) {
                        if (gestureAtts.get(i).getId() == att.getId()) {
                            initPosition = i;
                            break;
                        }
                    }

                    startActivity(GestureAcitvity.createIntent(this,
                            (Serializable) mailMessage.getAttachs(), true,
                            initPosition));
                    break;


                case 12:
                    // Opens the picture gallery for the whole message with no selected attachment
                    // and position 0.
                    startActivity(AttachPicGalleryActivity.createIntent(this,
                            mailMessage, null, 0));
                    break;
                case 13:
                    this.installApk(att.getPath(), att.getName());
                    break;

                default:
                    // Any other file type opens the screen for choosing how to view the
                    // attachment.
                    startActivity(SelectSeeMethodsAttachActiviy.createIntent(this,
                            mailMessage, att, true));
                    break;
            }
        }
    }

    /**
     * 更新下载附件状态
     * <p/>
     * progressBar 任务进度条显示状态 0:进入下载之前 1:开始下载 2:下载失败
     */
    public boolean updateDownloadState(int state) {
        // Returns true for states 0 and 2, which leave the row clickable for a new download. It
        // returns false for state 1, for unknown states and when there is no download row. A
        // text-view tag of true marks the clickable states.
        boolean success = false;
        if (downloadItemView != null) {
            if (downloadProgress == null)
                downloadProgress = (ProgressBar) downloadItemView.findViewById(R.id.down_progressbar);
            if (downloadHint == null)
                downloadHint = downloadItemView.findViewById(R.id.download_fail_hint);

            switch (state) {
                case 0:
                    downloadProgress.setTag(null);
                    downloadProgress.setVisibility(View.GONE);
                    downloadProgress.setProgress(0);
                    downloadHint.setVisibility(View.GONE);

                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setText("点击下载附件");
                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setTag(true);
                    success = true;
                    break;

                case 1:
                    // 初始化进度
                    downloadProgress.setProgressDrawable(getResources().getDrawable(R.drawable.mail_notstart_item_progressbar_bg));
                    // Sets the "started" marker only once. onClick reads it to avoid restarting
                    // the progress thread.
                    if (downloadProgress.getTag() == null)
                        downloadProgress.setTag("下载已经执行");
                    downloadHint.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setText("正在下载附件");
                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setTag(false);

                    success = false;
                    break;

                case 2:
                    // On failure the progress thread stops, the bar resets to 0 with the failure
                    // drawable and stays visible, and the hint appears. Clearing the tag lets the
                    // next click retry.
                    if (downloadThread != null) {
                        downloadThread.interrupt();
                    }
                    downloadProgress.setProgressDrawable(getResources().getDrawable(R.drawable.mail_download_fail_item_progressbar_bg));
                    downloadProgress.setTag(null);
                    downloadProgress.setProgress(0);
                    downloadHint.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);

                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setText("点击重新下载");
                    ((TextView) downloadItemView.findViewById(R.id.download_textview))
                            .setTag(true);

                    success = true;
                    break;

                default:
                    success = false;
                    break;
            }
        }
        return success;
    }
}
