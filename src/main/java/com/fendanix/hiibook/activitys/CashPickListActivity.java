/*
 * Shows a paged list of withdrawal records under a header row, fetching one page at a time as the
 * user scrolls. onCreate binds views, sets up the adapter, observer and load-more handler in
 * initViews, then requests page 1 with a progress indicator. Later pages come from the load-more
 * handler through the same loadPage. Each response appends its records to the records list,
 * advances nextPage and tells the load-more container whether more pages remain. Tapping a row
 * opens CashGettingActivity with that record as a parcelable extra.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.CashPickAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.model.request.CashPickResponse;
import com.fendanix.hiibook.model.request.DiscoveryAccountbillRecord;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreContainer;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreHandler;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发现员工号让被关注人提取收益列表
 */

public class CashPickListActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.money_text)
    TextView moneyText;
    @BindView(R.id.state_text)
    TextView stateText;
    @BindView(R.id.rl_item)
    View rl_item;

    private CashPickAdapter adapter;
    private final String tag = "CashPickListActivity";
    /**
     * Grows across pages; it is handed to the adapter in initViews, and the observer and item
     * click handler read from it.
     */
    private List<DiscoveryAccountbillRecord> records = new ArrayList<>();
    /**
     * Page to request next. It starts at 1 and is set to the server's pageNum plus 1 after each
     * non-null response.
     */
    private int nextPage = 1;

    @BindView(R.id.no_data_layout)
    View viewNodata;
    @BindView(R.id.imageView1)
    ImageView imgNodata;
    @BindView(R.id.text)
    TextView tvNodata;

    /**
     * After each notifyDataSetChanged, shows the no-data layout while records is empty and hides
     * it otherwise.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(records.size() == 0) {
                viewNodata.setVisibility(View.VISIBLE);
            } else {
                viewNodata.setVisibility(View.GONE);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_cash_picklist_layout);
        
        ButterKnife.bind(this);

        // 初始化界面
        initViews();
        loadPage(nextPage, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter.unregisterDataSetObserver(dataSetObserver);
    }
    
    private void initViews() {
        headerBar.setTitle(getString(R.string.cash_pick_list_title_text));
        // Styles the bound rl_item row as a header, with a grey background and grey labels for
        // date, amount and status.
        rl_item.setBackgroundColor(0xFFF0F2F5);
        dateText.setTextColor(0xFF868686);
        moneyText.setTextColor(0xFF868686);;
        stateText.setTextColor(0xFF868686);;
        
        dateText.setText(getString(R.string.cash_pick_menu_date_text));
        moneyText.setText(getString(R.string.cash_pick_menu_money_text));
        stateText.setText(getString(R.string.cash_pick_menu_status_text));
        
        // 设置listview
        adapter = new CashPickAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(records);

        // 监听数据变化
        adapter.registerDataSetObserver(dataSetObserver);

        // 设置底部样式
        loadMoreListViewContainer.useDefaultFooter();

        // 初始化加载更多控件
        loadMoreListViewContainer.setShowLoadingForFirstPage(true);
        // Scroll-triggered loads reuse nextPage and pass showLoading as false, so only the first
        // page shows the progress indicator.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler(){
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadPage(nextPage, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so position indexes records directly.
                DiscoveryAccountbillRecord record = records.get(position);

                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_cash_get_showmode", record);
                openActivity(CashGettingActivity.class, bundle);
            }
        });
    }

    /**
     * A null or empty page returns without notifying; onResponse notifies the adapter afterwards
     * in either case.
     */
    private void appendRecords(CashPickResponse cashPickResponse) {
        List<DiscoveryAccountbillRecord> recordList = cashPickResponse.getDiscoveryAccountbillRecordList();
        if(recordList == null || recordList.size() == 0)
            return;

        records.addAll(recordList);
        adapter.notifyDataSetChanged();
    }

    /**
     * pageIndex is sent as the pageNum form parameter. showLoading controls both showing and
     * hiding the progress indicator, so the two calls stay paired.
     */
    private void loadPage(final int pageIndex, final boolean showLoading) {
        if(showLoading)
            showProgress(getString(R.string.loading_message));
        OkHttpUtils
                .post(Constant.BASE_URL + "/secret/withdrawalRecordList")
                .tag(tag)
                .params("pageNum", "" + pageIndex)
                .setCertificates()
                .execute(new GsonCallback<CashPickResponse>(CashPickResponse.class, getApplication()) {
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        super.onError(isFromCache, call, response, exception);
                        
                        if(showLoading)
                            hideProgress();
                        // Running the observer here shows the no-data layout when nothing has
                        // loaded yet, before its image and text switch to the error versions.
                        adapter.notifyDataSetChanged();
                        imgNodata.setImageResource(R.drawable.explore_get_data_error);
                        tvNodata.setText(getString(R.string.cash_get_data_error));
                        
                        // The second argument is true here, the same value used when more pages
                        // remain.
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, CashPickResponse response, Request request, @Nullable Response response1) {
                        if(showLoading)
                            hideProgress();
                        tvNodata.setText(getString(R.string.cash_get_data_success));

                        if(response != null) {
                            // nextPage follows the page number the server reports it returned, not
                            // pageIndex.
                            nextPage = response.getPageNum() + 1;

                            appendRecords(response);

                            // For example, pageNum 2 of pages 3 passes true and leaves nextPage at
                            // 3, while pageNum 3 of 3 passes false as the second argument.
                            if(response.getPageNum() >= response.getPages()) {
                                loadMoreListViewContainer.loadMoreFinish(false, false);
                            } else {
                                loadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
        
    }
}
