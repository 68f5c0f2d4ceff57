/*
 * Lets the current user hand the super-admin role of a meeting to another member. initViews takes
 * the meeting from the "meetlinklocal" extra, removes the current user from its member list and
 * shows the rest. The adapter reports the chosen member through OnSuperAdminTransferListener into
 * selectedUser. The title bar's right button calls submitTransfer, which posts the transfer and,
 * on result code 0, rewrites both members' roles locally, posts MeetSuperAdminTransferEvent and
 * closes. The activity is registered on EventBus from onCreate to onDestroy so it can close itself
 * when its meeting is deleted.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetSuperAdminTransferAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetSuperAdminTransferEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ToastUtil;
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

public class MeetSuperAdminTransferActivity extends BaseActivity {
    private static final String TAG = MeetSuperAdminTransferActivity.class.getSimpleName();

    /**
     * Callback the adapter uses to report the chosen member; the activity keeps only the latest
     * choice.
     */
    public interface OnSuperAdminTransferListener {

        void onUserSelected(LinkUser linkUser);

    }

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.imv_search)
    ImageView imvSearch;
    @BindView(R.id.view_search)
    RelativeLayout viewSearch;
    @BindView(R.id.list_member_mgr)
    ListView listMemberMgr;

    private MeetSuperAdminTransferAdapter adapter = null;
    private MeetingLinkLocal meetingLink = null;
    private List<LinkUser> linkUsers = new ArrayList<>();
    /**
     * Stays null until a row is chosen; submitTransfer refuses to send while it is null.
     */
    private LinkUser selectedUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_super_admin_transfer);
        ButterKnife.bind(this);
        initViews();
        EventBus.getDefault().register(this);
    }

    private UserLocal currentUser = null;

    private void initViews() {
        // 设置标题
        headerBar.setTitle(getString(R.string.title_meet_manager_transfer));
        headerBar.setRightText(getString(R.string.feed_back_menu_text));
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTransfer();
            }
        });

        // Read before the member loop, which compares each member's email with this user's.
        currentUser = MyApplication.getInstance().getCurrentUser();

        //加载人员
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            meetingLink = (MeetingLinkLocal) extras.getSerializable("meetlinklocal");
            if (null != meetingLink) {
                linkUsers = meetingLink.getUserList();
                if (null != linkUsers && linkUsers.size() > 0) {
                    // Removes only the first member whose email equals the current user's, so the
                    // user cannot choose themselves; the break also stops the index loop right
                    // after the removal.
                    for (int i = 0; i < linkUsers.size(); i++) {
                        LinkUser user = linkUsers.get(i);
                        if (user.getEmail().equals(currentUser.getEmail())) {
                            linkUsers.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // If the extras or the meeting are missing, linkUsers keeps its initial empty list.
        adapter = new MeetSuperAdminTransferAdapter(currentActivity);
        adapter.setItems(linkUsers);
        listMemberMgr.setAdapter(adapter);
        adapter.setListView(listMemberMgr);

        adapter.setTransferListener(new OnSuperAdminTransferListener() {
            @Override
            public void onUserSelected(LinkUser linkUser) {
                selectedUser = linkUser;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; closes this screen only when the deleted meeting has the same
     * id as the one shown here, and ignores events that carry no meeting.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent deleteEvent) {
        if (null != deleteEvent.meetingLinkLocal) {
            // 当前会议被删除时关闭页面
            if (meetingLink != null && deleteEvent.meetingLinkLocal.getMeetingId() == meetingLink.getMeetingId()) {
                finish();
            }
        }
    }

    private void submitTransfer() {

        if (selectedUser == null) {
            ToastUtil.showShortToast(currentActivity, "请选择人员");
            return;
        }

        // Sends the meeting id, the target email and the phone type as POST parameters; progress
        // is shown in onBefore and hidden in both onResponse and onError.
        String operateUrl = Constant.BASE_URL + "/secret/meetingRoleTransfer";
        final String meetingId = String.valueOf(meetingLink.getMeetingId());
        final String toEmail = selectedUser.getEmail();
        LogUtil.d(TAG,"toEmail:"+toEmail);
        OkHttpUtils.post(operateUrl)
                .tag("MeetSuperAdminTransferActivity")
                .params("meetingid", meetingId)
                .params("toemail", toEmail)
                .params("phoneType", "Android")
                .setCertificates(new InputStream[0]).execute(new CommonCallback<BaseApiModel>(currentActivity) {
            @Override
            public void onResponse(boolean isSuccess, BaseApiModel result, Request request, @Nullable Response response) {
                MeetSuperAdminTransferActivity.this.hideProgress();

                // A null result (an empty body, see parseResponse) or any non-zero code counts as
                // failure and leaves local data unchanged.
                if(null == result || result.code!=0){
                    MeetSuperAdminTransferActivity.this.showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
                    return;
                }

                MeetSuperAdminTransferActivity.this.showToast(getString(R.string.tip_submit_success));
                //成功之后，修改本地数据,第一步将要成为管理员的人的权限改为SUPER_ADMIN

                MeetingUserLocal newSuperAdmin = MeetingMgrController.getInstance().findMeetingUser(toEmail,meetingLink.getMeetingId());
                newSuperAdmin.setRole("SUPER_ADMIN");
                MeetingMgrController.getInstance().saveMeetingUser(newSuperAdmin);

                //第二部，将自己的角色修改为普通用户
                MeetingUserLocal currentMember = MeetingMgrController.getInstance().findMeetingUser(currentUser.getEmail(),meetingLink.getMeetingId());
                currentMember.setRole("USER");
                MeetingMgrController.getInstance().saveMeetingUser(currentMember);

                // Posted only after both local roles have been saved.
                EventBus.getDefault().post(new MeetSuperAdminTransferEvent(0));
                finish();

            }

            @Override
            public BaseApiModel parseResponse(Response response) throws Exception {
                // Reads the whole body as a string; an empty body yields null, which onResponse
                // reports as a failure.
                final String resultJson = response.body().string();

                if (!TextUtils.isEmpty(resultJson)) {
                    return GsonUtils.fromJson(resultJson, BaseApiModel.class);
                }
                return null;
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                MeetSuperAdminTransferActivity.this.showProgress(getString(R.string.tip_submit_ing));
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                MeetSuperAdminTransferActivity.this.hideProgress();
                MeetSuperAdminTransferActivity.this.showToast(getString(R.string.update_personalinfo_toserver_errorinfo));
            }
        });
    }

}
