/*
 * Lazy-load base that calls loadData once the activity is created and setUserVisibleHint has
 * reported the fragment visible, whichever comes last. After that it loads again only when tryLoad
 * is forced.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseAbstractFragment extends Fragment {

    protected boolean created;
    protected boolean visible;
    protected boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // visible starts false and only this method sets it, so loading needs a visible hint.
        visible = isVisibleToUser;
        lazyLoad();
    }

    public boolean lazyLoad() {
        return tryLoad(false);
    }

    /**
     * Returns true only when loadData ran. With force true it reloads even after an earlier load,
     * but still not before creation and visibility.
     */
    public boolean tryLoad(boolean force) {
        boolean success = true;
        if (visible && created && (!loaded || force)) {
            loadData();
            loaded = true;
        } else {
            success = false;
        }
        return success;
    }


    /**
     * do load data here
     */
    public abstract void loadData();

}
