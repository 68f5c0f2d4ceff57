/*
 * Adds sliding-menu behaviour to the app's base activity. It does this by handing work to a
 * SlidingActivityHelper, which is created in onCreate and then told about each later lifecycle
 * step. Views set through setContentView go to the activity and also to the helper as the layer
 * above the menu. Views set through setBehindContentView go only to the helper. View lookups and
 * key-up events try one side first and fall back to the other. onResume and onPause also send page
 * and session calls to Umeng analytics under a fixed tag.
 */
package com.fendanix.hiibook.activitys.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.widgets.slidingmenu.SlidingActivityBase;
import com.fendanix.hiibook.widgets.slidingmenu.SlidingActivityHelper;
import com.fendanix.hiibook.widgets.slidingmenu.SlidingMenu;

public class BaseSlidingFragmentActivity extends BaseActivity implements
        SlidingActivityBase {
    /**
     * Page name passed to MobclickAgent in onResume and onPause.
     */
    private final String tag = "BaseSlidingFragmentActivity";
    /**
     * Created in onCreate, and the delegating methods below dereference it, so none of them may
     * run before onCreate.
     */
    private SlidingActivityHelper slidingHelper;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingHelper = new SlidingActivityHelper(this);
        slidingHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // Searches the activity's own content first, and looks in the helper only when the id is
        // not found there; the result is null only if both miss.
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return slidingHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        slidingHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // Inflates with no parent, so the layout root's own params are dropped and the overload
        // below supplies MATCH_PARENT for both width and height.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // The view is attached to the activity first and then registered with the helper as the
        // layer above the menu; both shorter overloads end here.
        super.setContentView(v, params);
        slidingHelper.setAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // Unlike setContentView, the behind view is not passed to super, so only the helper holds
        // it.
        slidingHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingHelper.getSlidingMenu();
    }

    @Override
    public void showMenu() {
        slidingHelper.showMenu();
    }

    @Override
    public void showContent() {
        slidingHelper.showContent();
    }

    @Override
    public void showSecondaryMenu() {
        slidingHelper.showSecondaryMenu();
    }

    @Override
    public void toggle() {
        slidingHelper.toggle();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
        slidingHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper handles key-up first; if it reports the event handled, the activity's default
        // handling is skipped.
        boolean b = slidingHelper.onKeyUp(keyCode, event);
        if (b)
            return b;
        return super.onKeyUp(keyCode, event);
    }
}
