/*
 * Sets one meeting permission, the right to add and delete members, by letting the user switch
 * members on in MeetAdminPermissionAdapter and posting the checked addresses to the server.
 * initMembers builds the list and keeps checkedUsers in step with the adapter. submit sends the
 * request, and on result code 0 its callback updates the stored MeetingUserLocal rows in
 * saveLocally, posts the finish event and closes. The screen also closes when EventBus reports
 * this meeting deleted; it registers in onCreate and unregisters in onDestroy.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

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
import com.fendanix.hiibook.utils.GsonUtils;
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
 * 会议添加/删除成员权限设置
 * <p>
 * Opened from MeetPermissionAssignActivity with the meeting ("meetlinklocal"). The members (the
 * user left out) are listed with a switch; the header's right button sends the checked members as
 * the meeting's member-management list (mcode m_user). On success the members' local
 * status_add_delete_user follows (0 checked, 1 not) and MeetPermissionSetFinishEvent 1005 reports
 * the count.
 */
public class MeetAddDelUserPermissionActivity extends BaseActivity {
    private static final String TAG = "MeetAddDelUserPermissionActivity";
    /** The adapter's and the event's code for this permission. */
    private static final int PERMISSION_ADD_DELETE_USER = 1005;

    private TitleHeaderBar headerBar;
    private ListView listMemberMgr;
    private MeetingLinkLocal meetingLinkLocal = null;
    /**
     * The meeting's members minus the current user; it stays this empty list when no meeting
     * arrives in the extras.
     */
    private List<LinkUser> userList = new ArrayList<>();
    /**
     * Replaced by whatever list the adapter reports; submit and saveLocally both read it.
     */
    private List<LinkUser> checkedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_content_share_permission);
        headerBar = (TitleHeaderBar) findViewById(R.id.header_bar);
        listMemberMgr = (ListView) findViewById(R.id.list_member_mgr);
        initMembers();
        EventBus.getDefault().register(this);
    }

    private void initMembers() {
        headerBar.setTitle(getString(R.string.title_add_del_user));
        headerBar.setRightText(getString(R.string.feed_back_menu_text));
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The meeting arrives serialized under "meetlinklocal"; without it the adapter gets an
            // empty list and a null meeting.
            meetingLinkLocal = (MeetingLinkLocal) bundle.getSerializable("meetlinklocal");
            if (meetingLinkLocal != null) {
                userList = meetingLinkLocal.getUserList();
                // 从列表中移除当前用户自己
                if (userList != null) {
                    // Only the first entry with the current user's address is removed. The loop
                    // stops right after remove, so the shifted indexes are never read.
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getEmail().equals(user.getEmail())) {
                            userList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        MeetAdminPermissionAdapter adapter = new MeetAdminPermissionAdapter(currentActivity, userList, meetingLinkLocal,
                PERMISSION_ADD_DELETE_USER);
        listMemberMgr.setAdapter(adapter);
        adapter.setCheckedListener(new OnPermissionCheckedListener() {
            @Override
            public void onPermissionChecked(List<LinkUser> checkedList) {
                // Each report replaces the whole checked list rather than adding to it.
                checkedUsers = checkedList;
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
        // Closes only when the deleted meeting has the same id as the one shown; a null meeting on
        // either side keeps the screen open.
        if (event.meetingLinkLocal != null && meetingLinkLocal != null
                && event.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
            finish();
        }
    }

    private void submit() {
        final String meetingId = String.valueOf(meetingLinkLocal.getMeetingId());
        String jsonEmails = "";
        // With nothing checked, emailList goes out as an empty string. Otherwise it is a JSON
        // array of the checked members' addresses in the adapter's order, so two checked members
        // give a two-element array.
        if (checkedUsers != null && checkedUsers.size() > 0) {
            List<String> emails = new ArrayList<>();
            for (LinkUser user : checkedUsers) {
                emails.add(user.getEmail());
            }
            jsonEmails = GsonUtils.toJson(emails);
        }

        // The meeting id, the address list, mcode and the platform name go out as request
        // parameters.
        OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingUserModule")
                .tag(TAG).params("meetingid", meetingId)
                .params("emailList", jsonEmails).params("mcode", "m_user")
                .params("phoneType", "Android")
                .setCertificates(new InputStream[0]).execute(new CommonCallback(currentActivity) {

            @Override
            public void onBefore(BaseRequest request) {
                // The progress indicator shows before the request goes out and is hidden again in
                // both onResponse and onError.
                super.onBefore(request);
                showProgress(getString(R.string.tip_submit_ing));
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                // An empty body yields null, which onResponse treats the same as a non-zero code.
                String json = response.body().string();
                return TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, BaseApiModel.class);
            }

            @Override
            public void onResponse(boolean success, Object result, Request request, @Nullable Response response) {
                hideProgress();
                BaseApiModel model = (BaseApiModel) result;
                // Only code 0 counts as success; a null or other result shows the error toast and
                // leaves the screen open for another try.
                if (model != null && model.code == 0) {
                    showToast(getString(R.string.tip_submit_success));
                    // The local rows are updated before the event goes out and the screen closes.
                    saveLocally(meetingId);
                    // The event text is the count followed by the people string, so three checked
                    // members give "3" and that string, with code 1005.
                    EventBus.getDefault().post(new MeetPermissionSetFinishEvent(
                            checkedUsers.size() + getString(R.string.people), PERMISSION_ADD_DELETE_USER));
                    finish();
                } else {
                    showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
                }
            }

            @Override
            public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception e) {
                // After the base callback's own error handling, clears the progress and shows the
                // same error text as a failed result.
                super.onError(success, call, response, e);
                hideProgress();
                showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
            }
        });
    }

    /**
     * The meeting's stored members: checked ones get status_add_delete_user 0, the other listed
     * members 1.
     */
    private void saveLocally(String meetingId) {
        List<MeetingUserLocal> existingUsers = MeetingMgrController.getInstance().findUsersByMeeting(meetingId);
        for (MeetingUserLocal meetingUser : existingUsers) {
            // Stored members are matched to listed ones by email. Stored members outside userList,
            // such as the current user removed in initMembers, keep their status, and each matched
            // row is saved on its own.
            for (LinkUser linkUser : userList) {
                if (meetingUser.getEmail().equals(linkUser.getEmail())) {
                    meetingUser.setStatus_add_delete_user(checkedUsers.contains(linkUser) ? 0 : 1);
                    MeetingMgrController.getInstance().saveMeetingUser(meetingUser);
                }
            }
        }
    }
}
