/*
 * Lazy-load base that inflates getLayoutId, records screen metrics, calls initViews, and splits
 * visibility into a first load plus later onVisible and onInvisible calls. lazyLoad is called from
 * onActivityCreated and from the first setUserVisibleHint(true). The first of these calls only
 * marks the fragment initialized, and the second runs loadData. Later visibility changes from
 * setUserVisibleHint, onResume and onPause go to onVisible and onInvisible, with the first resume
 * skipped. It also holds activity-launch helpers.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public abstract class BaseLazyFragment extends Fragment {

    /**
     * Static, so every instance shares it and it holds the class name of whichever subclass
     * instance ran onCreate last.
     */
    protected static String simpleName = null;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected float density = 0;
    protected Context context = null;

    /**
     * 标志位，标志Fragment已经初始化完成。
     */
    private boolean initialized;
    /**
     * 是否是第一次进入Fragment
     */
    private boolean skipFirstResume = true;
    /**
     * 标志位，是否第一次可见
     */
    private boolean firstVisible = true;
    /**
     * 标志位，是否第一次不可见
     */
    private boolean firstHidden = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleName = getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 falls back to Fragment's default view; otherwise the layout is inflated
        // without a parent.
        if (getLayoutId() != 0)
            return inflater.inflate(getLayoutId(), null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen size and density are refreshed before initViews, so subclasses can size views
        // from them.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        initViews();
    }

    // abstract method
    /**
     * 执行初始化 加载控件
     */
    protected abstract void initViews();

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 可见时的数据加载
     */
    protected abstract void loadData();

    protected abstract void onVisible();

    protected abstract void onInvisible();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager field by reflection. If
            // the field is missing or inaccessible in the library in use, detaching throws a
            // RuntimeException.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped; later resumes report onVisible only while the visible hint
        // is true.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            if (getUserVisibleHint()) {
                onVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports onInvisible on pause only when the fragment was marked visible.
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first visible hint goes to lazyLoad instead of onVisible, and the first hidden
            // hint goes to the empty onFirstInvisible instead of onInvisible.
            if (firstVisible) {
                firstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * When a pager sets the visible hint before the activity is created, that call only sets
     * initialized, and onActivityCreated then runs loadData; in the reverse order, the first
     * visible hint loads. After that, each further onActivityCreated runs loadData again.
     */
    private synchronized void lazyLoad() {
        if (initialized) {
            loadData();
        } else {
            initialized = true;
        }
    }

    private void onFirstInvisible() {

    }

    protected FragmentManager supportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected void openActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
        getActivity().finish();
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    protected void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

}
