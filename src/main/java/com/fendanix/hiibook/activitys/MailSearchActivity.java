/*
 * Hosts MainMailSearchFragment as the full page of a search screen and closes when that fragment
 * reports, through ReciveFragmentListener, that it has closed. The Intent's extras are passed to
 * the fragment unchanged as its arguments.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.fragments.MainMailSearchFragment;

public class MailSearchActivity extends BaseActivity implements ReciveFragmentListener {
    private MainMailSearchFragment searchFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared before setContentView, and the search status bar drawable is then
        // applied as the tint.
        useDefaultStatusBar = false;
        setContentView(R.layout.activity_linkman_search_layout);
        applyStatusBarTint(R.drawable.drawable_search_statusbar_bg);

        Bundle args = getIntent().getExtras();
        fragmentManager = getSupportFragmentManager();
        searchFragment = new MainMailSearchFragment();
        searchFragment.setArguments(args);
        // replace() clears any fragment already in R.id.page, so the container holds only this
        // search fragment.
        fragmentManager.beginTransaction().replace(R.id.page, searchFragment).commit();

    }

    @Override
    public void finish() {
        // Both animations are set to empty_anim right after finishing, so the screen closes
        // without the usual transition.
        super.finish();
        this.overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
    }

    @Override
    public void onFragmentClose() {
        finish();
    }
}
