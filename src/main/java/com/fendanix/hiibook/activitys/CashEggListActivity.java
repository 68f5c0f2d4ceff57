/*
 * Shows a paged history list fetched by POST from the userCaidHistory endpoint, with a pinned
 * header row inserted wherever the formatted date changes. onCreate binds views, wires the adapter
 * and load-more container, then requests page 1 with the progress HUD. Later pages are requested
 * by the load-more handler without the HUD. Each response advances nextPage, appends records
 * through appendRecords and tells the container whether pages remain, while an adapter observer
 * toggles the empty-state layout on every data change.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.CashEggListAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.model.request.CahsEggHistoryResponse;
import com.fendanix.hiibook.model.request.DiscoveryCaidRecord;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreContainer;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreHandler;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CashEggListActivity extends BaseActivity {

    /**
     * Tag attached to every request from this screen.
     */
    private final String tag = CashEggListActivity.class.getSimpleName();

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.header_listview)
    PinnedSectionListView pinnedSectionListView;
    @BindView(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @BindView(R.id.no_data_layout)
    View viewNodata;
    @BindView(R.id.imageView1)
    ImageView imgNodata;
    @BindView(R.id.text)
    TextView tvNodata;

    private CashEggListAdapter adapter;
    /**
     * Backing list shared with the adapter; it mixes real records with section markers whose caid
     * id is -1.
     */
    private List<DiscoveryCaidRecord> records = new ArrayList<>();
    /**
     * Page the next load asks for: it starts at 1 and is set to the server's returned page plus
     * one.
     */
    private int nextPage = 1;

    /**
     * Runs on every notifyDataSetChanged, including after errors, so the empty view shows exactly
     * when the list holds nothing, not even a section marker.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (records.size() == 0) {
                viewNodata.setVisibility(View.VISIBLE);
            } else {
                viewNodata.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_egg_getlist_layout);

        ButterKnife.bind(this);

        initViews();

        loadPage(nextPage, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the observer that initViews registered.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.cash_egg_list_Mone_text));

        adapter = new CashEggListAdapter(this, records);
        pinnedSectionListView.setAdapter(adapter);

        adapter.registerDataSetObserver(adapterObserver);

        // Load More Settings start
        loadMoreListViewContainer.useDefaultFooter();
        // The footer also shows its loading state while the first page is fetched.
        loadMoreListViewContainer.setShowLoadingForFirstPage(true);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer container) {
                loadPage(nextPage, false);
            }
        });
        // Load More Settings end
    }

    /**
     * 添加数据，日期变化时插入分组项
     *
     * @param response
     */
    private void appendRecords(CahsEggHistoryResponse response) {
        List<DiscoveryCaidRecord> records = response.getCaidRecordList();
        // An empty page leaves the list unchanged and skips the notify; both callbacks notify the
        // adapter anyway.
        if (records.size() == 0) {
            return;
        }

        // Comparing against the date of the last shown item means a page that continues the same
        // day gets no duplicate header. Example: the last shown item falls on day A and the new
        // page has A, A, B; a single header goes in, before the B record.
        int size = this.records.size();
        String preItemTime = "";
        if (size > 0) {
            DiscoveryCaidRecord lastRecord = this.records.get(size - 1);
            preItemTime = DateUtils
                    .formatDate(new Date(lastRecord.getTime()));
        }

        for (int i = 0; i < records.size(); i++) {
            DiscoveryCaidRecord record = records.get(i);
            if (!preItemTime.contentEquals(DateUtils
                    .formatDate(new Date(record.getTime())))) {
                // Section marker: only the caid id, -1, and the time of the day's first record are
                // set.
                DiscoveryCaidRecord sectionItem = new DiscoveryCaidRecord();
                sectionItem.setCaidId(-1);
                sectionItem.setTime(record.getTime());
                this.records.add(sectionItem);
            }
            preItemTime = DateUtils.formatDate(new Date(record
                    .getTime()));
            this.records.add(record);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The page goes as a string form parameter. The parameter shadows the field, so the field
     * changes only in onResponse.
     */
    private void loadPage(final int nextPage, final boolean showLoading) {
        if (showLoading) {
            showProgress(getString(R.string.loading_message));
        }
        String request = Constant.HOST_URL + "/secret/userCaidHistory";
        PostRequest postRequest = OkHttpUtils.post(request).tag(tag)
                .params("pageNum", nextPage+"").setCertificates(new InputStream[0]);
        postRequest.execute(new GsonCallback<CahsEggHistoryResponse>(
                CahsEggHistoryResponse.class, getApplication()) {

            // On failure the empty view switches to the error image and text. loadMoreFinish gets
            // the same arguments as a successful page with pages remaining.
            @Override
            public void onError(boolean isFromCache, Call request,
                             @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, request, response, e);

                if (showLoading) { hideProgress(); }
                adapter.notifyDataSetChanged();

                imgNodata.setImageResource(R.drawable.explore_get_data_error);
                tvNodata.setText(getString(R.string.cash_get_data_error));

                loadMoreListViewContainer.loadMoreFinish(false, true);
            }

            // A null body hides the HUD but leaves nextPage and the container state unchanged.
            // Example: pageNum 3 of 3 sets nextPage to 4 and reports no more pages, while pageNum
            // 2 of 3 keeps load-more enabled.
            @Override
            public void onResponse(boolean isFromCache, CahsEggHistoryResponse responseObj,
                          Request request, @Nullable Response response) {

                if (showLoading) { hideProgress(); }

                // The text is reset to the success message so a later empty result no longer shows
                // an earlier error text.
                tvNodata.setText(getString(R.string.cash_get_data_success));

                if (responseObj != null) {
                    CashEggListActivity.this.nextPage = responseObj.getPageNum()+1;
                    appendRecords(responseObj);

                    if (responseObj.getPageNum() >= responseObj.getPages()) {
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
