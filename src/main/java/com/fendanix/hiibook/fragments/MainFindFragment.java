/*
 * Discovery screen: a header bar, a sliding tab bar and a ViewPager whose pages and titles come
 * from one adapter. The four titles are resolved from string resources when the fragment is
 * constructed. onCreateView then adds one FindRecommendFragment per title, so page index n pairs
 * with titles[n]. Views are bound by ButterKnife and released in onDestroyView through the
 * Unbinder kept from binding.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.tablayout.SlidingTabLayout;
import com.fendanix.hiibook.widgets.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 发现模块
 */
public class MainFindFragment extends BaseFragment implements OnTabSelectListener{

    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.tab_bar)
    SlidingTabLayout mTabBar;
    @BindView(R.id.v_pager)
    ViewPager mPager;

    private MyPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Built at field initialisation, so ResourceUtils must already be able to read resources when
     * the fragment is instantiated.
     */
    private final String[] titles ={
            ResourceUtils.getString(R.string.str_recommend),
            ResourceUtils.getString(R.string.str_search),
            ResourceUtils.getString(R.string.str_collect),
            ResourceUtils.getString(R.string.str_my_label),
    };
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_main_find, null);
        // Fills the @BindView fields; the returned Unbinder is needed in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        mHeaderBar.setTitle(getString(R.string.main_title_find));
        // Hides the left slot of the header, leaving only the title.
        mHeaderBar.getLeftViewContainer().setVisibility(View.GONE);

        // The loop variable only counts; every page is a new FindRecommendFragment.
        for (String title : titles) {
            fragments.add(new FindRecommendFragment());
        }
        // The tab bar is linked to the pager only after the adapter has been set on it.
        pagerAdapter = new MyPagerAdapter(getFragmentManager());
        mPager.setAdapter(pagerAdapter);

        /** set tab */
        mTabBar.setViewPager(mPager);
        mTabBar.setOnTabSelectListener(this);

        return rootView ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is destroyed.
        unbinder.unbind();
    }


    /**
     * Tab selection and reselection need no extra handling here.
     */
    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * The page count follows fragments.size() while titles are read by the same index, so the two
     * must stay the same length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
