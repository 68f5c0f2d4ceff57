/*
 * Lets the user pick which members of a meeting become admins, sends that choice to the server and
 * then copies it into the local meeting-user store. onCreate binds the views and loads the meeting
 * from the intent. It also wires up the list adapter, whose checked-list callback keeps
 * checkedUserList up to date. The header's right button calls submitPermissions. On a successful
 * reply, checked members are saved as ADMIN and the rest of userList as USER, two events are
 * posted and the screen closes. A MeetDeleteEvent for the same meeting also closes it, and the
 * EventBus registration made in onCreate is undone in onDestroy.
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
import com.fendanix.hiibook.events.MeetAddPersonEvent;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetPermissionSetFinishEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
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

public class MeetAdminPermissionActivity extends BaseActivity {
    private final static String TAG = "MeetAdminPermissionActivity";
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.view_search)
    RelativeLayout viewSearch;
    @BindView(R.id.list_member_mgr)
    ListView listMemberMgr;

    private MeetAdminPermissionAdapter adapter = null;
    private MeetingLinkLocal meetingLinkLocal = null;
    /**
     * Starts as an empty list and is replaced by the meeting's member list in initViews. Once the
     * current user is removed, it is both what the adapter shows and what submitPermissions treats
     * as the unchecked remainder.
     */
    private List<LinkUser> userList = new ArrayList<>();
    private MeetingMgrController meetingMgrController = null;
    /**
     * Replaced, not appended to, each time the adapter reports a change. If nothing is ever
     * checked it stays the empty list, and submitPermissions then sends an empty emailList.
     */
    private List<LinkUser> checkedUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_admin_permission);
        ButterKnife.bind(this);
        // initViews must run after ButterKnife.bind, because it uses headerBar and listMemberMgr,
        // which are null until binding.
        initViews();
        // Registering is what lets onEventMeetDeleteEvent receive events; onDestroy unregisters
        // again.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets the title and the submit button, reads the meeting from the
     * "meetlinklocal" extra, drops the current user from the member list and attaches the adapter.
     */
    private void initViews() {
        headerBar.setTitle(getString(R.string.title_manager_permisson));
        headerBar.setRightText(getString(R.string.feed_back_menu_text));
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPermissions();
            }
        });

        UserLocal localUser = MyApplication.getInstance().getCurrentUser();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meetingLinkLocal = (MeetingLinkLocal) extras.getSerializable("meetlinklocal");
            if (meetingLinkLocal != null) {
                userList = meetingLinkLocal.getUserList();
                if (userList != null && userList.size() > 0) {
                    // Only the first member whose email matches is removed. The break right after
                    // remove(i) stops the loop before it can walk indexes that have shifted down
                    // by one.
                    for (int i = 0; i < userList.size(); i++) {
                        LinkUser user = userList.get(i);
                        if (user.getEmail().equals(localUser.getEmail())) {
                            userList.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // The same code 1001 goes into the MeetPermissionSetFinishEvent posted after a successful
        // submit. If the extra was missing, userList is still the empty field value and
        // meetingLinkLocal is null here.
        adapter = new MeetAdminPermissionAdapter(currentActivity, userList, meetingLinkLocal, 1001);
        listMemberMgr.setAdapter(adapter);
        adapter.setCheckedListener(new OnPermissionCheckedListener() {
            @Override
            public void onPermissionChecked(List<LinkUser> checkedList) {
                // The adapter's list is stored as given and read later by submitPermissions.
                checkedUserList = checkedList;
                Log.debug("checkedList", "size:" + checkedUserList.size());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent meetDeleteEvent) {
        // Closes only when both meetings are present and their ids are equal; a delete for any
        // other meeting is ignored.
        if (meetDeleteEvent.meetingLinkLocal != null && meetingLinkLocal != null && meetDeleteEvent.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
            finish();
        }
    }

    /**
     * Posts the checked members' emails to updateMeetingRole. It needs
     * meetingLinkLocal set, because the first line dereferences it.
     */
    private void submitPermissions() {
        String meetingId = String.valueOf(meetingLinkLocal.getMeetingId());
        List<String> emails = new ArrayList<>();
        String jsonEmails = "";
        // With no checked users, jsonEmails stays the empty string rather than a JSON array. With
        // two checked users it becomes a JSON array of their two emails, in list order.
        if (checkedUserList != null && checkedUserList.size() > 0) {
            for (int i = 0; i < checkedUserList.size(); i++) {
                LinkUser linkUser = checkedUserList.get(i);
                emails.add(linkUser.getEmail());
            }
            jsonEmails = GsonUtils.toJson(emails);
        }

        LogUtil.debug(TAG, "jsonEmails:" + jsonEmails);

        // The meeting id is sent as a string and emailList carries the JSON text built above.
        PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingRole")
                .tag(TAG)
                .params("meetingid", meetingId)
                .params("emailList", jsonEmails)
                .params("phoneType", "Android");
        postRequest.setCertificates(new InputStream[0]).execute(new CommonCallback<BaseApiModel>(currentActivity) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The progress shown here is hidden again in both onError and onResponse.
                showProgress(getString(R.string.tip_submit_ing));
            }

            @Override
            public BaseApiModel parseResponse(Response response) throws Exception {
                // An empty body gives a null model, which onResponse then reports with the failure
                // toast.
                String json = response.body().string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }

                return GsonUtils.fromJson(json, BaseApiModel.class);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // On a failed request, local data and the screen stay as they were; only a toast
                // is shown.
                super.onError(isFromCache, call, response, e);
                hideProgress();
                showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
            }

            @Override
            public void onResponse(boolean isFromCache, BaseApiModel model, Request request, @Nullable Response response) {
                hideProgress();
                // Code 0 is the only value treated as success. Any other code, or a null model,
                // shows the failure toast and leaves the screen open.
                if (model != null && model.code==0) {
                    showToast(getString(R.string.tip_submit_success));
                    // Each stored member of this meeting whose email equals a checked member's
                    // email is set to ADMIN and saved. The store is queried with the same
                    // meetingId string that was posted.
                    List<MeetingUserLocal> meetingUserAllList = MeetingMgrController.getInstance().findUsersByMeeting(meetingId);
                    for (int i = 0; i < meetingUserAllList.size(); i++) {
                        MeetingUserLocal meetingUserLocal = meetingUserAllList.get(i);
                        if (checkedUserList != null && checkedUserList.size() > 0) {
                            for (int j = 0; j < checkedUserList.size(); j++) {
                                LinkUser linkUser = checkedUserList.get(j);
                                String leftEmail = meetingUserLocal.getEmail();
                                if (leftEmail.equals(linkUser.getEmail())) {
                                    meetingUserLocal.setRole("ADMIN");
                                    meetingUserLocal.setStatus_admin_permission(0);//0代表有权限
                                    meetingUserLocal.setStatus_add_delete_user(0);
                                    MeetingMgrController.getInstance().saveMeetingUser(meetingUserLocal);
                                }
                            }
                        }
                    }
                    if (userList != null && userList.size() > 0) {
                        // userListCopy refers to the same list object as userList, so the
                        // removeAll below takes the checked users out of userList itself. Matching
                        // is done through LinkUser.equals.
                        List<LinkUser> userListCopy = userList;
                        if (checkedUserList != null && checkedUserList.size() > 0) {
                            userListCopy.removeAll(checkedUserList);
                        }

                        // Each remaining member found in the store by email is set back to USER
                        // with both flags 1. Example: with members A, B and C and only B checked,
                        // B becomes ADMIN while A and C become USER. The current user, dropped in
                        // initViews, is changed by neither loop.
                        for (int j = 0; j < userListCopy.size(); j++) {
                            LinkUser linkUser = userListCopy.get(j);
                            for(int k=0;k<meetingUserAllList.size();k++){
                                MeetingUserLocal meetingUserLocal=meetingUserAllList.get(k);
                                if(meetingUserLocal.getEmail().equals(linkUser.getEmail())){
                                    meetingUserLocal.setRole("USER");
                                    meetingUserLocal.setStatus_admin_permission(1);
                                    meetingUserLocal.setStatus_add_delete_user(1);
                                    MeetingMgrController.getInstance().saveMeetingUser(meetingUserLocal);
                                }
                            }
                        }
                    }

                    // This builds the label for the event: three checked users give the count 3
                    // followed by a suffix, and none gives a fixed text.
                    String powerNum = "";
                    if (checkedUserList != null && checkedUserList.size() > 0) {
                        powerNum = checkedUserList.size() + "人";
                    } else {
                        powerNum = "仅创建人";
                    }
                    // Both events are posted before finish, so subscribers get them while this
                    // activity is closing.
                    EventBus.getDefault().post(new MeetPermissionSetFinishEvent(powerNum, 1001));
                    EventBus.getDefault().post(new MeetAddPersonEvent());
                    finish();
                } else {
                    showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
                }
            }
        });

    }
}
