/*
 * Searches the current user's local mail as the query text changes and lists the hits newest
 * first. Each non-blank edit starts a search on MessageLocalController. In all mode it covers
 * every message; in otherPerson mode it covers the conversation between the two LinkUser
 * arguments. The listener forwards the hits through the handler, which replaces results, sorts
 * them and notifies the adapter, whose observer then updates the empty-state layout. Clearing the
 * text empties the list directly. Tapping a hit opens MaildetailsActivity, and an event bus
 * subscription hands the current result list to any screen that asks with this class's simple name
 * as the tag.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.adapters.LaheiAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 邮箱搜索界面
 */
public class MainMailSearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    protected Button cancelButton;
    protected View searchFrame;
    protected View searchBackground;
    protected EditText searchEditText;
    protected ListView resultListView;//显示查询的结果
    protected String tag = "MainMailSearchFragment";
    private TextView cancelIcon;


    /**
     * 查询的方式，按照全部的邮件来查，还是按照对方来查
     */
    public enum SearchMode {
        /**
         * 查询全部的邮件
         */
        all,
        /**
         * 查询对方邮件
         */
        otherPerson
    }

    /**
     * Built over the results list in bindViews, so every change to results is followed by
     * notifyDataSetChanged, which also runs the no-data observer.
     */
    private LaheiAdapter resultAdapter;
    private View noDataLayout;
    private Activity activity;
    private UserLocal localUser;
    private LinkUser myLinkUser;
    private LinkUser otherLinkUser;
    private Account account;
    private ReciveFragmentListener listener;
    /**
     * Shared by the adapter, the handler and the event reply; it is cleared and refilled in place
     * and never reassigned.
     */
    private List<MailUserMessage> results = new ArrayList<>();
    /**
     * Argument keys read in onCreateView. The mode key is optional and leaves searchMode at all
     * when absent, while a missing user key leaves that LinkUser null.
     */
    public static final String searchModeTagKey = "extra_searchmode_tag";
    public static final String myLinkUserTagKey = "extra_myLinkuser_tag";
    public static final String otherLinkUserTagKey = "extra_otherLinkuser_tag";
    private SearchMode searchMode = SearchMode.all;
    /**
     * Trimmed current query, kept so the search log written on item click records what was typed;
     * empty until the first edit.
     */
    private String keyword = "";

    /**
     * Does not touch the views itself; it posts the hits as a what=0 message so the handler
     * applies them on the handler's own thread.
     */
    private EmailMessageListener messageListener = new EmailMessageListener() {
        @Override
        public void onMessagesLoaded(UserLocal user, List<MailUserMessage> messages) {
            Message message = new Message();
            message.what = 0;
            message.obj = messages;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The close callback is optional: if the host activity does not implement
        // ReciveFragmentListener, cancel still hides the keyboard but nothing asks the host to
        // close.
        if (activity instanceof ReciveFragmentListener) {
            listener = (ReciveFragmentListener) activity;
        }
        // User and account are read once at attach time; searches use localUser, and item clicks
        // do nothing unless account is non-null.
        localUser = ((MyApplication) activity.getApplication()).getCurrentUser();
        account = ((MyApplication) activity.getApplication()).getCurrentAccount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so the event reply below keeps answering while
        // the view is destroyed or another activity is in front.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Mode and users must be set before setupListeners runs, because the text watcher
            // picks the search call from searchMode and passes both users in otherPerson mode.
            if (arguments.containsKey(searchModeTagKey)) {
                this.searchMode = (SearchMode) arguments.getSerializable(searchModeTagKey);
            }
            this.myLinkUser = (LinkUser) arguments.getSerializable(myLinkUserTagKey);
            this.otherLinkUser = (LinkUser) arguments.getSerializable(otherLinkUserTagKey);
        }
        View rootView = inflater.inflate(R.layout.linkman_search, container, false);
        bindViews(rootView);
        setupListeners();
        // Focus the field and show the keyboard at once so typing can start without a tap.
        searchEditText.requestFocus();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        toggleKeyboard(true);
        return rootView;
    }

    protected void bindViews(View rootView) {
        noDataLayout = rootView.findViewById(R.id.no_data_search_layout);
        // Shown from the start, because the observer only runs after a notify; this covers the
        // screen before any search.
        noDataLayout.setVisibility(View.VISIBLE);
        searchBackground = rootView.findViewById(R.id.search_bg);
        searchBackground.setBackgroundColor(0xFFf3f3f3);
        cancelIcon = (TextView) rootView.findViewById(R.id.search_cancle_icon);
        cancelButton = (Button) rootView.findViewById(R.id.search_cancle);
        searchFrame = rootView.findViewById(R.id.edit_search_frame);
        searchEditText = (EditText) searchFrame.findViewById(R.id.search_title).findViewById(R.id.editText1);
        resultListView = (ListView) rootView.findViewById(R.id.listView_search);
        resultListView.setOnItemClickListener(this);
        resultAdapter = new LaheiAdapter(this.getActivity(), this.results);
        resultListView.setAdapter(resultAdapter);
        ((CustomRelativeLayout) searchBackground).setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean sizeChanged, int h) {
                keyboardVisible = sizeChanged;
            }
        });
        // Registered here and removed in onDestroyView, so the no-data text is refreshed on every
        // notifyDataSetChanged while the view exists.
        resultAdapter.registerDataSetObserver(this.dataObserver);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceHideKeyboard();
                if (listener != null) {
                    listener.onFragmentClose();
                }
            }
        });
        // Setting even a null listener makes the frame clickable, so taps inside the search box
        // are consumed there and never reach the background, whose click closes the fragment.
        searchFrame.setOnClickListener(null);
        searchBackground.setOnClickListener(this);
        searchEditText.setHint(getString(R.string.email_main_selectshow_search));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke that leaves non-blank text starts a new
                // search; whichever result list the handler processes last is the one shown.
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (activity != null) {
                        // Any mode other than all takes the conversation branch, which searches
                        // only between myLinkUser and otherLinkUser.
                        if (searchMode == SearchMode.all) {
                            MessageLocalController.getInstance(activity.getApplication()).searchMessages(localUser, keyword, messageListener);
                        } else {
                            MessageLocalController.getInstance(activity.getApplication()).searchConversation(localUser, keyword, myLinkUser, otherLinkUser, messageListener);
                        }
                    }
                } else {
                    // Blank text, including spaces only since keyword is trimmed, clears results
                    // without searching. The notify lets the observer show the default empty text,
                    // and the list stays hidden until a non-empty result arrives.
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultListView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created in bindViews, so it is null only if the view was never built.
        if (resultAdapter != null) {
            resultAdapter.unregisterDataSetObserver(dataObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAtTransforMsgAtEvent(AtTransforMsgAtEvent event) {
        // Answers only notice events addressed to this class's simple name, the same tag passed to
        // MaildetailsActivity on item click, by posting the current results back as
        // action_recive_data.
        if (event.action_type == AtTransforMsgAtEvent.action_notice && this.getClass().getSimpleName().contentEquals(event.nameTag)) {//当前界面
            EventBus.getDefault().post(new AtTransforMsgAtEvent(AtTransforMsgAtEvent.action_recive_data, event.nameTag, results));
        }
    }


    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // The text is read again from the field. Example: no hits for "abc" shows the
            // search_email_res_key_text string formatted with "abc", while an empty field shows
            // search_email_res_default_text.
            if (results.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                String text = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) (noDataLayout.findViewById(R.id.text))).setText(getString(R.string.search_email_res_key_text, text));
                } else {
                    ((TextView) (noDataLayout.findViewById(R.id.text))).setText(getString(R.string.search_email_res_default_text));
                }
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the fragment, and the result updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<MailUserMessage> messages = ((List<MailUserMessage>) msg.obj);
                    // Results are replaced, not merged: a null or empty list leaves results empty,
                    // and the observer then shows the no-data text.
                    results.clear();
                    if (messages != null && messages.size() > 0) {
                        results.addAll(messages);
                    }
                    // Sorts newest first. For times 100 and 200, compare(100, 200) returns 1,
                    // which places the message with time 200 ahead.
                    Collections.sort(results, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByTime((MailUserMessage) o1, (MailUserMessage) o2);
                        }

                        public int compareByTime(MailUserMessage o1, MailUserMessage o2) {
                            Long time01 = o1.getMailMessage().getTime();
                            Long time02 = o2.getMailMessage().getTime();
                            // The greater-than test unboxes both values, while equality compares
                            // longValue so that two Long objects are not compared by identity.
                            if (time02 > time01)
                                return 1;
                            else if (time01.longValue() == time02.longValue())
                                return 0;
                            return -1;
                        }
                    });
                    resultAdapter.notifyDataSetChanged();
                    // The list is made visible only when there are hits; with none, the no-data
                    // layout covers the empty case.
                    if (results.size() > 0) {
                        resultListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The cancel button and a tap on the background outside the search frame close the screen
        // the same way as the cancel icon.
        if (view == cancelButton || view == searchBackground) {
            forceHideKeyboard();
            if (listener != null) {
                listener.onFragmentClose();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an account no details screen is opened, and the click is neither logged nor
        // acted on.
        if (account != null) {
            Tongji.writeSearchLog(localUser.getEmail(), keyword, "1");
            // position indexes results directly. The class's simple name is passed as the name
            // tag, which is what onEventAtTransforMsgAtEvent later matches against.
            Intent intent = MaildetailsActivity.buildIntentWithNameTag(activity, account, results.get(position).getMailMessage().getSender(), results.get(position), getClass().getSimpleName(), true);
            startActivity(intent);
        }
    }
}
