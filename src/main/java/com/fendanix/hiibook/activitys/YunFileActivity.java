/*
 * Shows a meeting's cloud file attachments in a paged pull-to-load list and opens a chosen file.
 * `loadPage` posts the meeting id and page number to the server. The JSON reply passes through
 * `parseAnnexs`, which also updates the `pageCount` and `pageNum` paging state. Results travel as
 * messages to `messageHandler` on the main looper, which is the only place rows are added to
 * `annexsList`. There the rows are sorted newest first, shown through the adapter, and
 * `loadFinished` is set, which gates the next load-more request. Tapping a row opens either a
 * viewer activity or an attachment-method chooser, depending on the file type.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.YunAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.GsonUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 云文件
 */

public class YunFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpPostReceiverListener {

    /**
     * Intent extra key shared by `newIntent` and `onCreate`, so the two stay in step.
     */
    private static final String MEET_LINK_EXTRA_KEY = "meetLinkLocal";

    // 返回按钮
    private Button back;
    //标题
    private TextView title;

    //云文件附件
    private XListView listView;
    /**
     * Built on the same `annexsList` instance, so changes made by the handler show up after
     * `notifyDataSetChanged`.
     */
    private YunAdapter adapter;
    private MeetingLinkLocal meetingLinkLocal;
    //服务器会返回数据的总页数
    private int pageCount = 2;
    //当前请求服务器数据页码
    private int pageNum = 1;
    /**
     * Created on the UI thread in `onCreate`, so the two-second delayed runnables of the list
     * listener run on that thread.
     */
    private Handler handler;

    private View noDataLayout;

    /**
     * Attached to each request as its OkHttp tag.
     */
    private String tag = "YunFileActivity";

    /**
     * 已加载附件中最小的附件id
     */
    private int lastAnnexsId = 0;
    /**
     * 已加载的附件
     */
    private List<MeetingAnnexsLocal> annexsList = new ArrayList<>();

    /**
     * 当前数据加载完毕
     */
    private boolean loadFinished = false;

    /**
     * A null link is left out of the intent, so the activity starts with no meeting and `loadPage`
     * sends nothing.
     */
    public static Intent newIntent(Context context,MeetingLinkLocal link){
        Intent intent = new Intent(context,YunFileActivity.class);
        if (link != null) {
            intent.putExtra(MEET_LINK_EXTRA_KEY,link);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yunfile);
        // Null when the extra is absent, which turns every `loadPage` call into a no-op.
        meetingLinkLocal = (MeetingLinkLocal)getIntent().getSerializableExtra(MEET_LINK_EXTRA_KEY);
        handler = new Handler();
        // Must run before initListeners, which dereferences back and listView assigned here.
        initViews();
        initListeners();

        // The first page is requested only when `getNetworkState()` returns 0; otherwise the
        // empty-state view is shown at once, since the list is still empty.
        if (((MyApplication)getApplication()).getNetworkState() == 0){
            loadPage(pageNum);
        }
        else {
            updateNoDataView();
        }
    }

    private void initViews() {
        View titleView = findViewById(R.id.main_title);
        titleView.setBackgroundResource(R.drawable.main_title_bg);
        back = (Button) titleView.findViewById(R.id.back);
        title = (TextView) titleView.findViewById(R.id.title);
        title.setText(getString(R.string.tv_cloud_files));
        // 云附件
        listView = (XListView) findViewById(R.id.listview);

        // The adapter reads `annexsList` directly, so this list must only be mutated on the main
        // thread, as `messageHandler` does.
        adapter = new YunAdapter(this, annexsList);
        listView.setAdapter(adapter);

        noDataLayout = findViewById(R.id.no_data_layout);
        // On Android, setting even a null click listener makes the view clickable, so taps on the
        // empty-state layout are consumed and do not reach views behind it.
        noDataLayout.setOnClickListener(null);
    }

    private void initListeners() {
        back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // xlistview显示
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh is disabled above, and this callback loads nothing: after two
                // seconds it just redraws the list and resets the list's indicators and time
                // label.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // After a two-second delay, load-more is disabled once `pageNum` passes
                // `pageCount`. For example, counts 3 with pagenum 3 gives `pageNum` 4 > 3.
                // Otherwise the next page is requested only if the previous load has finished. The
                // indicators are reset either way.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNum > pageCount) {
                            listView.setPullLoadEnable(false);
                        } else {
                            // 当前数据加载完毕 才做数据请求
                            if (loadFinished){
                                loadPage(pageNum);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
                    }
                }, 2000);

            }
        });
    }

    /**
     * Shows the empty-state layout only while `annexsList` is empty; it is called after each load
     * attempt and at start-up when offline.
     */
    private void updateNoDataView() {
        if (annexsList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the list on return to the activity, which picks up status and path changes that
        // `updateAnnexs` wrote without notifying the adapter.
        adapter.notifyDataSetChanged();
    }

    //加载更多page数据
    private void loadPage(final int page){
        if (meetingLinkLocal != null){
            loadFinished = false;

            try {
                OkHttpUtils.post(Constant.BASE_URL + "/secret/findAllMeetFileById")
                        .tag(tag)
                        .params("meetingId", meetingLinkLocal.getMeetingId() + "")
                        .params("pageNum", page + "")
                        .setCertificates(new InputStream[0])
                        .execute(new GsonCallback<String>(String.class, getApplication()) {
                            @Override
                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                super.onError(isFromCache, call, response, e);
                                Toast.makeText(YunFileActivity.this, getString(R.string.tip_get_cloud_file_failed), Toast.LENGTH_SHORT).show();
                                messageHandler.sendEmptyMessage(2);
                                loadFinished = true;
                            }

                            @Override
                            public void onResponse(boolean isFromCache, final String s, Request request, @Nullable Response response) {
                                if (s != null){
                                    JsonParser parser = new JsonParser();
                                    JsonObject object = parser.parse(s.toString()).getAsJsonObject();

                                    if (object != null){
                                        // Besides returning the rows, this call advances `pageNum`
                                        // and `pageCount` from the reply.
                                        List<MeetingAnnexsLocal> annexs = parseAnnexs(object);

                                        // For a non-empty page, `loadFinished` is not set here;
                                        // the handler sets it after the rows are merged, so
                                        // load-more cannot fire before the merge.
                                        if (annexs != null && annexs.size() > 0){
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = annexs;
                                            messageHandler.sendMessage(msg);
                                        }
                                        else{
                                            messageHandler.sendEmptyMessage(2);
                                            loadFinished = true;
                                        }
                                    }
                                }
                            }
                        });
            }
            catch (Exception e){
                Toast.makeText(this, getString(R.string.tip_get_cloud_file_failed), Toast.LENGTH_SHORT).show();
                messageHandler.sendEmptyMessage(2);
                loadFinished = true;
            }
        }
    }

    //更新附件
    private void updateAnnexs(MeetingAnnexsLocal currentAnnexs){
        if (currentAnnexs != null){
            for (int index = 0; index < annexsList.size(); index++) {
                if (annexsList.get(index).getAnnexsId() == currentAnnexs.getAnnexsId()){
                    annexsList.get(index).setLocalPath(currentAnnexs.getLocalPath());
                    annexsList.get(index).setStatus(currentAnnexs.getStatus());
                    break;
                }
            }
        }
    }

    @Override
    protected void onFileSendResult(boolean success, int singer_url_ret, Serializable source, Serializable currentAnnex, String fileName, String url) {
        super.onFileSendResult(success, singer_url_ret, source, currentAnnex, fileName, url);
        if (!success){
            if (currentAnnex != null && currentAnnex instanceof MeetingAnnexsLocal){
                updateAnnexs((MeetingAnnexsLocal)currentAnnex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    @Override
    public void onPostResult(int requestId, ResultHead<JsonElement> result, String resCode, Object loadData) {
        if (requestId == 0) {
            if (result.getMethod().contentEquals("/secret/findAllMeetFileById")) {

                JsonObject object = result.getBody().getAsJsonObject();

                if (object != null){
                    List<MeetingAnnexsLocal> annexs = parseAnnexs(object);

                    if (annexs != null && annexs.size() > 0){
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = annexs;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                }
            }
        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(YunFileActivity.this, getString(R.string.tip_get_cloud_file_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }

        messageHandler.sendEmptyMessage(2);
        loadFinished = true;
    }

    /**
     * Reads the server's paging data and sets `pageNum` to the page after the one returned. For
     * example, counts 5 and pagenum 2 set `pageCount` to 5 and `pageNum` to 3. Then the "filelist"
     * array is converted to entities.
     */
    private List<MeetingAnnexsLocal> parseAnnexs(JsonObject object){
        pageCount = object.get("counts").getAsInt();
        pageNum = object.get("pagenum").getAsInt() + 1;
        return GsonUtils.jsonToList(object.get("filelist").toString(), MeetingAnnexsLocal.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Positions are offset by one from `annexsList` indices; position 0 and anything past the
        // list's end are ignored.
        if (position - 1 >= 0 && position - 1 < annexsList.size()) {
            MeetingReplyLinkLocal linkLocal = new MeetingReplyLinkLocal();
            // A file type of 0 is filled in from the annex name and written back into the list
            // item, so later taps reuse it.
            if (annexsList.get(position - 1).getFileType() == 0){
                annexsList.get(position - 1).setFileType(FileTypeUtil.getFileType(annexsList.get(position - 1).getAnnexName()));
            }
            List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
            annexs.add(annexsList.get(position - 1));
            linkLocal.setType(2);
            linkLocal.setMeetingAnnexs(annexs);
            if (linkLocal.getMeetingAnnexs() != null && linkLocal.getMeetingAnnexs().size() >= 1) {
                // File types 7, 9 and 12 open SeeOnViewPaperActivity with the whole list and the
                // tapped index. Every other type opens SelectSeeMethodsAttachActiviy for the
                // single tapped attachment.
                switch (linkLocal.getMeetingAnnexs().get(0).getFileType()) {
                    case 7: {
                        Intent intent = SeeOnViewPaperActivity.buildIntent(this, (Serializable) annexsList, 2, false, (position - 1), userLocal, null,null);
                        startActivity(intent);
                        break;
                    }
                    case 9: {
                        Intent intent = SeeOnViewPaperActivity.buildIntent(this, (Serializable) annexsList, 2, false, (position - 1), userLocal, null,null);
                        startActivity(intent);
                        break;
                    }
                    case 12: {
                        Intent intent = SeeOnViewPaperActivity.buildIntent(this, (Serializable) annexsList, 2, false, (position - 1), userLocal, null,null);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        Intent intent = SelectSeeMethodsAttachActiviy.createIntent(this, linkLocal, annexsList.get(position - 1), true);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    }

    // 在主线程处理加载结果
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 1: {
                    List<MeetingAnnexsLocal> addedAnnexS = (List<MeetingAnnexsLocal>) msg.obj;
                    if (addedAnnexS != null){
                        // New rows are appended and then the whole list is re-sorted, so pages are
                        // interleaved by time rather than by arrival order.
                        annexsList.addAll(addedAnnexS);

                        Collections.sort(annexsList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareAnnexsByTime((MeetingAnnexs)o1,(MeetingAnnexs) o2);
                            }

                            // Sorts newest first: times 200 and 100 return -1, which puts 200
                            // first, and equal times also return -1. If either time is 0, the
                            // result is always 1.
                            private int compareAnnexsByTime(MeetingAnnexs m1,MeetingAnnexs m2){
                                long time1 = m1.getTime();
                                long time2 = m2.getTime();
                                if (time1 == 0 || time2 == 0){
                                    return 1;
                                }
                                return time1 >= time2 ? -1 : 1;
                            }
                        });

                        adapter.notifyDataSetChanged();

                        // Keeps the smallest `annexsId` seen across all loaded pages. A value of 0
                        // is replaced by the first id.
                        for (int index = 0; index < addedAnnexS.size(); index++){
                            if (lastAnnexsId == 0 || lastAnnexsId > addedAnnexS.get(index).getAnnexsId()){
                                lastAnnexsId = addedAnnexS.get(index).getAnnexsId();
                            }
                        }

                        updateNoDataView();
                        // Set only when rows were actually merged, which allows `onLoadMore` to
                        // request the next page.
                        loadFinished = true;
                    }

                    // Checked on every `what == 1` message, so load-more turns off as soon as a
                    // reply moves `pageNum` past `pageCount`.
                    if (pageNum > pageCount) {
                        listView.setPullLoadEnable(false);
                    }
                    break;
                }
                // Sent when a load ends with no rows or with an error; the list stays the same and
                // only the empty-state view is rechecked.
                case 2:
                    updateNoDataView();
                    break;
            }
        }
    };
}
