/*
 * Lets the user rename a meeting's theme. onCreate reads the MeetingLinkLocal passed under
 * EXTRA_MEET_INFO_DATA. If none is passed, the screen closes at once; otherwise it sets up the
 * title bar and subscribes to EventBus. The save menu button runs submitTheme, which posts the
 * trimmed text to the server. On a response, submitTheme updates the local meeting record for the
 * current user, broadcasts a NewMeetMsgEvent and closes the screen. A MeetDeleteEvent for the same
 * meeting also closes it.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MeetModifyThemeActivity extends BaseActivity {
    private final String TAG = "MeetModifyThemeActivity";

    /**
     * Callers must put the meeting under this key as a Serializable MeetingLinkLocal.
     */
    public static final String EXTRA_MEET_INFO_DATA = "extra_meet_info_data";
    @BindView(R.id.title_bar_back)
    Button titleBarBack;
    @BindView(R.id.title_bar_title)
    TextView titleBarTitle;
    @BindView(R.id.title_bar_menu)
    Button titleBarMenu;
    @BindView(R.id.editName)
    EditText editName;
    @BindView(R.id.edit_delete)
    TextView editDelete;
    @BindView(R.id.theme_src)
    TextView themeSrc;
    @BindView(R.id.theme_descrip)
    TextView themeDescripView;
    private MeetingLinkLocal meetingLinkLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_theme_layout);
        readIntentExtras();
        ButterKnife.bind(this);
        // Registration happens only when a meeting is present, because onEventMeetDeleteEvent and
        // submitTheme both dereference meetingLinkLocal.
        if (meetingLinkLocal == null) {
            finish();
        } else {
            initViews();
            EventBus.getDefault().register(this);
        }
    }

    private void readIntentExtras() {
        meetingLinkLocal = (MeetingLinkLocal) getIntent().getSerializableExtra(EXTRA_MEET_INFO_DATA);
    }

    private void initViews() {
        titleBarTitle.setText(getString(R.string.meet_theme_info_modify_title));
        titleBarMenu.setVisibility(View.VISIBLE);
        titleBarMenu.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        themeSrc.setVisibility(View.GONE);
        editName.setHint(getString(R.string.meet_theme_info_modify_edit_hint));
        themeDescripView.setText(getString(R.string.meet_theme_info_modify_description));
    }

    private void submitTheme() {
        // The text is trimmed, so input made only of spaces counts as empty: it shows the toast
        // and sends no request.
        final String newTheme = editName.getText().toString().trim();
        if (TextUtils.isEmpty(newTheme)) {
            ToastUtil.showShortToast(this, getString(R.string.tip_meet_theme_not_null));
        } else {
            try {
                // The meeting id is turned into a string by concatenating it with "", and it is
                // sent with the new theme.
                OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingTheme").tag(TAG)
                        .params("meetingId", "" + meetingLinkLocal.getMeetingId())
                        .params("theme", newTheme)
                        .setCertificates(new InputStream[0]).execute(new GsonCallback<String>(String.class, getApplication()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showProgress(getString(R.string.tip_submit_ing));
                    }

                    @Override
                    public void onResponse(boolean success, String result, Request request, @Nullable Response response) {
                        // The success flag and the result are not checked. Any response saves the
                        // new theme under the meeting id for the current user's email and posts it
                        // with code 106.
                        MeetUpdateBean updateBean = new MeetUpdateBean();
                        updateBean.meetingId = meetingLinkLocal.getMeetingId();
                        updateBean.theme = newTheme;
                        MeetLocalController.getInstance(MyApplication.getInstance())
                                .updateMeetingTheme(updateBean, userLocal.getEmail());
                        EventBus.getDefault().post(new NewMeetMsgEvent(updateBean, 106));
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(success, call, response, e);
                        hideProgress();
                        ToastUtil.showShortToast(currentActivity, getString(R.string.tip_update_failed));
                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while building or starting the request. Callback errors
                // go to onError instead.
                hideProgress();
                ToastUtil.showShortToast(currentActivity, getString(R.string.tip_update_failed));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent event) {
        // Only a delete event for this screen's own meeting id closes it.
        if (event.meetingLinkLocal != null && event.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
            finish();
        }
    }

    @OnClick({R.id.title_bar_back, R.id.title_bar_menu, R.id.edit_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_menu:
                submitTheme();
                break;
            // Clears the theme field but leaves the rest of the screen as it is.
            case R.id.edit_delete:
                editName.setText(null);
                break;

            default:
                break;
        }
    }


}
