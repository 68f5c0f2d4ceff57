/*
 * Shows the notice list of one meeting and pages notices in from the server as the user pulls up
 * to load more. The meeting arrives as a serialized extra; onCreate queues a task that marks the
 * meeting's notices read, registers on the event bus and asks for the first page. Each response
 * goes through parseNotices, which updates the shared pageNum and totalCount, appends to the
 * notifications list the adapter reads, sorts it newest first and queues a task with the new
 * notices. If a request fails while the list is empty, notices stored locally are shown instead.
 * The loading flag allows one page request at a time, and the adapter's observer toggles the
 * empty-state view after every change.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetNoticeListAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetNotcieController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetNoticeEvent;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.MeetNoticeHandler;
import com.fendanix.hiibook.utils.GsonUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MeetNoticeListActivity extends BaseActivity {


    /**
     * Extra key shared by newIntent and onCreate; the meeting only arrives if both sides use it.
     */
    public final static String MEETLINKLOCAL_TAG = "meetlinklocal_seriable_tag";
    private final String logTag = "MeetNoticeListActivity";
    private XListView listView;
    /**
     * Handed to the adapter by reference, so every add, clear and sort here changes what the list
     * shows once notifyDataSetChanged runs.
     */
    private List<MeetNotification> notifications = new ArrayList<>();
    private MeetNoticeListAdapter adapter;
    private MeetingLinkLocal meetingLinkLocal;

    private Button backButton;
    private TextView titleView;
    private Button menuButton;

    private View noDataLayout;
    private Handler handler;
    /**
     * Next page to request, starting at 1; parseNotices overwrites it with the server's pagenum
     * and then moves it on by one.
     */
    private int pageNum = 1;
    /**
     * Upper bound for pageNum, taken from the server's counts field; it starts at 1 so the request
     * for page 1 can go out before any response exists.
     */
    private int totalCount = 1;
    /**
     * Set when a request starts and cleared through the handler once it ends, so an onLoadMore
     * that fires while a request is pending is ignored.
     */
    private boolean loading = false;

    /**
     * Runs on each notifyDataSetChanged of the adapter, which keeps the empty-state layout in step
     * with the list size.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override

        public void onChanged() {
            super.onChanged();
            updateNoDataView();
        }
    };

    /**
     * Builds the intent that onCreate expects; without the meeting extra, meetingLinkLocal is null
     * and onCreate fails the first time it uses it.
     */
    public static Intent newIntent(Context context, MeetingLinkLocal meetingLinkLocal) {
        Intent i = new Intent(context, MeetNoticeListActivity.class);
        i.putExtra(MEETLINKLOCAL_TAG, meetingLinkLocal);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_notice_list_layout);
        // Must be read before initViews, which compares the meeting's email with the user's and
        // builds the adapter from that result.
        meetingLinkLocal = (MeetingLinkLocal) getIntent().getSerializableExtra(MEETLINKLOCAL_TAG);
        handler = new Handler();
        initViews();

        //将未读改为已读
        ((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetNoticeHandler(getApplicationContext(), userLocal, meetingLinkLocal.getMeetingId(), null, "action_setAllRead"));
        // The list is still empty here, so this fires the observer and shows the no-data layout
        // until the first page arrives.
        adapter.notifyDataSetChanged();

        // Lets a MeetDeleteEvent for this meeting close the screen; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);

        // Requests page 1; every later page comes only through the list's load-more callback.
        loadNextPage();

    }



    /**
     * 初始化控件，添加监听器
     */
    private void initViews() {
        View view = findViewById(R.id.main_title);
        view.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) view.findViewById(R.id.back);
        menuButton = (Button) view.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getString(R.string.meet_notice_page_title));
        noDataLayout = findViewById(R.id.no_data_layout);
        ((TextView) noDataLayout.findViewById(R.id.text)).setText(getString(R.string.tip_no_notice));
        noDataLayout.setOnClickListener(null);

        //ADMIN
        if (userLocal.getEmail().contentEquals(meetingLinkLocal.getEmail())) {
            menuButton.setVisibility(View.VISIBLE);
            adapter = new MeetNoticeListAdapter(this,notifications,true);
        } else {
            menuButton.setVisibility(View.INVISIBLE);
            adapter = new MeetNoticeListAdapter(this,notifications,false);
        }
        String creator = meetingLinkLocal.getEmail();
        PersonController personController = PersonController.getInstance(getApplicationContext());
        // The meeting creator's contact record is looked up by email and given to the adapter.
        LinkUser conversationCreator = personController.getLinkUserByEmail(creator);
        adapter.setCreator(conversationCreator);
        adapter.registerDataSetObserver(dataSetObserver);

        listView = (XListView) findViewById(R.id.listView1);
        // Pull-to-refresh is turned off, so new pages come only through load-more.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //ADD NEW NOTICE
                startActivityForResult(MeetNewNoticeActivity.newIntent(MeetNoticeListActivity.this,meetingLinkLocal),MeetNewNoticeActivity.REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Posted after unregistering, so this activity does not receive its own event.
        EventBus.getDefault().post(new MeetNoticeEvent(null, "action_clear_tag"));
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    private void updateNoDataView() {
        if (notifications.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        // Once the page to fetch is past the server's bound, load-more is switched off and no
        // request is sent. Example: with counts 3, after page 3 has been parsed pageNum is 4, so
        // the next call takes this branch.
        if (pageNum > totalCount) {
            listView.setPullLoadEnable(false);
        } else {
            try {
                PostRequest request = OkHttpUtils
                        .post(Constant.BASE_URL + "/secret/findNotification")
                        .tag(logTag)
                        .params("pageNum", "" + pageNum)
                        .params("meetingId", "" + meetingLinkLocal.getMeetingId())
                        .setCertificates(new InputStream[0]);
                // The callback delivers the response as a String, which is parsed here into a JSON
                // object before parseNotices reads the paging fields.
                request.execute(new GsonCallback<String>(String.class, this.getApplication()) {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {

                        if (result != null) {
                            //Json串
                            JsonParser parser = new JsonParser();
                            JsonElement data = parser.parse(result.toString());
                            if (data != null) {
                                JsonObject body = data.getAsJsonObject();
                                parseNotices(body);
                            }
                        }

                        // Posted through the handler made in onCreate, so stopping the footer and
                        // clearing the flag happen on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.stopLoadMore();
                                loading = false;
                            }
                        });
                    }

                    @Override
                    public void onError(boolean isFromCache, @Nullable Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        //若自动加载失败则在数据库查询
                        if (notifications.size() == 0) {
                            List<MeetNotification> storedNotifications = MeetNotcieController.getInstance(MeetNoticeListActivity.this.getApplication()).findNotifications(userLocal, meetingLinkLocal.getMeetingId());
                            if (storedNotifications != null) {
                                notifications.addAll(storedNotifications);
                                sortNotices();
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.stopLoadMore();
                                loading = false;
                            }
                        });
                    }
                });

            } catch (Exception e) {
                // Building or sending the request threw right away; the user sees a toast, and the
                // footer and flag are reset the same way as after a response.
                Toast.makeText(this, getString(R.string.tip_get_failed), Toast.LENGTH_SHORT).show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopLoadMore();
                        loading = false;
                    }
                });

            }
        }
    }


    /**
     * Orders the list newest first by getTime, then refreshes the adapter. Example: times 200, 500
     * and 300 end up as 500, 300, 200.
     */
    private void sortNotices() {
        Collections.sort(notifications, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareNotifications((MeetNotification) lhs, (MeetNotification) rhs);
            }

            public int compareNotifications(MeetNotification lhs, MeetNotification rhs) {
                long lArg = lhs.getTime();
                long rArg = rhs.getTime();
                lhs.setReadState(1);
                rhs.setReadState(1);
                if (lArg > rArg) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Goes through runOnUiThread so the adapter is refreshed on the UI thread, whichever
        // thread called sortNotices.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void parseNotices(JsonObject result) {
        // Both counts and pagenum must be present: Gson's get returns null for a missing key, and
        // getAsInt on it throws.
        totalCount = result.get("counts").getAsInt();
        pageNum = result.get("pagenum").getAsInt();
        // With no notices at all, the adapter is refreshed so the observer shows the empty layout.
        if (totalCount == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Pages past the bound add nothing. Example: counts 3 and pagenum 1 clear the list,
        // pageNum becomes 2 and the notices are appended, so the next load-more asks for page 2.
        if (pageNum <= totalCount) {
            // Page 1 is a fresh start, so anything already shown, such as locally stored notices
            // from a failed load, is dropped first.
            if (pageNum == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //下拉刷新
                        notifications.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            pageNum++;

            // toString on the notifyList element gives its JSON text, which GsonUtils turns into a
            // list of notices.
            String noticeJson = result.get("notifyList").toString();
            if (!TextUtils.isEmpty(noticeJson)) {
                List<MeetNotification> meetNotifications = GsonUtils.jsonToList(noticeJson, MeetNotification.class);
                if (meetNotifications != null) {
                    // The new page is appended and the whole list re-sorted, but only this page's
                    // notices are passed to MeetNoticeHandler.
                    notifications.addAll(meetNotifications);
                    sortNotices();
                    ((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetNoticeHandler(getApplicationContext(), userLocal, meetingLinkLocal.getMeetingId(), meetNotifications));
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the add-notice screen's result, and only when it returns data.
        if(requestCode==MeetNewNoticeActivity.REQUEST_CODE && data!=null){

            MeetNotification meetNotification = (MeetNotification) data.getSerializableExtra("notice_seriable_tag");
            if(meetNotification!=null){
                // Inserted at the top, where the newest-first order puts the latest notices.
                notifications.add(0,meetNotification);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Delivered on the main thread so that finish runs there; a deletion of any other meeting,
     * compared by id, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent event) {
        if (event.meetingLinkLocal != null) {
            if (event.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()) {
                finish();
            }
        }
    }
}
