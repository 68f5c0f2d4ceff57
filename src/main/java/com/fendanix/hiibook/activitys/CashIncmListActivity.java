/*
 * Shows a ranked list of income totals: the top three entries fill a fixed header row and any
 * further entries go into the list below it. onCreate binds views, builds the header, footer and
 * adapter in initViews, then fetches the ranking once in loadIncomes. The network callback parses
 * the JSON string, hands the result to showIncomes and notifies the adapter. A DataSetObserver on
 * that adapter toggles the empty-state layout and the header's headline view from the size of
 * incomeList, and errors switch the empty-state image and text to an error message.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.CashIncomeListAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.model.request.IncomeResponse;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发现员工、个人的被关注人收益排行
 */
public class CashIncmListActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    /**
     * Header slots filled by showIncomes: center holds rank 1, left rank 2 and right rank 3.
     */
    private CircleImageView leftHeadIcon;
    private TextView leftName;
    private TextView leftMoney;
    private CircleImageView centerHeadIcon;
    private TextView centerName;
    private TextView centerMoney;
    private CircleImageView rightHeadIcon;
    private TextView rightName;
    private TextView rightMoney;
    private View headline;

    @BindView(R.id.list)
    XListView listView;
    private CashIncomeListAdapter adapter;
    private final String tag = "CashIncmListActivity";
    /**
     * Replaced with a new empty list in initViews and handed to the adapter there; the observer
     * reads its size.
     */
    private List<IncomeResponse> incomeList = new ArrayList<>();;

    @BindView(R.id.no_data_layout)
    View viewNodata;
    @BindView(R.id.imageView1)
    ImageView imgNodata;
    @BindView(R.id.text)
    TextView tvNodata;
    
    /**
     * Runs on every notifyDataSetChanged. An empty incomeList shows the no-data layout, and
     * headline is visible only when incomeList has more than three entries: 3 entries hide it, 4
     * show it.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(incomeList.size() == 0) {
                viewNodata.setVisibility(View.VISIBLE);
            } else {
                viewNodata.setVisibility(View.GONE);
            }

            if(incomeList.size() > 3) {
                headline.setVisibility(View.VISIBLE);

            } else {
                headline.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * ButterKnife.bind must run before initViews, which uses headerBar and listView.
     * initViews must run before loadIncomes, whose callbacks use the adapter it
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_inme_list_layout);
        
        ButterKnife.bind(this);
        
        // 初始化界面
        initViews();
        loadIncomes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // adapter is created in initViews during onCreate.
        adapter.unregisterDataSetObserver(dataSetObserver);
    }
    
    private void initViews() {
        headerBar.setTitle(getString(R.string.cash_income_list_title_text));
        headerBar.setRightText(getString(R.string.cash_income_title_right_text));
        headerBar.setRightTextSize(15);
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_show_help", 0);
                openActivity(DiscoverHelpActivity.class, bundle);
            }
        });
        // 初始化header view
        View previewView = LayoutInflater.from(CashIncmListActivity.this).inflate(R.layout.layout_header_income, null);
        leftHeadIcon = (CircleImageView) previewView.findViewById(R.id.left_headicon);
        leftName = (TextView) previewView.findViewById(R.id.left_name);
        leftMoney = (TextView) previewView.findViewById(R.id.left_money);
        
        centerHeadIcon = (CircleImageView) previewView.findViewById(R.id.center_headicon);
        centerName = (TextView) previewView.findViewById(R.id.center_name);
        centerMoney = (TextView) previewView.findViewById(R.id.center_money);
        
        rightHeadIcon = (CircleImageView) previewView.findViewById(R.id.right_headicon);
        rightName = (TextView) previewView.findViewById(R.id.right_name);
        rightMoney = (TextView) previewView.findViewById(R.id.right_money);
        
        headline = previewView.findViewById(R.id.headline);
        
        listView.addHeaderView(previewView);
        
        // 初始化footer view
        View incomelistbottom = LayoutInflater.from(CashIncmListActivity.this).inflate(R.layout.layout_item_incomelist_bottom, null);
        listView.addFooterView(incomelistbottom);
        
        // 初始化listview
        incomeList = new ArrayList<>();
        adapter = new CashIncomeListAdapter(this);
        adapter.setItems(incomeList);
        listView.setAdapter(adapter);
        
        // Both pull gestures are disabled, so the single loadIncomes call in onCreate is the only
        // fetch.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        
        // 监听数据变化
        adapter.registerDataSetObserver(dataSetObserver);
    }
    
    /**
     * The parameter shadows the field of the same name, so size refers to the fetched list. Each
     * header slot is filled only when the list reaches that rank, so with 2 entries the right slot
     * keeps its layout defaults.
     */
    private void showIncomes(List<IncomeResponse> incomeList) {
        
        int size = incomeList.size();
        if(size >= 1) {
            // The amount is turned into text with String.valueOf so AmountUtil.formatAmount can
            // format it before display.
            centerName.setText(incomeList.get(0).getVitialName());
            String money = String.valueOf(incomeList.get(0).getCumulativeAmount());
            money = AmountUtil.formatAmount(money);
            centerMoney.setText(money);
            
            ImageLoadProxy.loadTagged(incomeList.get(0).getPortraitPath(), centerHeadIcon);
        }
        if(size >= 2) {
            leftName.setText(incomeList.get(1).getVitialName());
            String money = String.valueOf(incomeList.get(1).getCumulativeAmount());
            money = AmountUtil.formatAmount(money);
            leftMoney.setText(money);
            
            ImageLoadProxy.loadTagged(incomeList.get(1).getPortraitPath(), leftHeadIcon);
        }
        if(size >= 3) {
            String money = String.valueOf(incomeList.get(2).getCumulativeAmount());
            money = AmountUtil.formatAmount(money);
            rightName.setText(incomeList.get(2).getVitialName());
            rightMoney.setText(money);
            
            ImageLoadProxy.loadTagged(incomeList.get(2).getPortraitPath(), rightHeadIcon);
        }

        // Entries past the top three go into the list rows. With 5 entries subList(3, 5) adds
        // indices 3 and 4, and with 3 or fewer nothing is added.
        if(size > 3) {
            adapter.addItems(incomeList.subList(3, size));
        }
    }
    
    /**
     * Shows a progress indicator, then posts to the ranking endpoint tagged with tag; the body is
     * received as a raw String and parsed in onResponse.
     */
    private void loadIncomes() {
        
        showProgress(getString(R.string.loading_message));

        OkHttpUtils
                .post(Constant.BASE_URL + "/secret/earningsOrderList")
                .tag(tag)
                .setCertificates()
                .execute(new GsonCallback<String>(String.class, getApplication()) {
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        super.onError(isFromCache, call, response, exception);
                        
                        // notifyDataSetChanged runs the observer, which shows the no-data layout
                        // while incomeList is still empty; the image and text are then switched to
                        // the error versions.
                        hideProgress();
                        adapter.notifyDataSetChanged();
                        imgNodata.setImageResource(R.drawable.explore_get_data_error);
                        tvNodata.setText(getString(R.string.cash_get_data_error));
                    }
                    
                    @Override
                    public void onResponse(boolean isFromCache, String incomeListString, Request request, @Nullable Response response) {
                        hideProgress();
                        // Resets the empty-state text to the success message before parsing, so an
                        // empty result shows that text rather than the error one.
                        tvNodata.setText(getString(R.string.cash_get_data_success));

                        if(incomeListString != null) {
                            List<IncomeResponse> incomeList = GsonUtils.jsonToList(incomeListString, IncomeResponse.class);
                            // A null parse result returns here without calling
                            // notifyDataSetChanged, so the observer does not run for this
                            // response.
                            if(incomeList == null)
                                return;

                            showIncomes(incomeList);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
        
    }
}
