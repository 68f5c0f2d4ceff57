/*
 * Builds its layout in code: a container with weight 1 above a bar of equal-width labels, one per
 * title. Each label is tagged with its index. onActivityCreated shows tab 0, and a click reads the
 * tag and calls showTab. showTab hides the current fragment and adds or shows the chosen one in a
 * single child transaction, then recolours the labels and records currentTab. Fragments are
 * created from their class names on first use and kept in tabs, so returning to a tab shows the
 * same instance. onKeyDown passes keys to the current tab when it is a BaseFragment.
 */
package com.fendanix.hiibook.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * The main screen's content: the tabs (mail, meetings, contacts, discover, window, shop, web) with a
 * bottom bar to switch between them. A tab's fragment is made the first time it is shown and kept.
 */
public class MainTabContentFragment extends Fragment implements View.OnClickListener {

    /**
     * TAB_TITLES and TAB_FRAGMENTS pair by index and must keep the same length and order. tabViews
     * is sized from the titles and tabs from the fragments, so a mismatch would break showTab's
     * indexing.
     */
    private static final int[] TAB_TITLES = {R.string.title_hiibook_super_email, R.string.str_meet,
            R.string.title_contacts, R.string.main_circle_txt, R.string.main_bottom_window,
            R.string.title_recommend, R.string.main_advert_txt};
    private static final Class<?>[] TAB_FRAGMENTS = {MainMailFragment.class, MainMeetFragment.class,
            ContactsBookFragment.class, FindEggsFragment.class, MainWindowFragment.class,
            MainShopFragment.class, MainWebFragment.class};

    /**
     * Null until its tab is first shown; never cleared afterwards.
     */
    private final Fragment[] tabs = new Fragment[TAB_FRAGMENTS.length];
    private TextView[] tabViews;
    private FrameLayout tabContainer;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int currentTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        tabContainer = new FrameLayout(getActivity());
        // The transaction adds fragments by container id, so the code-made container needs a
        // generated id.
        tabContainer.setId(View.generateViewId());
        // Height 0 with weight 1 gives the container all the height the bar leaves over.
        root.addView(tabContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        bar.setBaselineAligned(false);
        tabViews = new TextView[TAB_TITLES.length];
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = new TextView(getActivity());
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            // The boxed index read back by onClick.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar into seven equal parts.
            bar.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews[i] = tab;
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view and activity exist, so the first tab has a container to go into.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        showTab((Integer) v.getTag());
    }

    public void showTab(int index) {
        // A tap on the current tab makes no transaction at all.
        if (index == currentTab) {
            return;
        }
        android.support.v4.app.FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            // Fragment.instantiate builds the fragment from its class name, so each tab class
            // needs a public no-argument constructor.
            tabs[index] = Fragment.instantiate(getActivity(), TAB_FRAGMENTS[index].getName());
            transaction.add(tabContainer.getId(), tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        // commit is asynchronous; the fragment manager performs the change later on the main
        // thread.
        transaction.commit();
        for (int i = 0; i < tabViews.length; i++) {
            // The chosen label turns #1E6FD9 and the others #555555. For example, after showTab(2)
            // only "contacts" is blue.
            tabViews[i].setTextColor(i == index ? Color.parseColor("#1E6FD9") : Color.parseColor("#555555"));
        }
        currentTab = index;
    }

    /**
     * Back goes to the current tab first; true when the tab took it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Null before any tab has been shown.
        Fragment tab = currentTab >= 0 ? tabs[currentTab] : null;
        // Returns false for a tab that is not a BaseFragment, or when no tab is shown, leaving the
        // key to the caller.
        return tab instanceof BaseFragment && ((BaseFragment) tab).onKeyDown(keyCode, event);
    }
}
