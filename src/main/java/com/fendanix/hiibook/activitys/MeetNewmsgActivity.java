/*
 * Screen listing new meeting messages. Opening the screen, a NewMeetMsgEvent or the clear button
 * all call updateData. That method reads the rows on a pool thread and posts them to the handler
 * with what 0, where they replace the adapter's list. When the loaded list is empty, the
 * controller is asked for unread meeting reply messages with what 1. Each of their meetingIds is
 * then fetched from "/meeting/findMeeting", and onPostResult saves each returned meeting locally.
 * Registering with EventBus in onCreate is paired with unregistering in onDestroy.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.db.table.DbModel;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetNewmsgListAdapter;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.model.netclient.bodys.Meeting;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MeetNewmsgActivity extends BaseActivity implements View.OnClickListener,HttpPostReceiverListener{

	private Button backButton;
	private TextView mainTitle;
	private Button menuButton;
	
	private ListView listView;
	private MeetNewmsgListAdapter newMsgAdapter;
	private List<DbModel> rows = new ArrayList<DbModel>();
	
	private String tag = "MeetNewmsgActivity";
	/**
	 * The account's uuid is added as the "account" extra only when an account is given.
	 */
	public static Intent actionIntent(Context context,Account account) {
		Intent intent = new Intent(context, MeetNewmsgActivity.class);
		if (account != null)
			intent.putExtra("account",account.getUuid());
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_newmsg_list_page);
		initView();
		initListener();
		EventBus.getDefault().register(this);
	}
	private void initView() {
		View daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title);
		menuButton =  (Button) daohangView.findViewById(R.id.menu);
		backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
		menuButton.setBackgroundResource(R.drawable.button_meetnewmsg_clear_sel);
		menuButton.setVisibility(View.VISIBLE);
		mainTitle.setText("新消息");
		newMsgAdapter = new MeetNewmsgListAdapter(this, rows);
		newMsgAdapter.setListener(listener);
		listView = (ListView) findViewById(R.id.newMsgList);
		listView.setAdapter(newMsgAdapter);
	}
	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}
	private boolean first = true;
	@Override
	protected void onStart() {
		super.onStart();
		// The list is reloaded each time the screen becomes visible.
		updateData();
	}
	private Handler mhand = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reply from getAllLoclUnreadMeetRlymsg. One findMeeting request is sent per row's
			// meetingId from a pool thread, and an empty or null list sends nothing.
			case 1:
				@SuppressWarnings("unchecked")
				final List<DbModel> unReadMsg =  (List<DbModel>)msg.obj;
				if(unReadMsg!=null&& unReadMsg.size()>0){
					ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							Log.info(tag, "获取密会个数"+unReadMsg.size());
							for (int i = 0; i < unReadMsg.size(); i++) {
								postGetMeetByMeetid(unReadMsg.get(i).getInt("meetingId"));
							}
						}
					});
				}
				
				break;
			case 0:
				if(msg.obj==null&& !first){
					first = false;
				}else{
					@SuppressWarnings("unchecked")
					final List<DbModel> loadedRows = (List<DbModel>) msg.obj;
					// An empty result starts the unread-reply lookup that comes back with what 1.
					// The rows are still cleared below.
					if(loadedRows.size()==0){
						MeetLocalController.getInstance(getApplication()).getAllLoclUnreadMeetRlymsg(mhand, 1);
					}
					// The same list instance given to the adapter is cleared and refilled rather
					// than replaced, so notifyDataSetChanged sees the new rows.
					rows.clear();
					rows.addAll(loadedRows);
					newMsgAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The id is sent as a string and also passed as the callback's extra object. The tag groups
	 * the request under this screen's tag.
	 */
	private void postGetMeetByMeetid(int meetID) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("meetingId", meetID+"");
		OkHttpUtils.post(Constant.postUrl + "/meeting/findMeeting").tag(tag)
				.execute(new PostReceiverCallback("/meeting/findMeeting", map, meetID, this));
	}
	private void updateData() {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The database read happens off the main thread, and the result reaches the UI
				// through mhand with what 0.
				List<DbModel> newData = MeetLocalController.getInstance(getApplication()).getAllMeetNewMsg();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = newData;
				mhand.sendMessage(msg);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		if(v==backButton){
			finish();
		}else if(v==menuButton){
			// Marks everything read for the inherited userLocal and then reloads the list to show
			// the change.
			MeetLocalController.getInstance(getApplication()).markAllRead(userLocal);
			updateData();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * The annotation delivers the event on the main thread, and every event triggers a full
	 * reload.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventNewMeetMsgEvent(NewMeetMsgEvent event) {
		updateData();
	}
	@Override
	public void onPostResult(int code, ResultHead<JsonElement> res, String message, Object tempOjb) {
		if(code == 0){
			if(res.getMethod().contentEquals("/meeting/findMeeting")){
				// The response holds a single meeting; the database write runs off the callback
				// thread.
				final Meeting meeting =  GsonUtils.jsonToObj(res, Meeting.class);
				if(meeting!=null){
					ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							MeetLocalController controller = MeetLocalController.getInstance(getApplication());
							// The fetched meeting is converted with toMeetingLink and saved for
							// userLocal with a null third argument.
							controller.saveMeeting(userLocal, controller.toMeetingLink(meeting), null);
						}
					});
				}
			}
		}
	}
	public interface NewMeetrlyMsgListener{
		public void onItemClick(View view,int position,MeetingLinkLocal meetLocal,int headerPosition);
	}
	/**
	 * Tapping an item opens the chat screen for that item's meeting, with no account passed.
	 */
	private NewMeetrlyMsgListener listener = new NewMeetrlyMsgListener() {
		@Override
		public void onItemClick(View view, int position,MeetingLinkLocal meetLocal, int headerPosition) {
			startActivity(MeetChatActiviy.createIntent(MeetNewmsgActivity.this,null,meetLocal));
		}
	};
}
