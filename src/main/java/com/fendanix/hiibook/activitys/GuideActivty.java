/*
 * Shows the first-install guide as full-screen image pages in a ViewPager and records in shared
 * preferences that it has been shown. onCreate builds one ImageView per entry of guideImages,
 * hands them to ViewPagerAdapter, and then writes the preference flag. onPageSelected keeps
 * currentPage, which both the back key and page taps read: a tap on the last page finishes the
 * activity, and back on any other page finishes it with result code 11.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页用户指引
 */
public class GuideActivty extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Pages follow this array's order, and the last entry is the page whose tap closes the guide.
     */
    private static final int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};

    /**
     * 引导页
     */
    private ViewPager viewPager;
    /**
     * 引导页适配
     */
    private ViewPagerAdapter pagerAdapter;
    private List<View> pageViews;
    /**
     * Starts at 0 and is updated only by onPageSelected.
     */
    private int currentPage = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivty.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultStatusBar = false;
        setContentView(R.layout.guide_page);
        // Builds the pages, then markGuideShown records that the first-install guide has been
        // shown.
        initPages();
        markGuideShown();
    }

    /**
     * 引导页面
     */
    private void initPages() {
        pageViews = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int size = guideImages.length;
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            // All bitmaps are decoded here at once and held by the page views for the life of the
            // activity.
            iv.setImageBitmap(ImageUtils.readBitMap(GuideActivty.this,
                    guideImages[i]));
            pageViews.add(iv);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Universal Image Loader's memory cache when the guide is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 记录已完成首次安装引导
     */
    private void markGuideShown() {

        // clear() wipes every key in this preferences file before isFirstInstall is written as
        // false.
        SharedPreferences preferences = getSharedPreferences("hiibook_first_login", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
        preferences.edit().putBoolean("isFirstInstall", false).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With four pages, back on page index 2 finishes with result 11, while back on index 3
        // falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPage != (pageViews.size() - 1)) {
            Intent data = new Intent();
            setResult(11, data);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * Holds the prebuilt page views and adds or removes those same objects instead of creating new
     * ones.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The click listener is set again each time a page is instantiated, and it reads the
            // activity's currentPage at tap time.
            views.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 在最后一页点击时关闭引导页
                    if (currentPage == (views.size() - 1)) {
                        finish();
                    }
                }
            });
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
