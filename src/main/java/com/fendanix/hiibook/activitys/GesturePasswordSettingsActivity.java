/*
 * Settings screen that shows whether a gesture password is stored and lets the user turn it on,
 * turn it off or reset it. Turning on clears any stored lock and opens the create screen. Turning
 * off and resetting both open the unlock screen with EXTRA_TYPE set, so the old pattern must be
 * drawn first. The switch and the reset row are refreshed from LockPatternUtils in onResume and
 * whenever a GesturePasswordEvent arrives; the activity is registered with EventBus from onCreate
 * to onDestroy.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.events.GesturePasswordEvent;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class GesturePasswordSettingsActivity extends BaseActivity {

    /**
     * Bundle key read by the create and unlock activities to choose their mode.
     */
    public static final String EXTRA_TYPE = "type_gesture_manager";
    /**
     * These values differ from the -1 default those activities use when no type is passed.
     */
    public static final int TYPE_RESET = 0x02;  //重设
    public static final int TYPE_DELETE = 0x01;  //删除



    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.btn_switch_gesture_password)
    SwitchButton btnSwitchGesturePassword;  //打开或关闭手势密码
    @BindView(R.id.view_reset_gesture_password)
    RelativeLayout viewResetGesturePassword;                            //重设手势密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_passwod_settings);
        ButterKnife.bind(this);
        initViews();
        initListeners();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化
     */
    private void initViews() {
        headerBar.setTitle(getString(R.string.gesture_page_title));

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshGestureState();
    }

    /**
     * 初始化手势密码状态
     */
    private void refreshGestureState() {
        // The reset row appears only while a pattern is stored, and the switch mirrors that state.
        if (MyApplication.getInstance().getLockPatternUtils().savedPatternExists()){
            viewResetGesturePassword.setVisibility(View.VISIBLE);
            btnSwitchGesturePassword.setChecked(true);
        }else{
            viewResetGesturePassword.setVisibility(View.GONE);
            btnSwitchGesturePassword.setChecked(false);
        }
    }

    /**
     * 按钮监听事件
     */
    private void initListeners() {
        btnSwitchGesturePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked switch starts the create flow from an empty lock.
                if (btnSwitchGesturePassword.isChecked()) {
                    MyApplication.getInstance().getLockPatternUtils().clearLock();
                    openActivity(GesturePasswordCreateActivity.class);
                    //UMenEvent
                    UmengUtils.logEvent(currentActivity,"action_email_lock_open");

                }else {
                    // The stored lock is removed only after the unlock screen accepts the old
                    // pattern. If the user leaves without that, onResume sets the switch back from
                    // the stored state.
                    Bundle bundle=new Bundle();
                    bundle.putInt(GesturePasswordSettingsActivity.EXTRA_TYPE, TYPE_DELETE);
                    openActivity(GesturePasswordUnlockActivity.class,bundle);

                    //UMenEvent
                    UmengUtils.logEvent(currentActivity,"action_email_lock_close");
                }
            }
        });
        viewResetGesturePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putInt(GesturePasswordSettingsActivity.EXTRA_TYPE, TYPE_RESET);
                openActivity(GesturePasswordUnlockActivity.class,bundle);
            }
        });
    }


    /**
     * Any non-null event triggers a refresh; its contents are not read.
     */
    @Subscribe
    public void onEventcancelSettingEvent(GesturePasswordEvent event) {
        if (event!=null) {
            refreshGestureState();
        }
    }
}
