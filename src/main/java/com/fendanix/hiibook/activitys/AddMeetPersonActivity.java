/*
 * Lets the user add people to an existing meeting and send them invitations. The meeting arrives
 * as JSON in the launching intent, and onCreate closes at once if it is absent. Typed, suggested,
 * picked or ticked addresses are all sent through the email field, whose text watcher turns each
 * valid address into a tag view inside receiverViewGroup. The candidate list comes from stored
 * contacts, leaving out the current user and existing members. The save button posts the new
 * addresses to the server, then on success mails invitations, stores the members locally, queues a
 * reply notice and finishes.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fsck.k9.Account;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddMeetPersonAdapter;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.AddViewsGroup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OnClickListener serves the back and save buttons, the collapsed receiver summary and every
 * receiver tag view; onClick tells them apart by identity first and by type last.
 */
public class AddMeetPersonActivity extends BaseActivity implements View.OnClickListener {

    private final String logTag = "AddMeetPersonActivity";
    private DisplayMetrics displayMetrics;
    private ListView listView;
    @BindView(R.id.phoneContactView)
    View phoneContactView;
    private AddMeetPersonAdapter adapter;
    /**
     * Candidates shown in listView; the adapter is built on this same list, so additions in
     * loadCandidates appear after notifyDataSetChanged.
     */
    private List<LinkUser> personList = new ArrayList<LinkUser>();
    /**
     * Intent extra key for the meeting serialised as JSON, written by createIntent and read back
     * in onCreate.
     */
    protected static final String meetLinkLocalKey = "meetLinkLocal";
    /**
     * Copied from meetingLinkLocal in onCreate and sent as the meetingId parameter in
     * sendInvitations.
     */
    private int meetingId;

    private Button menuButton;
    private Button backButton;
    private MeetingLinkLocal meetingLinkLocal;
    private AutoEamilReceiverAdapter emailReceiverAdapter;
    private TextView showReceiverView;
    private AddViewsGroup receiverViewGroup;
    private AutoCompleteTextView emailEditText;
    private ScrollView scrollView;
    private View lineView;
    private static final String needPostKey = "needPost";
    private static final String alreadySelPersonKey = "already_selPerson";
    private boolean needPost = false;


    private View mainTitleView;
    @BindView(R.id.icon)
    ImageView phonceIconView;
    private TextView titleView;

    /**
     * Stores the account by UUID only and the meeting as a Gson string; a null meetingLinkLocal
     * leaves the extra out, which makes onCreate finish immediately.
     */
    public static Intent createIntent(Context context, Account account, boolean needSync, MeetingLinkLocal meetingLinkLocal) {
        Intent i = new Intent(context, AddMeetPersonActivity.class);
        if (account != null) {
            i.putExtra("account", account.getUuid());
        }
        if (meetingLinkLocal != null) {
            String meetLinkLocalStr = GsonUtils.toJson(meetingLinkLocal);
            i.putExtra(meetLinkLocalKey, meetLinkLocalStr);
        }
        i.putExtra(needPostKey, needSync);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_add_person2);
        ButterKnife.bind(this);
        displayMetrics = new DisplayMetrics();
        // Reads false when the extra is missing.
        needPost = getIntent().getBooleanExtra(needPostKey, false);
        String str_meetingLinkLocal = getIntent().getStringExtra(meetLinkLocalKey);
        if (str_meetingLinkLocal != null) {
            this.meetingLinkLocal = GsonUtils.fromJson(str_meetingLinkLocal, MeetingLinkLocal.class);
            this.meetingId = this.meetingLinkLocal.getMeetingId();
        }
        // Nothing here can filter or post without a meeting, so the activity closes before any
        // view is touched; the return also skips the EventBus registration.
        if (this.meetingLinkLocal == null) {
            finish();
            return;
        }

        // The order matters. initViews assigns the views and the adapter that
        // initListeners, loadCandidates and setReceiverTagShown then use.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        initViews();
        initListeners();
        loadCandidates();
        setReceiverTagShown(true);
        // Asks for the soft keyboard to stay hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registered only after setup succeeds, so onEventMeetDeleteEvent never runs against a
        // null meetingLinkLocal; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }


    /**
     * Posts the meeting id to the server and, on a non-null reply, lets parseMeetPersons fill a
     * fresh list that replaces the meeting's user list and its allUsers JSON, the text later used
     * to filter candidates and addresses.
     */
    private void loadMeetingMembers() {
        if (this.meetingLinkLocal != null) {
            PostRequest request = OkHttpUtils.post(Constant.SERVER_URL + "/secret/findAllMeetUserById")
                    .tag("AddMeetPersonActivity")
                    .params("meetingId", this.meetingLinkLocal.getMeetingId() + "")
                    .setCertificates(new InputStream[0]);
            request.execute(new GsonCallback<String>(String.class, getApplication()) {

                @Override
                public void onResponse(boolean isFromCache, String response, Request request, @Nullable Response response1) {
                    if (response != null) {
                        List<LinkUser> personlist = new ArrayList<LinkUser>();
                        MeetLocalController.getInstance(getApplication()).parseMeetPersons(personlist, response, meetingLinkLocal.getMeetingId(), userLocal);
                        meetingLinkLocal.setUserList(personlist);
                        meetingLinkLocal.setAllUsers(GsonUtils.toJson(meetingLinkLocal.getUserList()));
                    }
                }
            });
        }
    }

    /**
     * The email field is inflated on its own and added as a child of receiverViewGroup, so it sits
     * in the same flow as the tag views the group attaches.
     */
    private void initViews() {
        phonceIconView.setImageResource(R.drawable.fragment_linkman_list_phone_icon);
        ((TextView) phoneContactView.findViewById(R.id.title)).setText(getString(R.string.phone_caontact_title));
        phoneContactView.setVisibility(View.VISIBLE);
        mainTitleView = findViewById(R.id.main_title);
        mainTitleView.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) mainTitleView.findViewById(R.id.back);
        titleView = (TextView) mainTitleView.findViewById(R.id.title);
        menuButton = (Button) mainTitleView.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);

        titleView.setText(getString(R.string.title_add_meet_name));

        listView = (ListView) findViewById(R.id.listView1);
        // Toggles in the list are reported to selReceiverListener.
        adapter = new AddMeetPersonAdapter(this, personList);
        adapter.setReceiverListener(selReceiverListener);
        listView.setAdapter(adapter);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        showReceiverView = (TextView) findViewById(R.id.show_receiver);
        lineView = findViewById(R.id.line1);
        receiverViewGroup = (AddViewsGroup) findViewById(R.id.edit_receiver);
        emailEditText = (AutoCompleteTextView) LayoutInflater.from(this).inflate(
                R.layout.email_name_edit, null);
        emailEditText.setHint(getString(R.string.end_with_space));
        emailReceiverAdapter = new AutoEamilReceiverAdapter(this);
        emailEditText.setAdapter(emailReceiverAdapter);
        // With a threshold of 1 the suggestion drop-down can open after a single typed character.
        emailEditText.setThreshold(1);
        emailEditText.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        // Anchoring to lineView places the suggestions below the receiver area rather than
        // directly under the field.
        emailEditText.setDropDownAnchor(lineView.getId());
        receiverViewGroup.addView(emailEditText);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        showReceiverView.setOnClickListener(this);

        receiverViewGroup.setViewGroupListener(new AddViewsGroup.onReceiveViewGroupListener() {

            @Override
            public void onHeightChanged(int height) {
                /** 获取scrollView视图实时高度 **/
                Log.info(logTag, "scrollView height:" + scrollView.getHeight() + " line:" + lineView.getBottom());
                // Nothing is adjusted until the scroll view is taller than 300 pixels; past that
                // its current height is pinned into the layout params.
                if (scrollView.getHeight() > 300) {
                    ViewGroup.LayoutParams l = scrollView.getLayoutParams();
                    l.height = scrollView.getHeight();
                    scrollView.setLayoutParams(l);
                    scrollView.invalidate();
                    listView.invalidate();
                    /** 当底边的距离小于scrollView的高度时，重新测量scrollView的高度 **/
                    if (lineView.getBottom() < scrollView.getHeight()) {
                        ViewGroup.LayoutParams li = scrollView.getLayoutParams();
                        l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        scrollView.setLayoutParams(li);
                        scrollView.invalidate();
                        listView.invalidate();
                    }
                }

            }
        });

        receiverViewGroup.setOnClickListener(new View.OnClickListener() {

            // Any tap on the tag area is forwarded to the email field, which is focused and gets a
            // forced soft keyboard; setReceiverTagShown(true) reaches here through performClick.
            @Override
            public void onClick(View v) {
                Log.info(logTag, "click 事件:" + v.getId() + " " + emailEditText.isFocused());
                emailEditText.performClick();
                emailEditText.requestFocus();
                emailEditText.setFocusable(true);
                Log.info(logTag, "editText 获得焦点 弹出软键盘");
                InputMethodManager imm = (InputMethodManager) emailEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emailEditText, InputMethodManager.SHOW_FORCED);
            }
        });
        emailEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The trailing space makes onTextChanged treat the chosen suggestion as a finished
                // entry and turn it into a tag.
                Log.info(logTag, "选中" + emailReceiverAdapter.getData().get(position).getEmail());
                emailEditText.setText(emailReceiverAdapter.getData().get(position).getEmail()
                        + " ");
            }
        });
        emailEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean shouldInterret = false;
                // Enter on key-up turns valid trimmed text into a tag and clears the field, or
                // shows checkEmail's message; the key is consumed even when the field is empty.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    String text = emailEditText.getText().toString().trim();
                    if (text.length() > 0) {
                        String email_invalite_tip = EmailUtils.checkEmail(text);
                        if (email_invalite_tip != null) {
                            Toast.makeText(AddMeetPersonActivity.this, email_invalite_tip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            LinkUser user = new LinkUser();
                            user.setEmail(text);
                            receiverViewGroup.attachView(createReceiverView(user));
                            emailEditText.setText("");
                        }
                    }
                    shouldInterret = true;
                } else if (KeyEvent.KEYCODE_DEL == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && emailEditText.getText().toString().trim().length() == 0) {
                    Log.info(logTag, "del item");
                    receiverViewGroup.detachView(null);
                    shouldInterret = true;
                }
                return shouldInterret;
            }
        });
        emailEditText.addTextChangedListener(new android.text.TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().lastIndexOf(" ") != -1 && s.toString().trim().length() > 0) {
                    String email_invalite_tip = EmailUtils.checkEmail(s.toString().trim());
                    if (email_invalite_tip != null) {
                        Toast.makeText(AddMeetPersonActivity.this, email_invalite_tip,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (!receiverViewGroup.containsEmail(s.toString().trim())) {
                            LinkUser user = new LinkUser();
                            user.setEmail(s.toString().trim());
                            TextView v = createReceiverView(user);
                            receiverViewGroup.attachView(v);
                        }
                        emailEditText.setText("");
                    }
                } else if (s.toString().trim().contentEquals("")) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = null;
                    handler.sendMessage(msg);
                } else {
                    // Any other text starts a contact search that reports back to the same handler
                    // with code 0.
                    MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(), handler, 0);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus a valid address gets a trailing space, which sends it through
                // onTextChanged and turns it into a tag.
                if (!hasFocus) {
                    if (EmailUtils.checkEmail(emailEditText.getText().toString().trim()) == null) {
                        emailEditText.setText(emailEditText.getText().toString().trim() + " ");
                    }
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds that thread's
     * looper and can touch views. Code 0 with a list replaces the suggestions and shows the
     * drop-down if the field is visible; with null it clears and dismisses them. Other codes are
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<LinkUser> list = (List<LinkUser>) msg.obj;
                    if (list != null) {
                        emailReceiverAdapter.getData().clear();
                        emailReceiverAdapter.getData().addAll(list);
                        emailReceiverAdapter.notifyDataSetChanged();
                        if (emailEditText.isShown()) {
                            emailEditText.showDropDown();
                        }
                    } else {
                        emailReceiverAdapter.getData().clear();
                        emailReceiverAdapter.notifyDataSetChanged();
                        if (emailEditText.isShown()) {
                            emailEditText.dismissDropDown();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * A stored contact with the same exact email replaces the passed user, so the tag can show a
     * name; after a database error the passed user is used. A cached view from the group is reused
     * when available. Otherwise a new view is inflated and gets the activity as its click
     * listener.
     */
    private TextView createReceiverView(LinkUser user) {
        LinkUser tmp = null;
        try {
            tmp = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", user.getEmail()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (tmp != null) {
            user = tmp;
        }
        TextView v = (TextView) receiverViewGroup.getCacheDelView();
        if (v == null) {
            v = (TextView) LayoutInflater.from(this).inflate(R.layout.email_name_title,
                    null);
            v.setOnClickListener(this);
        } else {
            Log.info(logTag, "存在缓存view");
        }
        if (user.getUserName() == null || user.getUserName().contentEquals("")) {
            v.setText(user.getEmail().trim());
        } else {
            v.setText(user.getUserVirtualName());
        }
        // onClick reads this tag to find the email when the tag is removed.
        v.setTag(user);
        return v;
    }

    /**
     * True shows the editable tag group, hides the summary, moves lineView below the group and
     * clicks the group to focus the field. False hides the group, shows getAllData as summary text
     * and moves lineView below it. Holds the activity's monitor, the same one sendInvitations
     * takes for the sending flag.
     */
    private synchronized void setReceiverTagShown(boolean isShow) {
        Log.info(logTag, "setReceiverTagShow:" + isShow);
        if (isShow) {
            receiverViewGroup.setVisibility(View.VISIBLE);
            showReceiverView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.edit_receiver);
            lineView.setLayoutParams(layoutParams);
            receiverViewGroup.performClick();
        } else {
            receiverViewGroup.setVisibility(View.INVISIBLE);
            Log.info(logTag, "收件人列表:" + receiverViewGroup.getAllData());
            showReceiverView.setText(receiverViewGroup.getAllData());
            showReceiverView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.show_receiver);
            lineView.setLayoutParams(layoutParams);
        }
    }

    private void loadCandidates() {
        try {
            // Refreshes the meeting's allUsers JSON from locally stored members before that text
            // is used as the filter below.
            List<LinkUser> allMeetingUsers = MeetLocalController.getInstance(getApplication()).queryMeetUsers(userLocal, meetingLinkLocal.getMeetingId());
            if (allMeetingUsers != null) {
                meetingLinkLocal.setAllUsers(GsonUtils.toJson(allMeetingUsers));
            }
            // Loads every stored contact except the current user's email, ordered by email.
            List<LinkUser> friendsList = ((MyApplication) getApplication()).getCurrentDbUtils().findAll((Selector.from(LinkUser.class).where("email", "<>", userLocal.getEmail()).orderBy("email", false)));
            if (meetingLinkLocal != null) {
                if (friendsList != null) {
                    for (int i = 0; i < friendsList.size(); i++) {
                        // The test is a substring search on the allUsers JSON text, so a friend is
                        // skipped when their email appears anywhere in it.
                        if (!(meetingLinkLocal.getAllUsers().contains(friendsList.get(i).getEmail()))) {
                            personList.add(friendsList.get(i));
                        }
                    }
                }
            } else {
                if (friendsList != null && friendsList.size() > 0) {
                    personList.addAll(friendsList);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    @OnClick({R.id.phoneContactView})
    public void onViewClick(View view) {
        switch (view.getId()) {
            // Opens the picker in phone-contact mode; picked people come back through
            // onActivityResult under SELECT_LINKMAN.
            case R.id.phoneContactView:
                Bundle extra = new Bundle();
                extra.putSerializable("extra_linkman_type_tag", LinkmanSearchFragment.LinkManType.phoneType);
                openActivityForResult(AddReceiverActivity.class, ResultCode.SELECT_LINKMAN, extra);
                break;
        }
    }

    /**
     * 选择收件人的事件监听
     */
    private AddReceiverActivity.SelReceiverListener selReceiverListener = new AddReceiverActivity.SelReceiverListener() {

        @Override
        public void onReceiverToggled(LinkUser user, boolean isSel) {
            synchronized (selUsersLock) {
                Log.info(logTag, user.getEmail() + ";isSel:" + isSel);
                if (isSel) {
                    emailEditText.setText(user.getEmail() + " ");
                } else {
                    receiverViewGroup.removeByEmail(user.getEmail());
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Identity checks must come before the instanceof test, because Button extends TextView
        // and showReceiverView is a TextView; whatever TextView remains is a receiver tag from
        // createReceiverView.
        if (v == backButton) {
            hideKeyboard();
            // Clearing the flag lets a later instance start fresh; the success path also reaches
            // here by clicking this button.
            sending = false;
            finish();
        } else if (v == showReceiverView) {
            setReceiverTagShown(true);
        } else if (v == menuButton) {
            sendInvitations();

        } else if (v instanceof TextView) {
            // 点击了收件人
            receiverViewGroup.detachView(v);
            // Removing a tag also unticks the matching user in the list, using the LinkUser stored
            // on the view.
            LinkUser removeObject = (LinkUser) ((TextView) v).getTag();
            if (removeObject != null) {
                removeUserByEmail(removeObject.getEmail());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked, so any returned intent for this request is handled. Each
        // email is set with a trailing space, and each setText fires onTextChanged, which tags it
        // and clears the field, so a loop over three users yields three tags.
        if (intent != null && requestCode == ResultCode.SELECT_LINKMAN) {
            Bundle bundle = intent.getExtras();
            String users = bundle.getString("selReceiver");
            List<LinkUser> linkUsers = GsonUtils.jsonToList(users, LinkUser.class);
            LinkUser linkUser;
            if (linkUsers != null) {
                for (Iterator<LinkUser> iterator = linkUsers.iterator(); iterator.hasNext(); ) {
                    linkUser = iterator.next();
                    emailEditText.setText(linkUser.getEmail() + " ");
                }
            }
        }
    }

    /**
     * Used only as a lock object shared by the selection listener and removeUserByEmail.
     */
    private List<LinkUser> selUsersLock = new ArrayList<LinkUser>();

    /**
     * Null or empty email does nothing; otherwise the first selected user with an exactly equal
     * email is removed, the scan stops, and the list is refreshed.
     */
    private void removeUserByEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            synchronized (selUsersLock) {
                for (int i = 0; i < adapter.getSelectedUsers().size(); i++) {
                    if (email.contentEquals(adapter.getSelectedUsers().get(i).getEmail())) {
                        adapter.getSelectedUsers().remove(i);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Blocks a second request while one is pending; set in sendInvitations, cleared on error, on a
     * thrown exception, or by the back button.
     */
    private boolean sending = false;

    private void sendInvitations() {
        // Tags come first as comma-separated text; when there are none the raw field is used, and
        // it must be a single valid email.
        String emailStr = receiverViewGroup.getAllData();
        if (TextUtils.isEmpty(emailStr)) {
            emailStr = emailEditText.getText().toString().trim();
            if (EmailUtils.checkEmail(emailStr) != null) {
                Toast.makeText(this, getString(R.string.tip_choose), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String[] emailA = emailStr.split(",");
        boolean result = false;
        List<String> selEmailList = new ArrayList<String>();
        for (int j = 0; j < emailA.length; j++) {
            if (!TextUtils.isEmpty(emailA[j].trim()) && !emailA[j].toLowerCase().trim().contentEquals(userLocal.getEmail()) && !(meetingLinkLocal.getAllUsers().contains(emailA[j].toLowerCase().trim()))) {
                selEmailList.add(emailA[j].toLowerCase().trim());
                result = true;
            }
        }
        // Nothing left after filtering means every address was the user or an existing member.
        if (!result) {
            Toast.makeText(this, getString(R.string.tip_has_meet_member), Toast.LENGTH_SHORT).show();
        } else {
            // The check and set of sending happen under one lock, so a second tap while a request
            // is pending gets a toast instead of a duplicate post.
            synchronized (this) {
                if (!sending) {
                    sending = true;
                } else {
                    Toast.makeText(this, getString(R.string.tip_send_request), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                // Sends the current user's email, the meeting id and the selected emails as a JSON
                // array.
                PostRequest request = OkHttpUtils.post(Constant.SERVER_URL + "/secret/addMeetUser")
                        .tag("AddMeetPersonActivity")
                        .params("email", userLocal.getEmail())
                        .params("meetingId", meetingId + "")
                        .params("userlist", GsonUtils.toJson(selEmailList))
                        .setCertificates(new InputStream[0]);
                request.execute(new GsonCallback<String>(String.class, getApplication()) {

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        sending = false;
                        Toast.makeText(AddMeetPersonActivity.this, getString(R.string.tip_add_member_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        // The reply is read as a JSON list of the users the server accepted; only
                        // a non-empty list triggers mails, local storage and the reply notice.
                        if (result != null) {
                            List<LinkUser> userList = GsonUtils.jsonToList(result.toString(), LinkUser.class);
                            if (userList != null && userList.size() > 0) {
                                MailSendController.getInstance(getApplication()).sendMeetingInvitations(mailAccount, userList, userLocal, meetingLinkLocal);

                                MeetingReplyLinkLocal meetingReplyLinkLocal = new MeetingReplyLinkLocal();
                                meetingReplyLinkLocal.setMeetingId(meetingLinkLocal.getMeetingId());
                                StringBuffer sb = new StringBuffer();
                                final int size = userList.size();
                                List<MeetingUserLocal> userLocals = new ArrayList<MeetingUserLocal>();
                                for (int i = 0; i < size; i++) {
                                    MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                                    meetingUserLocal.setEmail(userList.get(i).getEmail());
                                    meetingUserLocal.setMeetingId(meetingLinkLocal.getMeetingId());
                                    meetingUserLocal.setHostEmail(meetingLinkLocal.getHostEmail());
                                    meetingUserLocal.setRole("USER");
                                    userLocals.add(meetingUserLocal);

                                    LinkUser tmpUser = null;
                                    try {
                                        tmpUser = ((MyApplication) getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", userList.get(i).getEmail()));
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    if (tmpUser != null) {
                                        sb.append(tmpUser.getUserVirtualName());
                                    } else {
                                        sb.append(userList.get(i).getEmail());
                                    }
                                    if (i != size - 1) {
                                        sb.append(",");
                                    }


                                }

                                // Accepted users are stored as members with role USER under the
                                // meeting's host email.
                                MeetLocalController.getInstance(MyApplication.getInstance()).saveMeetUsers(userLocals);
                                meetingReplyLinkLocal.setReplyContent((getString(R.string.tip_invitation_success) + sb));
                                NettyData nettyData = new NettyData();
                                nettyData.setMsgTyep(1030);
                                nettyData.setObj(meetingReplyLinkLocal);
                                ((MyApplication) getApplication()).getTaskWorker().enqueue(new ServerDataHandler(nettyData, getApplicationContext()));
                            }
                            // Runs for any non-null reply, even an empty list: the back button
                            // hides the keyboard, clears sending and finishes.
                            backButton.performClick();
                        }
                    }
                });

            } catch (Exception e) {
                // A failure while building or starting the request clears the flag so saving can
                // be tried again.
                Log.error(logTag, e.getMessage(), e);
                sending = false;
                Toast.makeText(this, getString(R.string.tip_add_member_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delivered on the main thread, so the activity can finish directly when the deleted meeting's
     * id matches this one's.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent meetDeleteEvent) {
        if (meetDeleteEvent.meetingLinkLocal != null && meetDeleteEvent.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
            finish();
        }
    }


}
