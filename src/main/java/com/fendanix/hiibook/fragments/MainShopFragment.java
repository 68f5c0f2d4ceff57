/*
 * Shows a pull-to-refresh list of recommended shop items and keeps it in step with the server.
 * Each load runs UpdateDatTask. On its background thread the task first shows any cached ShopData
 * while the list is empty, then posts a template request, caches a successful response and returns
 * it. onPostExecute routes that data through the same what=0 handler message that replaces the
 * items. The pull-refresh end flag doubles as a busy marker, so a refresh during a load starts
 * nothing new. Login and account-change events trigger reloads, and the adapter is told of resume,
 * pause and destroy.
 */
package com.fendanix.hiibook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.activitys.ShopWebViewActivity;
import com.fendanix.hiibook.adapters.MainShopAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.ShopController;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.model.shop.ShopData;
import com.fendanix.hiibook.model.shop.ShopItem;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐界面
 */
public class MainShopFragment extends BaseFragment {

    private final String tag = "MainShopFragment";
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.xListView)
    XListView xListView;
    private Unbinder unbinder;
    private MainShopAdapter adapter;
    /**
     * Changed only by the handler, cleared and refilled in place, and never reassigned.
     */
    private List<ShopItem> items = new ArrayList<>();
    private Handler handler;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_shop_layout, null);
        unbinder = ButterKnife.bind(this, view);
        // The handler must exist before loadData below, since the task posts to it; built without
        // a Looper argument, it runs on the thread that calls onCreateView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://更新界面的数据
                        // Replaces rather than appends: the cached copy and the server copy both
                        // pass through here, and the later one wins.
                        ShopData shopData = (ShopData) msg.obj;
                        MainShopFragment.this.items.clear();
                        items.addAll(shopData.getData());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        bindViews(view);
        setupListeners();
        loadData();
        return view;
    }

    private void bindViews(View view) {
        headerBar.setTitle(getString(R.string.title_recommend));
        headerBar.getLeftViewContainer().setVisibility(View.INVISIBLE);
        // Load-more is off; onLoadMore is left empty.
        xListView.setPullLoadEnable(false);
        adapter = new MainShopAdapter(getActivity(), items);
        xListView.setAdapter(adapter);

    }


    private void setupListeners() {
        headerBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShopWebViewActivity.class);
                intent.putExtra("extral_html_url", ServerAddress.of("http://203.0.113.10:8888/test.html"));
                startActivity(intent);
            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // isPullRefreshEnd is false from onPreExecute until onPostExecute, so a pull
                // during a running load starts no second task; the spinner stops after 1500 ms
                // either way.
                if (xListView.isPullRefreshEnd()) {
                    loadData();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xListView.stopRefresh();
                    }
                }, 1500);

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void loadData() {
        new UpdateDatTask().execute();
    }

    private class UpdateDatTask extends SafeTask<Boolean, Integer, ShopData> {
        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Marks a load in progress; onPostExecute sets it back to true.
            xListView.setPullRefreshEnd(false);
        }

        @Override
        protected ShopData doInBackground(Boolean... params) throws Exception {
            // The cache is shown only while nothing is displayed, so refreshing a filled list
            // waits for the server.
            if (items.size() == 0) {
                ShopData data = ShopController.getInstance().getShopData();
                if (data != null) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("template_code", "DETONATION_PRODUCT_001");
            // This call is synchronous, which doInBackground allows. Code 0 is the only success;
            // any other code returns null, and the current items stay.
            ResultHead head = OKhttpController.getInstance().postFormWithTokenSync(tag, Constant.BASE_URL, "/getTemplateData", dataMap);
            int code = head.getCode();
            if (code == 0) {
                ShopData data = GsonUtils.jsonToObj(head, ShopData.class);
                // Saved so a later load that starts with an empty list can show this copy before
                // its request finishes.
                ShopController.getInstance().saveShopData(data);
                return data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ShopData shopData, Exception e) throws Exception {
            super.onPostExecute(shopData, e);
            // Null means a non-zero code; the list is left unchanged, but the load is marked
            // finished in both cases.
            if (shopData != null) {
                Message message = new Message();
                message.what = 0;
                message.obj = shopData;
                handler.sendMessage(message);
            }
            xListView.setPullRefreshEnd(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter receives 0 on resume, 1 on pause and 2 on destroy.
        adapter.setPagersLifeCycle(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.setPagersLifeCycle(1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.setPagersLifeCycle(2);
        // Unregisters what onCreate registered, so events keep arriving until here, after the view
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound header and list fields; the adapter and event registration outlive the
        // view until onDestroy.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLoginServerEvent(LoginServerEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event) {
        // A null event or the deletion of the current user skips the reload; any other account
        // change reloads.
        if (event == null || event.getAction() == AccountChangeEvent.DELETE_CURRENT_USER)
            return;
        loadData();
    }
}
