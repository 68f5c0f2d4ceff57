/*
 * Lets the user pick which other meeting members may view the meeting's message history, then
 * sends that choice to the server and mirrors it in local storage. onCreate binds the views, and
 * initViews loads the member list from the "meetlinklocal" intent extra without the current user.
 * The adapter reports the checked members through a listener into checkedUsers. Tapping the
 * header's right text runs submitPermissions. When the server replies with code 0, checked
 * members' local records get history status 0 and the other listed members get 1, a finish event
 * is posted and the screen closes. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and it closes when a delete event arrives for its meeting.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetAdminPermissionAdapter;
import com.fendanix.hiibook.adapters.listener.OnPermissionCheckedListener;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetPermissionSetFinishEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 会议历史消息查看权限设置
 */

public class MeetHistoryPermissionActivity extends BaseActivity {
    private static final String TAG = "MeetHistoryPermissionActivity";
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.view_search)
    RelativeLayout viewSearch;
    @BindView(R.id.list_member_mgr)
    ListView listMemberMgr;
    private MeetAdminPermissionAdapter adapter = null;
    private MeetingLinkLocal meetingLinkLocal = null;
    /**
     * Starts as an empty list, so the adapter still gets a list when no extra or no meeting is
     * passed. Otherwise it is replaced by the meeting's user list, which may be null.
     */
    private List<LinkUser> userList = new ArrayList<>();
    private MeetingMgrController meetingMgrController = null;
    /**
     * Starts empty, so submitting with nothing checked sends an empty emailList. It is later
     * replaced by whatever list the adapter's listener delivers.
     */
    private List<LinkUser> checkedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_content_share_permission);
        ButterKnife.bind(this);
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.title_history_msg_view));
        headerBar.setRightText(getString(R.string.feed_back_menu_text));
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPermissions();
            }
        });
        // The current user's email decides which entry is dropped from the member list, so users
        // don't set the permission for themselves.
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            meetingLinkLocal = (MeetingLinkLocal) bundle.getSerializable(
                    "meetlinklocal");
            if (meetingLinkLocal != null) {
                userList = meetingLinkLocal.getUserList();
                // 从列表中移除当前用户自己
                if (userList != null && userList.size() > 0) {
                    // The loop stops at the first match. So it removes at most one entry, and the
                    // index shift caused by remove never affects a later step.
                    for (int i = 0; i < userList.size(); i++) {
                        LinkUser linkUser = userList.get(i);
                        if (linkUser.getEmail().equals(user.getEmail())) {
                            userList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // 1004 is also the code carried by the MeetPermissionSetFinishEvent posted in
        // handleResult, so the adapter and that event use the same value.
        adapter = new MeetAdminPermissionAdapter(currentActivity, userList, meetingLinkLocal, 1004);
        listMemberMgr.setAdapter(adapter);
        // submitPermissions reads the most recently delivered list, not the adapter's state at the
        // moment of the tap.
        adapter.setCheckedListener(new OnPermissionCheckedListener() {
            @Override
            public void onPermissionChecked(List<LinkUser> checkedList) {
                checkedUsers = checkedList;
                Log.debug("checkedList", "size:" + checkedUsers.size());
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
        // Meeting ids are compared with ==, and both objects must be non-null. A delete event for
        // any other meeting is ignored.
        if (event.meetingLinkLocal != null && meetingLinkLocal != null && event.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
            finish();
        }
    }

    /**
     * Requires meetingLinkLocal to have been set from the intent extra, because its meeting id is
     * read first. The emails are serialised with Gson. For example, two checked users become a
     * JSON array of their two email strings. With none checked, jsonEmails stays an empty string.
     */
    private void submitPermissions() {
        final String meetingId = String.valueOf(meetingLinkLocal
                .getMeetingId());
        List<String> emails = new ArrayList<>();
        String jsonEmails = "";
        if (checkedUsers != null && checkedUsers.size() > 0) {
            for (int i = 0; i < checkedUsers.size(); i++) {
                LinkUser user = checkedUsers.get(i);
                emails.add(user.getEmail());
            }
            jsonEmails = GsonUtils.toJson(emails);
        }
        LogUtil.debug(TAG, "jsonEmails:" + jsonEmails);

        // Posts the meeting id, the email JSON, the module code "m_history" and the platform name.
        // The empty certificate array goes to the request's setCertificates.
        OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingUserModule")
                .tag(TAG).params("meetingid", meetingId)
                .params("emailList", jsonEmails).params("mcode", "m_history")
                .params("phoneType", "Android")
                .setCertificates(new InputStream[0]).execute(new CommonCallback(currentActivity) {

            @Override
            public void onResponse(boolean success, Object result, Request request, @Nullable Response response) {
                handleResult(success, (BaseApiModel) result, request, response);
            }

            // Runs on the response, and its return value reaches onResponse as result, where it is
            // cast to BaseApiModel.
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                return convertResponse(response);
            }

            @Override
            public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception e) {
                // Hides the progress dialog opened in onBefore, so the user can try again after
                // the error toast.
                super.onError(success, call, response, e);
                hideProgress();
                showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
            }


            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showProgress(getString(R.string.tip_submit_ing));
            }

            public BaseApiModel convertResponse(Response response) throws Exception {

                // An empty body gives a null result, which handleResult treats as a failure.
                String json = response.body().string();
                BaseApiModel result = TextUtils.isEmpty(json) ? null : GsonUtils
                        .fromJson(json, BaseApiModel.class);
                return result;
            }

            public void handleResult(boolean success, BaseApiModel result, Request request, @Nullable Response response) {
                hideProgress();
                // Only a parsed result with code 0 counts as success. Any other code keeps the
                // screen open and shows the error toast.
                if (result != null && result.code == 0) {
                    showToast(getString(R.string.tip_submit_success));
                    // Each stored meeting user whose email matches a checked member gets history
                    // status 0 and is saved again.
                    List<MeetingUserLocal> existingUsers = MeetingMgrController.getInstance().findUsersByMeeting(meetingId);
                    for (int i = 0; i < existingUsers.size(); i++) {
                        MeetingUserLocal meetingUserLocal = existingUsers.get(i);
                        for (int j = 0; j < checkedUsers.size(); j++) {
                            LinkUser linkUser = checkedUsers.get(j);
                            if (meetingUserLocal.getEmail().equals(linkUser.getEmail())) {
                                meetingUserLocal.setStatus_history_msg(0);
                                MeetingMgrController.getInstance().saveMeetingUser(meetingUserLocal);
                            }
                        }
                    }
                    if (userList != null && userList.size() > 0) {
                        // differUsers is the same list object as userList, so removeAll takes the
                        // checked members out of userList itself. Matching uses LinkUser.equals.
                        // The members that remain get status 1.
                        List<LinkUser> differUsers = userList;
                        if (checkedUsers != null && checkedUsers.size() > 0) {
                            differUsers.removeAll(checkedUsers);
                        }
                        for (int i = 0; i < differUsers.size(); i++) {
                            LinkUser linkUser = differUsers.get(i);
                            for (int j = 0; j < existingUsers.size(); j++) {
                                MeetingUserLocal meetingUserLocal = existingUsers.get(j);
                                if (meetingUserLocal.getEmail().equals(linkUser.getEmail())) {
                                    meetingUserLocal.setStatus_history_msg(1);
                                    MeetingMgrController.getInstance().saveMeetingUser(meetingUserLocal);
                                }
                            }
                        }
                    }
                    // The event text is the checked count followed by the "people" string. For
                    // example, 3 checked members give "3" plus that string, tagged with 1004.
                    EventBus.getDefault()
                            .post(new MeetPermissionSetFinishEvent(checkedUsers.size() + getString(R.string.people), 1004));
                    MeetHistoryPermissionActivity.this.finish();
                } else {
                    showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
                }
            }
        });



    }
}
