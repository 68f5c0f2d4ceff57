/*
 * Hosts the meeting search screen. onCreate places a new MainMeetSearchFragment into the page
 * container of the search layout, and the fragment's onFragmentClose callback ends the activity.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.fragments.MainMeetSearchFragment;

/**
 * 搜索会议
 */
public class MeetSearchActivity extends BaseActivity implements ReciveFragmentListener {

    private FragmentManager fragmentManager;
    private MainMeetSearchFragment searchFragment;

    public static Intent createIntent(Context context){
        return new Intent(context, MeetSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkman_search_layout);

        fragmentManager = getSupportFragmentManager();
        searchFragment = new MainMeetSearchFragment();
        fragmentManager.beginTransaction().replace(R.id.page,searchFragment).commit();
    }

    @Override
    public void onFragmentClose() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Both closing paths, back and onFragmentClose, go through here, so each uses empty_anim
        // for enter and exit instead of the default transition.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
    }
}
