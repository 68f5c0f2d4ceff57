/*
 * Main screen: a sliding left menu (MainLeftMenuFragment) behind a content area that starts with
 * MainTabContentFragment. onCreate may upload a server configuration passed in the extras, builds
 * the menu, binds the views and the contacts manager, and opens the guide on first run. It also
 * reports the login to analytics. currentFragment tracks the content shown so that onKeyDown can
 * offer Back to it. switchContent swaps that content and closes the menu.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fsck.k9.Account;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.base.BaseSlidingFragmentActivity;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.events.FolderMenuEvent;
import com.fendanix.hiibook.fragments.MainLeftMenuFragment;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.fendanix.hiibook.services.contacts.ContactsMgrUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.widgets.slidingmenu.SlidingMenu;

import de.greenrobot.event.EventBus;

/**
 * 主界面
 */
public class MainSlidingTabActivity extends BaseSlidingFragmentActivity {

    /**
     * Content fragment now in R.id.content_frame, set by initSlidingMenu and switchContent.
     * onKeyDown casts it to MainTabContentFragment.
     */
    private Fragment currentFragment;
    protected SlidingMenu slidingMenu;
    @BindView(R.id.content_frame)
    FrameLayout contentFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String config = bundle.getString("key_server_config_json");
            String email = bundle.getString("key_email");
            // Server config is uploaded only when StringUtils.isEmpty is false for both the config and
            // the email extra.
            if (!StringUtils.isEmpty(config) && !StringUtils.isEmpty(email)) {//上报服务器配置信息
                LogController.getInstance(currentActivity).uploadEmailConfig(email, config);
            }
        }
        getWindow().setBackgroundDrawable(null);
        // requestWindowFeature has to be called before setContentView, so the no-title feature is
        // requested ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content fragment and the behind view are set up before the activity's own layout is
        // inflated.
        initSlidingMenu();
        setContentView(R.layout.activity_main_sliding_tab);
        ButterKnife.bind(this);

        // Each time the menu finishes opening, a FolderMenuEvent(false) is posted on the default
        // bus.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                EventBus.getDefault().post(new FolderMenuEvent(false));
            }

        });
        // Paired with ContactsMgrUtils.unbind in onDestroy.
        ContactsMgrUtils.bind(this);
        showGuideIfFirstRun();
        MobclickAgent.onEvent(this, "loginSuccess");
        setTrackingSuppressed(true);
        Account account = MyApplication.getInstance().getCurrentAccount();
        // The analytics profile sign-in is sent only when a current account exists, and it uses
        // that account's email.
        if (account != null) {
            String email = account.getEmail();
            MobclickAgent.onProfileSignIn(email);
        }
    }

    private void initSlidingMenu() {
        currentFragment = new MainTabContentFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
        // The behind view holds the left menu fragment in R.id.main_left_fragment. The menu opens
        // from the left edge, can be dragged from anywhere on the content, and moves at a third of
        // the content's scroll speed.
        setBehindContentView(R.layout.main_left_layout);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        Fragment frag = new MainLeftMenuFragment();
        t.replace(R.id.main_left_fragment, frag);
        t.commit();
        // customize the SlidingMenu
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setShadowWidth(8);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
    }

    /**
     * Does nothing before initSlidingMenu has stored the menu.
     */
    public void setTouchMode(int mode) {
        if (slidingMenu != null)
            slidingMenu.setTouchModeAbove(mode);
    }

    /**
     * 首次安装时打开引导页
     *
     * @return 是否首次安装
     */
    private boolean showGuideIfFirstRun() {

        String spFile = "hiibook_first_login";   //声明SharedPreferences文件，文件名为hiibook_first_login
        SharedPreferences sp = this.getSharedPreferences(spFile, Context.MODE_PRIVATE);
        // The flag defaults to true when it is missing. This method only reads it, so the guide
        // opens on every call while the stored value is absent or true.
        boolean isFirstInstall = sp.getBoolean("isFirstInstall", true);  //用isFirstInstall标注是否是首次安装，false不是首次安装，true第一次。
        if (isFirstInstall) {
            openActivity(GuideActivty.class);
        }
        return isFirstInstall;
    }


    /**
     * Replaces the content fragment and then closes the menu. The new fragment becomes the one
     * that onKeyDown consults.
     */
    public void switchContent(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactsMgrUtils.unbind(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the menu is open, Back is consumed after showContent. Otherwise the content
        // fragment gets the key first. If it does not take the key, the task goes to the
        // background.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu.isMenuShowing()) {
                showContent();
                return true;
            }

            MainTabContentFragment contentFragment = (MainTabContentFragment) currentFragment;
            if (contentFragment.onKeyDown(keyCode, event)) {
                return true;
            }

            // After the task is moved to the background, the method still falls through to
            // super.onKeyDown.
            this.moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);

    }

}
