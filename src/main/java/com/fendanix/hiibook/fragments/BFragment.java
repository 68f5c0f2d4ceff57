/*
 * Base for fragments that load their data lazily, at most once per created view. onCreateView
 * builds the content through createContentView and re-arms pendingLoad. tryLoad then calls
 * loadData once the view exists and the fragment is visible, with visibility coming from either
 * setUserVisibleHint or onHiddenChanged. Whichever of view creation and becoming visible happens
 * last triggers the load.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract  class BFragment extends Fragment {

    protected String title;
    protected LayoutInflater layoutInflater;

    /**
     * True until loadData has run for the current view; onCreateView sets it again so a recreated
     * view loads afresh.
     */
    private boolean pendingLoad = true;
    private boolean visible;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        pendingLoad = true;
        View view = createContentView(inflater, container, savedInstanceState);
        viewCreated = true;
        tryLoad();
        return view;
    }


    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            //visible
            visible = true;
            onVisible();
        } else {
            //invisible
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //visible
            visible = true;
            onVisible();
        } else {
            //invisible
            visible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        tryLoad();
    }

    protected void onInvisible() {

    }

    protected abstract void loadData();

    protected void tryLoad() {
        // All three conditions must hold. pendingLoad is cleared before loadData runs, so a
        // visibility change during loading does not start a second load.
        if (viewCreated && visible && pendingLoad) {
            pendingLoad = false;
            loadData();
        }
    }

    public String getTitle() {
        // Returns "" for a null or empty title.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
