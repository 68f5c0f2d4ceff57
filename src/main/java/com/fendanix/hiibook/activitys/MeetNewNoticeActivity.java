/*
 * Screen for writing a notice for an existing meeting, which it receives as a serialized
 * MeetingLinkLocal extra. The save button checks the title and content, shows a progress dialog
 * and posts the notice together with the meeting id. On a non-null response it fills in the local
 * fields, queues a MeetNoticeHandler to store the notice, and returns it to the caller as the
 * activity result. While the page is alive it is registered with EventBus, so deleting its meeting
 * elsewhere closes it.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.MeetNoticeHandler;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.MyProgerssDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MeetNewNoticeActivity extends BaseActivity {
    public static final int REQUEST_CODE = 10;
    private final String tag = "MeetNewNoticeActivity";
    /**
     * Result-intent key under which the created MeetNotification is returned.
     */
    public static final String NOTICE_EXTRA_KEY = "notice_seriable_tag";
    private Button backButton, menuButton;
    private TextView titleView;
    private EditText themeEdit, contentEdit;
    private MeetingLinkLocal meetingLink;
    private MyProgerssDialog progressDialog;

    /**
     * The meeting travels as a Serializable extra under the same key that onCreate reads back.
     */
    public static Intent newIntent(Context context, MeetingLinkLocal linkLocal) {
        Intent intent = new Intent(context, MeetNewNoticeActivity.class);
        intent.putExtra("meetlinklocal_seriable_tag", linkLocal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_new_notice_layout);
        this.meetingLink = (MeetingLinkLocal) this.getIntent().getSerializableExtra("meetlinklocal_seriable_tag");
        // A missing meeting finishes the page, but finish does not return from onCreate, so the
        // views are still set up and the page still registers.
        if (this.meetingLink == null) {
            finish();
        }
        initViews();
        // Registered after the views exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        progressDialog = new MyProgerssDialog(this);
        progressDialog.updateMessage(getString(R.string.request_server_doing_description));
        View v = this.findViewById(R.id.main_title);
        backButton = (Button) v.findViewById(R.id.back);
        titleView = (TextView) v.findViewById(R.id.title);

        menuButton = (Button) v.findViewById(R.id.menu);

        v.setBackgroundResource(R.drawable.main_title_bg);
        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        titleView.setText(getResources().getString(R.string.meet_new_notice_page_title));
        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);
        themeEdit = (EditText) findViewById(R.id.editTheme);
        contentEdit = (EditText) findViewById(R.id.editContent);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetNewNoticeActivity.this.finish();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNotice();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent event) {
        // Only a delete event for this page's own meeting id closes it; events that carry no
        // meeting are ignored.
        if (event.meetingLinkLocal != null && event.meetingLinkLocal.getMeetingId() == meetingLink.getMeetingId()) {
            finish();
        }
    }

    /**
     * 提交会议通知
     */
    private void submitNotice() {
        final String title = themeEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        // Title is checked before content, so an empty title shows only the title hint even when
        // the content is also empty.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(this, getString(R.string.meet_notice_title_editHint));
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, getString(R.string.meet_notice_content_editHint));
        } else {
            //发送服务请求
            hideKeyboard();
            // The dialog is shown before the request; the error callback, the catch block and a
            // non-null response each dismiss it.
            progressDialog.showIfNotShowing();
            try {
                // Posts title, content and the meeting id, turned into a string by concatenation,
                // to the saveNotification endpoint.
                PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/saveNotification")
                        .tag("MeetNewNoticeActivity")
                        .params("title", title)
                        .params("content", content)
                        .params("meetingId", meetingLink.getMeetingId() + "")
                        .setCertificates(new InputStream[0]);
                postRequest
                        .execute(new GsonCallback<MeetNotification>(MeetNotification.class, getApplication()) {
                            @Override
                            public void onError(boolean isSuccess, Call call, @Nullable Response response, @Nullable Exception e) {
                                // Server or network failure: close the dialog and show the
                                // create-failed toast.
                                super.onError(isSuccess, call, response, e);
                                progressDialog.dismiss();
                                Toast.makeText(MeetNewNoticeActivity.this, getString(R.string.tip_create_failed), Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponse(boolean isSuccess, MeetNotification data, Request request, @Nullable Response response) {
                                // The server's notification object is completed with the title and
                                // content that were sent, the meeting id, read state 1 and the
                                // current user's email before it is stored and returned.
                                if (data != null) {
                                    data.setTitle(title);
                                    data.setContent(content);
                                    data.setMeetingId(meetingLink.getMeetingId());
                                    data.setReadState(1);
                                    data.setEmail(userLocal.getEmail());
                                    List<MeetNotification> notifications = new ArrayList<>();
                                    notifications.add(data);
                                    ((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetNoticeHandler(getApplicationContext(), userLocal, meetingLink.getMeetingId(), notifications));
                                    progressDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra(NOTICE_EXTRA_KEY, data);
                                    // RESULT_OK with the notice under NOTICE_EXTRA_KEY hands the
                                    // completed notice back to the activity that started this one.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
            } catch (Exception e) {
                // Exceptions while building or starting the request get the same dismiss and toast
                // as onError.
                progressDialog.dismiss();
                Toast.makeText(MeetNewNoticeActivity.this, getString(R.string.tip_create_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
