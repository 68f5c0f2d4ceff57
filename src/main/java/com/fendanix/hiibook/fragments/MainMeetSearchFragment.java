/*
 * Searches the current user's meetings as the query text changes and lists the matches. Each
 * non-blank edit calls MeetLocalController.searchMeetings, and its callback posts the list to the
 * handler, which replaces results and notifies the adapter. The data observer then shows the
 * no-result layout only when a non-blank query has no matches, and blank text clears the list
 * directly. Tapping a match logs the query and opens the meeting chat. The cancel icon, the cancel
 * button and background taps hide the keyboard and ask the host to close the fragment.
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

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.adapters.MeetSearchAdapter;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.listener.MeetSearchMsgListener;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 会晤会议搜索
 */
public class MainMeetSearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    protected Button cancelButton;
    protected View searchFrame;
    protected View searchBackground;
    protected EditText searchEditText;
    protected ListView resultListView;
    protected String tag = "MainMeetSearchFragment";
    private TextView cancelIcon;
    private View noDataLayout;
    private MeetSearchAdapter resultAdapter;
    private Activity activity;
    private UserLocal localUser;
    private ReciveFragmentListener listener;
    /**
     * Filled in place by the handler, cleared on blank text and never reassigned; item clicks
     * index it by list position.
     */
    private List<MeetingLinkLocal> results = new ArrayList<>();
    private String keyword = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The close callback is optional: without it, cancel taps only hide the keyboard.
        if (activity instanceof ReciveFragmentListener) {
            listener = (ReciveFragmentListener) activity;
        }
        // Read once at attach time; it is passed to every search and supplies the email for the
        // search log.
        localUser = ((MyApplication) activity.getApplication()).getCurrentUser();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.linkman_search, container, false);
        bindViews(rootView);
        setupListeners();
        searchEditText.requestFocus();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        toggleKeyboard(true);
        // Must follow bindViews, which creates resultAdapter; onDestroyView removes this observer
        // again.
        resultAdapter.registerDataSetObserver(dataObserver);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resultAdapter.unregisterDataSetObserver(dataObserver);
    }

    /**
     * 结果
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // A blank field hides the message even when results are empty. For example, no hits
            // for "x" shows title_no_result, but clearing the field hides it.
            if (results.size() == 0 && !TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the creating thread;
     * search callbacks post here so results and the adapter change only on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<MeetingLinkLocal> meets = ((List<MeetingLinkLocal>) msg.obj);
                    results.clear();
                    // A null or empty list from the callback leaves results empty, which the
                    // observer reports as no result when the field is not blank.
                    if (meets != null && meets.size() > 0) {
                        results.addAll(meets);
                    }
                    resultAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    protected void bindViews(View rootView) {
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        ((TextView) noDataLayout.findViewById(R.id.text)).setText(getString(R.string.title_no_result));
        searchBackground = rootView.findViewById(R.id.search_bg);
        searchBackground.setBackgroundColor(0xFFffffff);
        cancelButton = (Button) rootView.findViewById(R.id.search_cancle);
        cancelIcon = (TextView) rootView.findViewById(R.id.search_cancle_icon);
        searchFrame = rootView.findViewById(R.id.edit_search_frame);
        searchEditText = (EditText) searchFrame.findViewById(R.id.search_title).findViewById(R.id.editText1);
        resultListView = (ListView) rootView.findViewById(R.id.listView_search);
        resultListView.setOnItemClickListener(this);
        resultAdapter = new MeetSearchAdapter(this.getActivity(), this.results);
        resultListView.setAdapter(resultAdapter);
        ((CustomRelativeLayout) searchBackground).setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean sizeChanged, int h) {
                keyboardVisible = sizeChanged;
            }
        });
    }

    private void setupListeners() {
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceHideKeyboard();
                if (listener != null) {
                    listener.onFragmentClose();
                }

            }
        });
        cancelButton.setOnClickListener(this);
        // Setting even a null listener makes the frame clickable, so taps inside the search box
        // are consumed and never reach the background's close handler.
        searchFrame.setOnClickListener(null);
        searchBackground.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (activity != null) {
                        // A new listener is created for each edit, so every keystroke that leaves
                        // non-blank text starts its own search, and whichever callback the handler
                        // processes last decides the list.
                        MeetLocalController.getInstance(activity.getApplication()).searchMeetings(keyword, localUser, new MeetSearchMsgListener() {
                            @Override
                            public void onSearchResult(int statusCode, UserLocal user, List<MeetingLinkLocal> meetingLinkLocalList, String reservedNumer) {
                                if (activity != null) {
                                    Message message = new Message();
                                    message.what = 0;
                                    // statusCode and reservedNumer are ignored; only the meeting
                                    // list is forwarded.
                                    message.obj = meetingLinkLocalList;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                } else {
                    // Blank or space-only text clears the list without searching.
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity != null) {
            // Passes the code "3", where the mail search passes "1".
            Tongji.writeSearchLog(localUser.getEmail(), keyword, "3");
            // Opens the chat for the tapped meeting with a null second argument and a true flag;
            // position maps straight into results.
            Intent intent = MeetChatActiviy.createIntent(activity, null, results.get(position), true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The cancel button and background taps close the screen the same way as the cancel icon.
        if (view == cancelButton || view == searchBackground) {
            forceHideKeyboard();
            if (listener != null) {
                listener.onFragmentClose();
            }
        }
    }

}
