/*
 * Shows a summary of which role permissions the members of one meeting hold and opens the screens
 * that change them. The meeting comes in the "meetlinklocal" extra. initViews picks the empty or
 * normal layout from the member count, and loadPermissions fetches the meeting's role permissions,
 * stores them through MeetingMgrController and fills each summary row from counts the controller
 * returns. Clicking a row passes the same meeting to the matching settings screen, and event-bus
 * events from those screens update the row texts. A super-admin transfer or the deletion of this
 * meeting closes the screen.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetPermissionSetFinishEvent;
import com.fendanix.hiibook.events.MeetSuperAdminTransferEvent;
import com.fendanix.hiibook.model.MeetAllRolePermission;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MeetPermissionAssignActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.view_mgr_permission)
    RelativeLayout view_mgr_permission;

    @BindView(R.id.view_no_data_tip)
    View view_no_data_tip;

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.view_top)
    View view_top;

    @BindView(R.id.tv_admin_desc)
    TextView tv_admin_desc;

    @BindView(R.id.tv_content_share)
    TextView tv_content_share;

    @BindView(R.id.tv_history)
    TextView tv_history;

    @BindView(R.id.tv_add_del_user)
    TextView tv_add_del_user;

    @BindView(R.id.tv_role_transfer)
    TextView tv_role_transfer;

    /**
     * Tag attached to the permissions request in loadPermissions; it holds the runtime class's
     * simple name.
     */
    public final String TAG = this.getClass().getSimpleName();

    private MeetingLinkLocal meetingLinkLocal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_permission_assign);
        // Binding must come first, because initViews writes to the bound views.
        ButterKnife.bind(MeetPermissionAssignActivity.this);
        initViews();

        // Registered after initViews, so every event handler finds bound views and a loaded
        // meeting.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件和布局
     */
    private void initViews() {
        headerBar.setTitle(getString(R.string.title_meet_permission_assign));
        // The caller must supply this extra; without it, the getUserList call below fails on null.
        meetingLinkLocal = (MeetingLinkLocal) getIntent().getSerializableExtra("meetlinklocal");

        List<LinkUser> userList = meetingLinkLocal.getUserList();
        // One or zero members shows the no-data tip in place of the settings; a null list takes
        // the else branch and shows the settings.
        if(userList!=null && userList.size()<=1){
            view_no_data_tip.setVisibility(View.VISIBLE);
            view_top.setVisibility(View.GONE);
        }else{
            view_no_data_tip.setVisibility(View.GONE);
            view_top.setVisibility(View.VISIBLE);
        }

        // Final so the callback below can use it to store and count permissions for this meeting.
        final int meetingId = meetingLinkLocal.getMeetingId();
        LogUtil.log("meetingid", "meetingid:" + meetingId);

        loadPermissions(meetingId);
    }

    private void loadPermissions(final int meetingId) {
        PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/secret/getMeetingRoleModule")
                .tag(TAG)
                .params("meetingId", String.valueOf(meetingId))
                .params("phoneType", "Android")
                .setCertificates(new InputStream[0]);
        // parseNetworkResponse is overridden so that the parsed list, not raw text, arrives in
        // onResponse as data.
        request.execute(new CommonCallback(this) {

            @Override
            public void onResponse(boolean isFromCache, Object data, Request request, @Nullable Response response) {
                // The cast holds because parseNetworkResponse returns either a list of
                // MeetAllRolePermission or null; the first argument passed on is isFromCache.
                onPermissionsLoaded(isFromCache,(List<MeetAllRolePermission>)data,request,response);
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                return parseRolePermissions(response);
            }

            // Reads the response body once, takes its "body" field as a string and converts that
            // to a list. An empty response or an empty "body" field returns null.
            public List<MeetAllRolePermission> parseRolePermissions(Response response) throws Exception {
                String result = response.body().string();
                List<MeetAllRolePermission> roles = null;
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    LogUtils.d("full Json:" + result);
                    String body = json.optString("body", "");
                    if (StringUtils.isNotEmpty(body)) {
                        roles = GsonUtils.jsonToList(body, (Type) MeetAllRolePermission.class);
                    }
                }
                return roles;
            }

            // The permissions are stored first, because every count below is read back from
            // MeetingMgrController for this meeting.
            public void onPermissionsLoaded(boolean success, List<MeetAllRolePermission> allRoles, Request request, @Nullable Response response) {
                MeetPermissionAssignActivity.this.hideProgress();
                //更新所有角色权限信息
                MeetingMgrController.getInstance().updatePermissions(meetingId, allRoles);
                //展示普通管理员个数
                int countAdmin = MeetingMgrController.getInstance().countByRole("ADMIN", meetingId);
                // The admin row is written only when at least one admin exists, so a count of 0
                // keeps the layout's own text; the sharing and history rows below are always
                // written, even with 0.
                if (countAdmin > 0) {
                    tv_admin_desc.setText(countAdmin + getString(R.string.people));
                }
                //展示不可共享会议成员个数
                int countNoContentShare = MeetingMgrController.getInstance().countNoContentShare(meetingId);
                tv_content_share.setText(countNoContentShare + getString(R.string.people));
                //展示不可以查看历史记录个数
                int countNoHistory = MeetingMgrController.getInstance().countNoHistoryAccess(meetingId);
                tv_history.setText(countNoHistory + getString(R.string.people));
                showAddDelUserCount();
                //展示当前用户邮箱
                UserLocal userLocal = MyApplication.getInstance().getCurrentUser();
                tv_role_transfer.setText(userLocal.getEmail());
            }
        });
    }


    /**
     * Also called after a 1001 event to re-read the add/delete count; a count of 0 leaves the
     * current text in place.
     */
    private void showAddDelUserCount() {
        //展示不可以管理添加删除用户个数
        int countNoAddDelUser = MeetingMgrController.getInstance().countNoAddDeleteUser(meetingLinkLocal.getMeetingId());
        if (countNoAddDelUser > 0) {
            tv_add_del_user.setText(countNoAddDelUser + getString(R.string.people));
        }
    }


    @OnClick({R.id.view_mgr_permission, R.id.view_super_admin_permission, R.id.view_content_share, R.id.view_history, R.id.view_add_del_user})
    public void onClick(View v) {
        // Each settings screen receives the meeting under the same "meetlinklocal" key that
        // initViews reads.
        Bundle bundle = new Bundle();
        bundle.putSerializable("meetlinklocal", meetingLinkLocal);
        switch (v.getId()) {
            case R.id.view_mgr_permission: //普通管理员设置
                openActivity(MeetAdminPermissionActivity.class, bundle);
                break;
            case R.id.view_super_admin_permission: //超级管理员权限分配
                openActivity(MeetSuperAdminTransferActivity.class, bundle);
                break;
            case R.id.view_content_share://不可共享会议内容设置
                openActivity(MeetContentSharePermissionActivity.class, bundle);
                break;
            case R.id.view_history:
                //不可查看历史设置
                openActivity(MeetHistoryPermissionActivity.class, bundle);
                break;
            case R.id.view_add_del_user:
                //添加删除用户设置
                openActivity(MeetAddDelUserPermissionActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. The type code chooses which
     * row takes the ready-made text from getCountSettings: 1001 admin, 1003 sharing, 1004 history,
     * 1005 add/delete; any other code is ignored.
     */
    @Subscribe
    public void onEventShowCheckedName(MeetPermissionSetFinishEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case 1001:
                // An admin change also re-reads the add/delete count from the controller.
                tv_admin_desc.setText(event.getCountSettings());
                showAddDelUserCount();
                break;
            case 1003:
                tv_content_share.setText(event.getCountSettings());
                break;
            case 1004:
                tv_history.setText(event.getCountSettings());
                break;
            case 1005:
                tv_add_del_user.setText(event.getCountSettings());
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventSuperAdminEvent(MeetSuperAdminTransferEvent event) {
        if (event == null) {
            return;
        }
        // Level 0 is answered by posting level 1 and closing. This activity also receives its own
        // level-1 post, but the level check ignores it, so the exchange does not loop.
        if (event.getLevel() == 0) {
            EventBus.getDefault().post(new MeetSuperAdminTransferEvent(1));
            finish();
        }
    }

    /**
     * Only the deletion of this same meeting, compared by id, closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent event) {
        if (event.meetingLinkLocal != null) {
            if (event.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
                finish();
            }
        }
    }
}
