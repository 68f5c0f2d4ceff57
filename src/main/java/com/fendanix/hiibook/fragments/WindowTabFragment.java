/*
 * Builds the window screen: a title bar and a ViewPager with one WindowMenuListFragment tab per
 * root window link, each given that link's id under KEY_WIN_ID. Root links come from local storage
 * first. When there are none, fetchWindowsFromServer posts the localVersion kept in preferences
 * under the user's email, saves the returned links and builds tabs from those whose parent id is
 * 0. winIds keeps the tab ids in tab order, and selecting a tab posts a WindowMenuEvent with that
 * id, which every WindowMenuListFragment registered on EventBus receives.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.WindowMessageController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.events.WindowMenuEvent;
import com.fendanix.hiibook.model.UpdateWinLinkAll;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.PrefsUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.widgets.progresslayout.ProgressLayout;
import com.fendanix.hiibook.widgets.tablayout.SlidingTabLayout;
import com.fendanix.hiibook.widgets.tablayout.listener.OnTabSelectListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class WindowTabFragment extends BaseFragment implements OnTabSelectListener {
    private Unbinder unbinder;
    private MyPagerAdapter pagerAdapter;
    @BindView(R.id.pager_tab_window)
    ViewPager mPager;
    @BindView(R.id.sltab_main)
    SlidingTabLayout mPagerTab;
    private Button backButton;
    private TextView titleView;
    private Button menuButton;
    private View titleBar;
    private EditText searchInput;
    private final String className = WindowTabFragment.class.getSimpleName();
    /**
     * Same key that WindowMenuListFragment reads its id from.
     */
    public static final String KEY_WIN_ID = "key_win_id";
    private UserLocal user;
    /**
     * Read from preferences in onCreateView and sent to the server with the request; it stays
     * empty when nothing is stored.
     */
    private String localVersion = "";
    private String email = "";
    /**
     * Parallel to the tabs: index i holds the window id of tab i, which onTabSelect relies on.
     */
    ArrayList<Integer> winIds = new ArrayList<>();
    @BindView(R.id.progress_container)
    ProgressLayout progressLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_window_tab, null);
        unbinder = ButterKnife.bind(this, view);
        // Needs a current user, because its email is used straight away as the preferences key.
        user = ((MyApplication) (getActivity().getApplication())).getCurrentUser();
        email = user.getEmail();
        localVersion = (String) PrefsUtils.getValue(getActivity(), email, "");

        bindTitleBar(view);
        loadWindows();
        return view;
    }

    private void bindTitleBar(View view) {
        titleBar = view.findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        backButton.setVisibility(View.INVISIBLE);
        menuButton.setBackgroundResource(R.drawable.button_window_menusearch_sel);
        titleView.setText(getResources().getString(R.string.main_bottom_window));
    }

    private void loadWindows() {
        // Local links are used whenever any exist, so the server is asked only when storage has no
        // root links.
        List<WinlinkLocal> items = WindowMessageController.getInstance(getActivity().getApplicationContext()).findRootWinlinks();
        if (items != null && items.size() > 0) {
            showWindows(items);
        } else {
            fetchWindowsFromServer();
        }
    }

    private void showWindows(List<WinlinkLocal> items) {
        // Cleared before refilling. Null entries are skipped for ids, titles and fragments alike,
        // so the three lists stay aligned by index.
        winIds.clear();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        ArrayList<String> titles = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                WinlinkLocal winlink = items.get(i);
                if (winlink != null) {
                    titles.add(winlink.getTitle());
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_WIN_ID, winlink.getWinId());
                    winIds.add(winlink.getWinId());
                    fragments.add(WindowMenuListFragment.newInstance(bundle));
                }
            }
            // With no usable entries no adapter is set, and the pager stays empty.
            setupPager(titles, fragments);
        }
    }

    private void setupPager(ArrayList<String> titles, ArrayList<Fragment> fragments) {
        // Each call builds a new adapter over the given lists and rebinds the tab strip and its
        // select listener to the pager.
        pagerAdapter = new MyPagerAdapter(getFragmentManager(), titles, fragments);
        mPager.setAdapter(pagerAdapter);
        mPagerTab.setViewPager(mPager);
        mPagerTab.setOnTabSelectListener(this);
    }

    private void fetchWindowsFromServer() {
        try {
            OkHttpUtils.post(Constant.BASE_URL + "/secret/updateWinLinkAll").tag(className).
                    params("localVersion  ", localVersion).setCertificates().execute(new GsonCallback<UpdateWinLinkAll>(UpdateWinLinkAll.class, getActivity().getApplicationContext()) {

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    // Progress is shown before the request is sent and hidden again in onAfter.
                    progressLayout.showProgress();
                }

                @Override
                public void onAfter(boolean isFromCache, UpdateWinLinkAll result, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onAfter(isFromCache, result, call, response, e);
                    progressLayout.hideProgress();
                }

                @Override
                public void onResponse(boolean isFromCache, UpdateWinLinkAll entity,
                                       Request request, @Nullable Response response) {
                    ArrayList<String> titles = new ArrayList<String>();
                    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

                    // Cleared even when the response carries nothing, before the new ids are
                    // collected.
                    winIds.clear();
                    if (entity != null) {
                        List<WinlinkLocal> winlinks = entity.winlinkAll;
                        // Every returned link is saved, children included; only links whose parent
                        // id is 0 become tabs below.
                        WindowMessageController.getInstance(getActivity().getApplicationContext()).saveWinlinks(winlinks);
                        if (winlinks != null && winlinks.size() > 0) {
                            for (int i = 0; i < winlinks.size(); i++) {
                                WinlinkLocal winlink = winlinks.get(i);
                                if (winlink != null && winlink.getPwinId() == 0) {
                                    titles.add(winlink.getTitle());
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(KEY_WIN_ID, winlink.getWinId());
                                    winIds.add(winlink.getWinId());
                                    fragments.add(WindowMenuListFragment.newInstance(bundle));
                                }
                            }
                            setupPager(titles, fragments);
                            // Content is shown only when links came back; an empty or null result
                            // skips showContent.
                            progressLayout.showContent();
                        }
                    }
                }

            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Serves the fragments built in showWindows or in the server callback; getItem returns those
     * instances instead of creating new ones.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;

        public MyPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title list yields no title for any page.
            return titles != null ? titles.get(position) : null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Ignored until winIds has been filled; position indexes winIds directly because the list
        // matches tab order.
        if (winIds != null && winIds.size() > 0) {
            ToastUtil.showShortToast(getActivity(), "winid:" + String.valueOf(winIds.get(position)));
            // Every registered WindowMenuListFragment reloads its list for this id.
            EventBus.getDefault().post(new WindowMenuEvent(winIds.get(position)));
        }
    }

    @Override
    public void onTabReselect(int position) {
    }
}
