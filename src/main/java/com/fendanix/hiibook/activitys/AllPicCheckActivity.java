/*
 * Shows mail picture attachments full screen in a swipeable pager. It starts from the first
 * attachment of the message passed in the intent and, when the needSql extra is set, adds
 * attachments from neighbouring mails. The attachments list is shared by reference with the pager
 * adapter, so each change to it is followed by notifyDataSetChanged. The first page scroll starts
 * a local load whose results reach AttachmentCollectingListener, which posts them to the handler.
 * The handler puts the first batch in front, appends older batches at the end and starts the
 * request for older mails, while the menu button's tag tracks the attachment on screen.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;
import com.fendanix.hiibook.views.pageshow.GestureViewPaperAdapter;
import com.fendanix.hiibook.views.pageshow.GestureViewPaperMeetAdapter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 */
public class AllPicCheckActivity extends BaseActivity implements View.OnClickListener {


    private Button backButton;//返回按钮
    private TextView titleView;//标题
    private Button menuButton;//菜单按钮

    private View titleBar;

    private GestureViewPager pager;

    private GestureViewPaperAdapter adapter;

    private MailUserMessage mailUserMessage;

    /**
     * The adapter pages over this same instance (handed over in initViews), so it must be changed
     * in place and never reassigned.
     */
    private List<MailAttachment> attachments = new ArrayList();

    private static final String KEY_NEED_SQL = "needSql";

    /**
     * Set from the intent and cleared on the first page-scroll-state change, so the neighbour-mail
     * load starts at most once.
     */
    private boolean needSql = false;

    /**
     * Id of the opened mail, left at 0 when the message has no mail object; the listener drops
     * mails whose first attachment has this id, so the opened picture is not added twice.
     */
    Long currentMailId = 0L;

    private String tag = "AllPicCheckActivity";

    /**
     * Built on the first showSaveToast call and reused afterwards.
     */
    private Toast toast = null;

    /**
     * Set on the first save; it ends with a separator so file names are appended directly.
     */
    private String savePath;

    private static final String KEY_CURRENT_USER = "currentuser";

    private static final String KEY_MY_USER = "myuser";

    private static final String KEY_OTHER_USER = "otherUser";

    /**
     * These users are read from the intent on the first scroll and reused by the handler's
     * follow-up request for older mails.
     */
    private UserLocal currentUser;

    private LinkUser myUser;

    private LinkUser otherUser;

    /**
     * Receives load results and posts them to handler; it is given this activity so it can read
     * currentMailId and reach handler.
     */
    private ChildEmailMessageListener messageListener = new AttachmentCollectingListener(this);

    /**
     * Users are stored only when needSql is true, because only the load path reads them; a null
     * serializable leaves out "attachs" and the viewer opens with an empty pager.
     */
    public static Intent createIntent(Context context, Serializable serializable, boolean needSql, UserLocal currentuser, LinkUser myuser, LinkUser otherUser) {
        Intent intent = new Intent(context, AllPicCheckActivity.class);
        intent.putExtra(KEY_NEED_SQL, needSql);
        if (serializable != null)
            intent.putExtra("attachs", serializable);
        if (needSql) {
            intent.putExtra(KEY_CURRENT_USER, currentuser);
            intent.putExtra(KEY_MY_USER, myuser);
            intent.putExtra(KEY_OTHER_USER, otherUser);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultStatusBar = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.attah_picpage_gallery);
        // Only a MailUserMessage is used; any other type leaves the list empty.
        Serializable mAttachs = this.getIntent().getSerializableExtra("attachs");
        needSql = getIntent().getBooleanExtra(KEY_NEED_SQL, false);
        // Must run after setContentView and before anything touches menuButton, pager or adapter.
        // Looks up the title bar views and builds the adapter over attachments.
        initViews();
        initListeners();
        // Example: a message with attachments [A, B] gives A a mark holding B's path, adds only A,
        // and makes A the menu tag, so the pager starts with one page.
        if (mAttachs != null && mAttachs instanceof MailUserMessage) {
            mailUserMessage = (MailUserMessage) mAttachs;
            //取两个相邻图片显示
            List<MailAttachment> temps = mailUserMessage.getAttachs();
            if (temps != null && temps.size() > 0) {
                if (temps.size() > 1) {
                    temps.get(0).setMark(temps.get(1).getPath());
                }
                if (mailUserMessage.getMailMessage() != null) {
                    currentMailId = mailUserMessage.getMailMessage().getId();
                }
                attachments.add(temps.get(0));
            }

            if (attachments.size() > 0) {
                menuButton.setTag(attachments.get(0));
            }
        }
        // The adapter is attached after the start page is in the list, so the first layout already
        // shows it.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void initViews() {

        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
        menuButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        pager = (GestureViewPager) findViewById(R.id.pager);
        adapter = new GestureViewPaperAdapter(this, attachments);
        // The photo tap toggles the title bar; any page scroll hides it again.
        adapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion, MeetingAnnexsLocal path) {
            }

            @Override
            public void onPhotoTap(View view, int position) {
                if (titleBar.getVisibility() != View.VISIBLE) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
            }
        });
    }


    private void initListeners() {
        backButton.setOnClickListener(AllPicCheckActivity.this);
        menuButton.setOnClickListener(AllPicCheckActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(AllPicCheckActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(AllPicCheckActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 将附件保存到图片目录
     */
    private void saveAttachment(MailAttachment mailAttachment) {
        if (mailAttachment == null) {
            Toast.makeText(AllPicCheckActivity.this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
        } else {
            //判定图片保存目录是否为空
            if (savePath == null) {
                savePath = Constant.SAVE_DIR + "pic" + File.separator;
                File test = new File(savePath);
                if (!test.exists()) {
                    test.mkdirs();
                }
            }
            Log.info(tag, "dcimPath:" + savePath + mailAttachment.getName());
            // Refuses names that would resolve outside the save directory.
            if (!isInsideSaveDir(mailAttachment.getName())) {
                Toast.makeText(AllPicCheckActivity.this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            //判定文件是否在本地下载过
            if (mailAttachment.getPath() != null && FileUtils.copyFile(mailAttachment.getPath(), savePath + mailAttachment.getName())) {
                showSaveToast(AllPicCheckActivity.this, getString(R.string.tip_save_to) + savePath, R.drawable.toast_img_save);
            } else {
                //判断文件是一封邮件内的，直接通过缓存获取图片
                if (mailAttachment.getServerPaht() != null) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Constant.SERVER_URL + FileUtils.getPathByType(mailAttachment.getServerPaht(), 2));
                    if (bitmap != null) {
                        ImageUtils.saveBitmap(savePath, mailAttachment.getName(), bitmap);
                        showSaveToast(AllPicCheckActivity.this, getString(R.string.tip_save_to) + savePath, R.drawable.toast_img_save);
                        // The bitmap is only written to disk here, so it is recycled right after
                        // saving.
                        bitmap.recycle();
                    } else {
                        Toast.makeText(AllPicCheckActivity.this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AllPicCheckActivity.this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Compares canonical paths: with savePath ".../pic/" the name "a.jpg" resolves to
     * ".../pic/a.jpg" and passes, while "../a.jpg" resolves to ".../a.jpg", does not start with
     * ".../pic/" and fails; an IOException also counts as outside.
     */
    private boolean isInsideSaveDir(String name) {
        try {
            String base = new File(savePath).getCanonicalPath() + File.separator;
            return new File(savePath + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The toast and its custom view are built on the first call only; later calls show that same
     * toast, so their text and imgId are not applied.
     */
    public void showSaveToast(Context context, String text, int imgId) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast_img_save, null, false);
            final TextView img = (TextView) toastView.findViewById(R.id.icon);
            final TextView textView = (TextView) toastView.findViewById(R.id.text);
            textView.setText(text);
            img.setBackgroundResource(imgId);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.finish();
        } else if (v == menuButton) {
            // Passes the attachment tagged for the current page; the tag is null when no page was
            // ever set.
            startActivity(FileSavePathActivity.createIntent(this, (MailAttachment) menuButton.getTag()));
        }
    }


    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Every scroll state change hides the title bar. The synchronized check-and-clear lets
         * only the first change start the load. A first attachment with time 0 starts no load, yet
         * needSql is already cleared.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
            titleBar.setVisibility(View.GONE);
            synchronized (this) {
                if (!needSql) return;
                needSql = false;
            }
            currentUser = (UserLocal) getIntent().getSerializableExtra(KEY_CURRENT_USER);
            myUser = (LinkUser) getIntent().getSerializableExtra(KEY_MY_USER);
            otherUser = (LinkUser) getIntent().getSerializableExtra(KEY_OTHER_USER);
            if (attachments.size() > 0 && attachments.get(0).getTime() != 0) {
                MessageLocalController.getInstance(getApplication()).loadAttachmentMessages(currentUser, attachments.get(0).getTime(),
                        true, myUser, otherUser, messageListener);

            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.info(tag, "onPageSelected arg0=" + arg0);
            // arg0 + 1 is added before the string is joined, so position 2 in a list of 5 reads
            // "3/5".
            titleView.setText(arg0 + 1 + "/" + attachments.size());
            menuButton.setTag(attachments.get(arg0));
        }

    }

    /**
     * Built with the no-arg constructor while the activity is constructed, so handleMessage runs
     * on that thread's looper and all list changes and adapter notifications happen there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //当前
                case 0:
                    synchronized (attachments) {
                        List<MailAttachment> items = (List<MailAttachment>) msg.obj;
                        // Example: list [A] and items [X, Y] give [X, Y, A]; moving to index 2
                        // keeps A on screen without animation.
                        attachments.addAll(0, items);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(attachments.size() - 1, false);
                    }
                    break;
                //之前
                case 1:
                    synchronized (attachments) {
                        List<MailAttachment> items = (List<MailAttachment>) msg.obj;
                        int pos = attachments.size() - 1;
                        // Example: list [X, Y, A] and items [P, Q] give pos 2 and [X, Y, A, P, Q];
                        // the pager stays on index 2, still A.
                        attachments.addAll(pos + 1, items);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(pos, false);
                    }
                    break;

                //请求之前几封邮件的附件
                case 2:
                    // Requests older mails from the time of the last entry in the list; the
                    // results arrive in onOlderMessages and come back as message 1.
                    MessageLocalController.getInstance(getApplication()).loadAttachmentMessages(currentUser, attachments.get(attachments.size() - 1).getTime(),
                            false, myUser, otherUser, messageListener);

                    break;
            }
        }
    };

    /**
     * A no-op base listener; being an inner class, every instance needs an enclosing activity.
     */
    public class ChildEmailMessageListener implements EmailMessageListener {

        /**
         * 新消息解析
         *
         * @param currentEmail
         * @param mails
         */
        @Override
        public void onMessagesLoaded(UserLocal currentEmail, List<MailUserMessage> mails) {

        }

        /**
         * 请求历史邮件线程完成
         *
         * @param currentEmail the current user email
         * @param newMails
         */
        public void onOlderMessages(UserLocal currentEmail, List<MailUserMessage> newMails) {
        }
    }

    public interface ViewPageListener {
        void onItemClick(View v, int position);
    }
}
