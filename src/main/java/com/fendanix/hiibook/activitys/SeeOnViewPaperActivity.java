/*
 * Shows a full-screen, swipeable gallery of attachment pictures built from the intent's serialized
 * payload, whose shape depends on attachState. onCreate puts only the selected picture into
 * attachments, the list the CustomPaperAdapter is built on. The first page scroll state change
 * starts a one-time load of the neighbouring items, either from the intent's list on a background
 * thread or through MeetLocalController and childListener. Every result reaches attachments
 * through handler on the main looper: message 0 prepends and message 1 appends, and both keep the
 * pager on the picture first shown. The title shows the position, and the save button carries the
 * shown attachment to FileSavePathActivity.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AllPicCheckMeetActivity.ChildMeetMessageListener;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.pageshow.CustomPaperAdapter;
import com.fendanix.hiibook.views.pageshow.CustomPaperAdapter.OnItemClickListener;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeeOnViewPaperActivity extends BaseActivity implements OnClickListener {

    /**
     * Extra keys shared by buildIntent and onCreate; if a key changes on only one side, onCreate
     * falls back to its defaults of false, state 1 and position 0.
     */
    private static final String EXTRA_ATTACH_POSITION = "attchPosition";
    private static final String EXTRA_ATTACH_STATE = "attchaState";
    private static final String EXTRA_NEED_SQL = "needSql";
    private static final String EXTRA_OTHER_USER = "otherUser";
    private static final String EXTRA_MY_USER = "myuser";
    private static final String EXTRA_CURRENT_USER = "currentuser";

    /**
     * The payload goes in only when it is non-null, and the three user extras only when needSql is
     * true, so currentUser read later in state 1 is null unless the caller set needSql.
     */
    public static Intent buildIntent(Context context, Serializable attachs,
                                     int attachState, boolean needSql, int position, UserLocal user, LinkUser myuser, LinkUser otheruser) {
        Intent intent = new Intent(context, SeeOnViewPaperActivity.class);
        intent.putExtra(EXTRA_NEED_SQL, needSql);
        if (attachs != null)
            intent.putExtra("attachs", attachs);
        intent.putExtra(EXTRA_ATTACH_STATE, attachState);
        intent.putExtra(EXTRA_ATTACH_POSITION, position);
        if (needSql) {
            intent.putExtra(EXTRA_CURRENT_USER, user);
            intent.putExtra(EXTRA_MY_USER, myuser);
            intent.putExtra(EXTRA_OTHER_USER, otheruser);
        }
        return intent;
    }

    private View titleBar;
    private Button backButton, menuButton;
    private TextView titleText;

    private GestureViewPager pager;
    private CustomPaperAdapter adapter;

    /**
     * Replies kept in the same order as attachments for the reply-based states; in state 5 the
     * adapter is given this list as its override items, so both lists have to grow together.
     */
    private List<MeetingReplyLinkLocal> replyLinks = new ArrayList<>();
    private List<MailUserMessage> mailMessages = new ArrayList<>();
    /**
     * The adapter is built on this field in initViews, and each insertion into it is followed by
     * notifyDataSetChanged on the main thread.
     */
    private List<Serializable> attachments = new ArrayList<>();

    private boolean needSql=false;
    /**
     * Set by the first page scroll state change so that neighbour loading runs once per activity.
     */
    private boolean loadRequested=false;
    private Long localId = 0L;
    private String logTag = "SeeOnViewPaperActivity";
    private Toast toast = null;

    // 1: single reply, 2: attachment list, 4: mail messages, 5: reply list
    private int attachState = 1;
    private int attachPosition = 0;

    /**
     * Raw intent payload: a single MeetingReplyLinkLocal in state 1, a list in states 2, 4 and 5;
     * the background loaders read it again later.
     */
    private Serializable attachs;
    private MeetingReplyLinkLocal currentReply;
    private UserLocal currentUser;

    /**
     * Each child contributes only the first entry of its annex list, so that list must be
     * non-empty. Previous batches are prepended to replyLinks and reported with message 0;
     * whatever the outcome, message 2 follows, which issues the second load request only after
     * this batch is queued.
     */
    private ChildMeetMessageListener childListener = new ChildMeetMessageListener() {
        @Override
        public void onPreviousLoaded(UserLocal user, List<MeetingReplyLinkLocal> children) {
            if (children != null) {
                List annexChild = new ArrayList<>();
                for (int i = 0; i < children.size(); i++) {
                    annexChild.add(children.get(i).getMeetingAnnexs().get(0));
                }
                if (annexChild.size() > 0) {
                    replyLinks.addAll(0, children);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = annexChild;
                    handler.sendMessage(msg);
                }
            }
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onNextLoaded(UserLocal user, List<MeetingReplyLinkLocal> children) {
            if (children != null) {
                List annexChild = new ArrayList<>();
                for (int i = 0; i < children.size(); i++) {
                    annexChild.add(children.get(i).getMeetingAnnexs().get(0));
                }
                if (annexChild.size() > 0) {
                    replyLinks.addAll(replyLinks.size(), children);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = annexChild;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Bound to the main looper so that attachments and the pager are changed only on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    synchronized (attachments) {
                        List backAnnexs = (List) msg.obj;
                        attachments.addAll(0, backAnnexs);
                        adapter.notifyDataSetChanged();
                        Log.info(logTag, "before current index:" + pager.getCurrentItem());
                        // After a prepend the shown picture sits at the end: one picture plus
                        // three prepended gives size 4, and index 3 is the original. This holds
                        // only while nothing follows it yet, which both loaders keep by sending
                        // message 0 before message 1.
                        pager.setCurrentItem(attachments.size() - 1, false);
                    }
                    break;
                case 1:
                    synchronized (attachments) {
                        List backAnnexs = (List) msg.obj;
                        // Example: with size 3, two new items go to indexes 3 and 4, and the pager
                        // is set to 2, the picture that was last before the append.
                        int curIndex = attachments.size() - 1;
                        attachments.addAll(curIndex + 1, backAnnexs);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(curIndex, false);
                        Log.info(logTag, "after current index:" + pager.getCurrentItem());
                    }
                    break;
                case 2:
                    // Second step of state 1 loading, sent after the previous batch; it passes
                    // false where the first request passed true.
                    if (currentReply != null)
                        MeetLocalController.getInstance(getApplication()).loadPicReplies(currentReply, false, childListener);
            }

        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultStatusBar = false;
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.attah_picpage_gallery);

        // A null payload or an unknown attachState leaves attachments empty, so the pager shows no
        // page.
        attachs = getIntent().getSerializableExtra("attachs");
        needSql = getIntent().getBooleanExtra(EXTRA_NEED_SQL, false);
        attachState = getIntent().getIntExtra(EXTRA_ATTACH_STATE, 1);
        attachPosition = getIntent().getIntExtra(EXTRA_ATTACH_POSITION, 0);

        // initViews has to run before the switch, because the branches use menuButton and adapter.
        initViews();
        initListeners();
        if (attachs != null) {
            switch (attachState) {
                case 1:
                    if (attachs instanceof MeetingReplyLinkLocal) {
                        currentReply = (MeetingReplyLinkLocal) attachs;
                        List annexs = currentReply.getMeetingAnnexs();
                        localId = currentReply.getLocalId();
                        if (annexs != null && annexs.size() > 0) {
                            ((List) attachments).add(annexs.get(0));
                            replyLinks.add(currentReply);
                        }
                        if (attachments.size()>0)
                            menuButton.setTag(attachments.get(0));
                    }
                    break;
                case 2:
                    // State 2 starts with just the selected item. The others are added on the
                    // first scroll by loadAttachmentsAroundCurrent.
                    List multiAnnexs = (List) attachs;
                    // An out-of-range position is skipped, leaving attachments empty.
                    if (attachPosition < multiAnnexs.size()) {
                        ((List) attachments).add(multiAnnexs.get(attachPosition));
                        menuButton.setTag(multiAnnexs.get(attachPosition));
                    }
                    break;
                case 4:
                    // Mail messages are only stored: attachments stays empty in state 4, and the
                    // page listener starts no load for it.
                    mailMessages.addAll((List<MailUserMessage>) attachs);
                    break;
                case 5:
                    List<MeetingReplyLinkLocal> replys = (List<MeetingReplyLinkLocal>) attachs;
                    // The adapter receives the replyLinks field while it is still empty, and the
                    // later additions go into that same field.
                    adapter.setOverrideItems((Serializable) replyLinks);
                    Log.info(logTag, "init  attach:" + attachPosition);
                    if (attachPosition < replys.size()) {
                        currentReply = replys.get(attachPosition);
                        replyLinks.add(currentReply);
                    }

                    List annexs = currentReply.getMeetingAnnexs();
                    localId = currentReply.getLocalId();
                    if (annexs != null && annexs.size() > 0) {
                        ((List) attachments).add(annexs.get(0));
                    }
                    if (attachments.size()>0)
                        menuButton.setTag(attachments.get(0));
                    break;
            }
        }

        // The adapter is attached after attachments holds the first item, so the pager opens on
        // index 0.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private void initViews() {
        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        titleText = (TextView) titleBar.findViewById(R.id.title);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
        menuButton.setVisibility(View.VISIBLE);
        titleText.setText("");
        pager = (GestureViewPager) findViewById(R.id.pager);

        // Built on the attachments field; its onItemView callback closes the gallery, and
        // onItemData ignores its data.
        adapter = new CustomPaperAdapter(getSupportFragmentManager(), attachments);
        adapter.setListener(new OnItemClickListener() {

            @Override
            public void onItemData(int position, Serializable serializable) {

            }

            @Override
            public void onItemView(View view, int position) {
                SeeOnViewPaperActivity.this.finish();
            }
        });
    }

    private void initListeners() {

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session calls, paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so Umeng share flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    class GuidePageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
            // Every scroll state change hides the title bar; nothing in this listener shows it
            // again, onPageSelected only changes its text.
            titleBar.setVisibility(View.GONE);
            // Check-and-set under the listener's lock, so only the first call loads neighbours and
            // later calls just hide the title bar.
            synchronized (this) {
                if (!loadRequested)
                    loadRequested = true;
                else
                    return;
            }
            switch (attachState) {
                case 1:
                    // Present only when buildIntent was called with needSql true; otherwise this
                    // is null.
                    currentUser = (UserLocal) getIntent().getSerializableExtra(EXTRA_CURRENT_USER);
                    if (currentReply != null)
                        MeetLocalController.getInstance(getApplication()).loadPicReplies(currentReply, true, childListener);
                    break;
                case 2:
                    loadAttachmentsAroundCurrent();
                    break;
                case 5:
                    loadReplyPagesAroundCurrent();
                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.info(logTag, "onPageSelected arg0=" + arg0);
            // One-based counter: index 2 of 5 items gives "3/5".
            titleText.setText(arg0 + 1 + "/" + attachments.size());
            // The tag is what the save button passes to FileSavePathActivity, so it follows the
            // selected page.
            menuButton.setTag(attachments.get(arg0));
        }
    }

    public interface ViewPageListener {
        void onPageClick(View view, int position);
    }

    //load all
    private void loadAttachmentsAroundCurrent() {
        // Splits the intent list around attachPosition off the main thread. Example: five items at
        // position 2, so items 0 and 1 go out as message 0 and the pager moves to index 2; then
        // items 3 and 4 go out as message 1 and the pager stays on 2. The sublists are views of
        // the intent list.
        new Thread() {

            @Override
            public void run() {
                super.run();
                List startAnnexs = (List) attachs;
                List annexs = startAnnexs.subList(0, attachPosition);
                if (annexs.size() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = annexs;
                    handler.sendMessage(msg);
                }
                List backAnnexs = startAnnexs.subList(attachPosition + 1, startAnnexs.size());
                if (backAnnexs.size() > 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = backAnnexs;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

    private void loadReplyPagesAroundCurrent() {
        // Only replies of type 2 with at least one annex count. Those before attachPosition are
        // sent as message 0 when the loop reaches attachPosition, and the rest as message 1 after
        // the loop; annexsLocal holds the matching replies so that replyLinks receives the same
        // items as attachments.
        new Thread() {

            @Override
            public void run() {
                super.run();
                List<MeetingReplyLinkLocal> startMessages = (List<MeetingReplyLinkLocal>) attachs;
                List annexs = new ArrayList<>();
                List backAnnexs = new ArrayList<>();
                List<MeetingReplyLinkLocal> annexsLocal = new ArrayList<>();
                // A missing list or an out-of-range position loads nothing.
                if (startMessages == null || attachPosition >= startMessages.size())
                    return;
                for (int i = 0; i < startMessages.size(); i++) {
                    // only replies of type 2 that carry an attachment
                    if (startMessages.get(i).getType() == 2) {
                        if (startMessages.get(i).getMeetingAnnexs() == null || startMessages.get(i).getMeetingAnnexs().size() <= 0)
                            continue;
                        if (i < attachPosition) {
                            annexsLocal.add(startMessages.get(i));
                            annexs.add(startMessages.get(i).getMeetingAnnexs().get(0));
                        } else if (i == attachPosition) {
                            if (annexs.size() > 0) {
                                // replyLinks, the adapter's override items, is updated on the main
                                // thread just before the message, so it keeps the same order as
                                // attachments.
                                final List<MeetingReplyLinkLocal> before = new ArrayList<>(annexsLocal);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        replyLinks.addAll(0, before);
                                    }
                                });
                                // From here on annexsLocal collects only the replies after the
                                // selected one.
                                annexsLocal.clear();
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = annexs;
                                handler.sendMessage(msg);
                            }
                        } else {
                            annexsLocal.add(startMessages.get(i));
                            backAnnexs.add(startMessages.get(i).getMeetingAnnexs().get(0));
                        }
                    }
                }
                if (backAnnexs.size() > 0) {
                    // Posted before message 1 on the same looper, so replyLinks is extended before
                    // attachments; annexsLocal is not changed after this point, so it is used
                    // without a copy.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            replyLinks.addAll(annexsLocal);
                        }
                    });
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = backAnnexs;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * The toast and its custom view are built on the first call only; later calls show the same
     * toast again, with the text and icon from that first call.
     */
    public void showSaveToast(Context context, String text, int icon) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.toast_img_save, null, false);
            TextView textIcon = (TextView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(text);
            textIcon.setBackgroundResource(icon);
            // 配置显示的视图
            toast.setView(view);
            // 配置显示的时间
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // Back closes the gallery; the menu button opens the save screen for its tag, which
        // onCreate or onPageSelected set to the shown attachment.
        if (v == backButton)
            finish();
        else if (v == menuButton) {
            startActivity(FileSavePathActivity.createIntent(SeeOnViewPaperActivity.this, (Serializable) menuButton.getTag()));
        }
    }
}
