/*
 * Hosts LinkmanSearchFragment as the whole page with a white background, and finishes when the
 * fragment calls onFragmentClose.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;

/**
 * 联系人搜索页面
 */
public class LinkManSearchActivity extends BaseActivity implements ReciveFragmentListener {
    private FragmentManager fragmentManager;
    private LinkmanSearchFragment searchFragment;

    public static Intent createIntent(Context context){
        return new Intent(context,LinkManSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkman_search_layout);
        fragmentManager = getSupportFragmentManager();
        searchFragment = new LinkmanSearchFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its background choice under this argument key, so the key must match
        // the one it expects.
        bundle.putSerializable("search_bgcolor_tag_extra", LinkmanSearchFragment.BgColor.WHITE);
        searchFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.page, searchFragment).commit();
    }


    @Override
    public void onFragmentClose() {
        finish();
    }
}
