/*
 * Lists the child window links of one parent window id and opens the tapped link's page in
 * HtmlActivity. The first list comes from the key_win_id argument when the view is created. After
 * that, each WindowMenuEvent posted on EventBus replaces the list with the children of the event's
 * id. The fragment is registered on EventBus from onCreate to onDestroy, and every registered
 * instance reloads on each event, whatever id it started with.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.adapters.WindowMenuAdapter;
import com.fendanix.hiibook.controller.WindowMessageController;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.events.WindowMenuEvent;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WindowMenuListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Unbinder unbinder;
    private WindowMenuAdapter adapter;
    @BindView(R.id.listview_window_menu)
    ListView listView;
    private int winId = -1;
    private List<WinlinkLocal> windowItems = new ArrayList<>();

    public static WindowMenuListFragment newInstance(Bundle args) {
        WindowMenuListFragment fragment = new WindowMenuListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_window_menu_list, null);
        // Binding must come before initAdapter, which uses the injected listView.
        unbinder = ButterKnife.bind(this, view);
        initAdapter();
        loadMenuItems();
        return view;
    }

    private void initAdapter() {
        adapter = new WindowMenuAdapter(getActivity());
        adapter.setItems(windowItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadMenuItems() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the bundle lacks the key, while a missing bundle leaves winId at
            // -1.
            winId = bundle.getInt("key_win_id");
        }
        List<WinlinkLocal> items = WindowMessageController.getInstance(getActivity().getApplicationContext()).findChildWinlinks(winId);
        // Refilled in place, because this same list object was handed to the adapter in
        // initAdapter.
        windowItems.clear();
        windowItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> map = new HashMap<>();
        // The analytics event carries the tapped title as a key with the value 1.
        map.put(windowItems.get(position).getTitle(), "1");
        UmengUtils.logEventWithParams(getActivity(), "Windows", map);
        startActivity(HtmlActivity.newIntent(getActivity(), windowItems.get(position).getUrl(), windowItems.get(position).getTitle(), false));
    }

    @Subscribe
    public void onEventShowMenu(WindowMenuEvent event) {
        if (event != null) {
            // Uses the id from the event, not the fragment's own winId, which this handler leaves
            // unchanged.
            int winId = event.getWinId();
            // Shows the received id as a toast before the list is reloaded.
            ToastUtil.showShortToast(getActivity(), "onEvent:" + winId);
            List<WinlinkLocal> items = WindowMessageController.getInstance(getActivity().getApplicationContext()).findChildWinlinks(winId);
            windowItems.clear();
            windowItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
