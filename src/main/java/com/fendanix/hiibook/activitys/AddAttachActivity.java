/*
 * Lets the user pick attachments that already exist locally from the inbox of userLocal's email,
 * and returns the picks as JSON to the caller. updateTabs highlights one of five tabs and starts
 * MyGetAllAttachTask. That task builds attachmentsByType once in the background, then hands the
 * list for the chosen tab to onPostExecute. onPostExecute copies it into attachments, the list
 * given to the adapter, and the data set observer then shows or hides the empty view. Checkbox
 * changes arrive through SelAttachListener and edit the adapter's selected list, which the menu
 * button serializes with ResultCode.SELECT_ATTACH.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.SelectAttachAdapter;
import com.fendanix.hiibook.controller.AttachController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件附件
 */
public class AddAttachActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "AttachActivity";
    private XListView listView;

    private SelectAttachAdapter adapter;

    /**
     * Backing list handed to the adapter constructor; onPostExecute clears and refills this same
     * object rather than assigning a new list, keeping it the one the adapter was built with.
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    /**
     * Cache filled by MyGetAllAttachTask: key 1 holds every local attachment and keys 2 to 5 hold
     * the per-tab subsets, matching the type numbers passed to updateTabs. Once all five keys
     * exist, the task answers from here without querying again.
     */
    private HashMap<Integer, List<MailAttachment>> attachmentsByType = new HashMap<Integer, List<MailAttachment>>();

    private TextView allTab;
    private TextView fileTab;
    private TextView imageTab;
    private TextView audioTab;
    private TextView tuyaTab;

    private Button backButton;
    private Button menuButton;
    private TextView titleView;

    private View noDataLayout;

    /**
     * Holds the list object the adapter returns from getSelectedAttachments, so the listener below
     * and onClick both work on the adapter's list; null until initViews runs.
     */
    private List<MailAttachment> selectedAttachments;
    private View titleBar;

    /**
     * Receives selection changes from the adapter and mirrors them into selectedAttachments.
     */
    private SelAttachListener selectListener = new SelAttachListener() {
        @Override
        public void onSelectionChanged(MailAttachment mailAttachment, boolean isSelected) {
            // Locks on the list taken from the adapter in initViews, so that list must
            // be bound before this listener can fire.
            synchronized (selectedAttachments) {
                if (isSelected) {
                    // add to selected collection
                    if (!selectedAttachments.contains(mailAttachment)) {
                        selectedAttachments.add(mailAttachment);
                    }
                } else {
                    // remove the selected mail attach
                    if (selectedAttachments.contains(mailAttachment)) {
                        selectedAttachments.remove(mailAttachment);
                    }
                }
                Log.info(logTag, selectedAttachments.size() + " " + isSelected);
            }
        }
    };

    /**
     * Runs updateNoDataView whenever the adapter reports a change, such as the
     * notifyDataSetChanged in onPostExecute.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateNoDataView();
        }
    };

    /**
     * Builds the intent that starts this screen; the account UUID goes under the "account" extra
     * only when an account is given, and otherwise the intent carries no extra.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent intent = new Intent(context, AddAttachActivity.class);
        if (account != null) {
            intent.putExtra("account", account.getUuid());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach);

        // initViews must run first: initListeners sets listeners on views that only
        // exist after it.
        initViews();
        initListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);

        backButton = (Button) titleBar.findViewById(R.id.back);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        titleView = (TextView) titleBar.findViewById(R.id.title);

        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);

        menuButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.title_add_attachement));

        allTab = (TextView) findViewById(R.id.menu_all);
        fileTab = (TextView) findViewById(R.id.menu_file);
        imageTab = (TextView) findViewById(R.id.menu_image);
        audioTab = (TextView) findViewById(R.id.menu_audio);
        tuyaTab = (TextView) findViewById(R.id.menu_tuya);

        listView = (XListView) findViewById(R.id.listView1);
        listView.setPullRefreshEnd(false);
        listView.setPullLoadEnable(false);

        adapter = new SelectAttachAdapter(this, attachments);

        // bind selected collection
        selectedAttachments = adapter.getSelectedAttachments();
        adapter.setAttachListener(selectListener);

        listView.setAdapter(adapter);
        // Registered after setAdapter and removed in onDestroy. updateNoDataView guards against
        // noDataLayout not yet being assigned.
        adapter.registerDataSetObserver(dataSetObserver);

        noDataLayout = findViewById(R.id.no_data_layout);
        // Passing null still marks the view clickable, so taps on the empty view are consumed
        // rather than reaching views beneath it.
        noDataLayout.setOnClickListener(null);

        TextView mailListEmptyView = (TextView) noDataLayout.findViewById(R.id.text);
        mailListEmptyView.setText(getResources().getString(R.string.attatch_file_nodata_text));

        // Selects the all tab and starts the first load, which is the call that fills
        // attachmentsByType.
        updateTabs(1);
    }

    /**
     * 应用附件数据是否为空的样式
     */
    private void updateNoDataView() {
        if (noDataLayout != null) {
            // An empty list shows the empty view; one or more entries hide it.
            if (attachments.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置菜单监听
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        tuyaTab.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void onClick(View view) {
        // Back clears both lists and finishes without setting a result.
        if (view == backButton) {
            selectedAttachments.clear();
            attachments.clear();
            finish();
        } else if (view == menuButton) {
            // With nothing selected the screen finishes without a result, so the caller gets no
            // "selAttach" extra.
            if (selectedAttachments.size() > 0) {
                Log.info(logTag, "selAttach size:" + selectedAttachments.size());
                Intent intent = new Intent();
                intent.putExtra("selAttach", GsonUtils.toJson(selectedAttachments));
                setResult(ResultCode.SELECT_ATTACH, intent);
            }
            finish();
        } else if (view == allTab) {
            updateTabs(1);
        } else if (view == fileTab) {
            updateTabs(2);
        } else if (view == imageTab) {
            updateTabs(3);
        } else if (view == audioTab) {
            updateTabs(4);
        } else if (view == tuyaTab) {
            updateTabs(5);
        }
    }

    /**
     * 读取附件任务
     */
    private void loadAttachments(int type) {
        // A new task is created per call, since each tab click starts its own load.
        MyGetAllAttachTask getTask = new MyGetAllAttachTask();
        getTask.execute(type);
    }

    /**
     * 更新标签页面
     */
    private void updateTabs(int type) {
        // Each case paints the chosen tab blue (0, 162, 232) at size 18 and the rest grey (119,
        // 119, 119) at size 16. An unknown type falls to default, which highlights the all tab but
        // still loads with the given number. For type 6, the task returns null from the map and
        // onPostExecute leaves the current list unchanged.
        switch (type) {
            case 1:
                allTab.setTextColor(Color.rgb(0, 162, 232));
                fileTab.setTextColor(Color.rgb(119, 119, 119));
                imageTab.setTextColor(Color.rgb(119, 119, 119));
                audioTab.setTextColor(Color.rgb(119, 119, 119));
                tuyaTab.setTextColor(Color.rgb(119, 119, 119));

                allTab.setTextSize(18);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 2:
                allTab.setTextColor(Color.rgb(119, 119, 119));
                fileTab.setTextColor(Color.rgb(0, 162, 232));
                imageTab.setTextColor(Color.rgb(119, 119, 119));
                audioTab.setTextColor(Color.rgb(119, 119, 119));
                tuyaTab.setTextColor(Color.rgb(119, 119, 119));

                allTab.setTextSize(16);
                fileTab.setTextSize(18);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 3:
                allTab.setTextColor(Color.rgb(119, 119, 119));
                fileTab.setTextColor(Color.rgb(119, 119, 119));
                imageTab.setTextColor(Color.rgb(0, 162, 232));
                audioTab.setTextColor(Color.rgb(119, 119, 119));
                tuyaTab.setTextColor(Color.rgb(119, 119, 119));

                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(18);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 4:
                allTab.setTextColor(Color.rgb(119, 119, 119));
                fileTab.setTextColor(Color.rgb(119, 119, 119));
                imageTab.setTextColor(Color.rgb(119, 119, 119));
                audioTab.setTextColor(Color.rgb(0, 162, 232));
                tuyaTab.setTextColor(Color.rgb(119, 119, 119));

                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(18);
                tuyaTab.setTextSize(16);
                break;
            case 5:
                allTab.setTextColor(Color.rgb(119, 119, 119));
                fileTab.setTextColor(Color.rgb(119, 119, 119));
                imageTab.setTextColor(Color.rgb(119, 119, 119));
                audioTab.setTextColor(Color.rgb(119, 119, 119));
                tuyaTab.setTextColor(Color.rgb(0, 162, 232));

                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(18);
                break;
            default:
                allTab.setTextColor(Color.rgb(0, 162, 232));
                fileTab.setTextColor(Color.rgb(119, 119, 119));
                imageTab.setTextColor(Color.rgb(119, 119, 119));
                audioTab.setTextColor(Color.rgb(119, 119, 119));
                tuyaTab.setTextColor(Color.rgb(119, 119, 119));

                allTab.setTextSize(18);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
        }

        // Loading runs on every call, including a click on the tab already shown, which then reads
        // from the cache.
        loadAttachments(type);
    }

    /**
     * 查询本地可用的附件任务
     */
    class MyGetAllAttachTask extends SafeTask<Integer, Integer, List<MailAttachment>> {

        @Override
        protected List<MailAttachment> doInBackground(Integer... args) throws Exception {
            int type = args[0];
            // The map reaches five entries only after a full build (keys 2 to 5 plus key 1), so
            // every later tab switch is served from memory. For example, initViews passes type 1,
            // which builds the map; clicking the image tab then passes 3 and returns the cached
            // list without a new query.
            if (attachmentsByType.size() > 4) {
                return attachmentsByType.get(type);
            }
            // Clearing drops any partial contents before rebuilding.
            attachmentsByType.clear();
            AttachController controller = AttachController.getInstance(MyApplication.getInstance());

            // Every inbox attachment for the email of userLocal is fetched here; the local file
            // check below filters them.
            List<MailAttachment> attachments = controller.queryInboxAttachments(userLocal.getEmail());
            // Creates empty lists for keys 2, 3, 4 and 5 so the switch below can add to them
            // without null checks.
            for (int i = 2; i < 6; i++) {
                attachmentsByType.put(i, new ArrayList<MailAttachment>());
            }
            List<MailAttachment> allLoacls = new ArrayList<MailAttachment>();
            for (MailAttachment mailAttachment : attachments) {
                // Only attachments for which checkLocalFileExist returns a non-empty string are
                // kept, both in the all list and in one typed list.
                if (!TextUtils.isEmpty(mailAttachment.checkLocalFileExist())) {
                    allLoacls.add(mailAttachment);
                    // Type 7 goes to tab 3, types 8 and 9 to tab 4, type 12 to tab 5, and any
                    // other type to tab 2. Each kept attachment therefore appears in the all list
                    // and in exactly one other list.
                    switch (mailAttachment.getType()) {
                        case 7://图片
                            attachmentsByType.get(3).add(mailAttachment);
                            break;
                        case 8:
                        case 9://视频  音频
                            attachmentsByType.get(4).add(mailAttachment);
                            break;
                        case 12://涂鸦
                            attachmentsByType.get(5).add(mailAttachment);
                            break;
                        default://文档
                            attachmentsByType.get(2).add(mailAttachment);
                            break;
                    }
                }
            }
            // Key 1 is put last, which brings the map to five entries and enables the cache check
            // above.
            attachmentsByType.put(1, allLoacls);
            return attachmentsByType.get(type);
        }

        @Override
        protected void onPostExecute(List<MailAttachment> attachments, Exception e) throws Exception {
            super.onPostExecute(attachments, e);
            // A null result, as for a type outside 1 to 5, leaves the shown list as it was.
            if (attachments != null) {
                AddAttachActivity.this.attachments.clear();
                AddAttachActivity.this.attachments.addAll(attachments);
                // notifyDataSetChanged also reaches dataSetObserver, which updates the empty view.
                AddAttachActivity.this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callback the adapter is given in initViews to report each selection change.
     */
    public interface SelAttachListener {
        void onSelectionChanged(MailAttachment mailAttachment, boolean isSelected);
    }
}
