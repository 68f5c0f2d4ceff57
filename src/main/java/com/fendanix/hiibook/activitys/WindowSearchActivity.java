/*
 * A search screen for links: tapping the search icon clears the list and posts the typed key to
 * /winlink/queryLink, and onPostResult turns the reply into WinlinkLocal items that the handler
 * copies into windowItems. The adapter rows report like and unlike taps through the listener
 * field, which posts /winlink/addLikeLink or /winlink/delLikeLink with the row object as the
 * request's extra object. When the reply arrives, that same object has its like flag and count
 * changed in place. windowItems is the list the adapter renders, so every change to it is followed
 * by notifyDataSetChanged.
 */
package com.fendanix.hiibook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.WindowAdapter;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainWindowFragment;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpPostReceiverListener {
	private EditText editView;
	private TextView seachIcon;
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Used both as the log tag and as the tag on each OkHttp request this screen sends.
	 */
	private String tag = "WindowSearchActivity";

	/**
	 * The same list instance is given to WindowAdapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<WinlinkLocal> windowItems = new ArrayList<WinlinkLocal>();
	private WindowAdapter windowAdapter;

	/**
	 * Only the account's UUID is stored, under "account"; a null account adds no extra.
	 */
	public static Intent actionIntent(Context context, Account account) {
		Intent intent = new Intent(context, WindowSearchActivity.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_search);
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		initProgressDialog();
		initListener();
	}

	private void initView() {
		editView = (EditText) findViewById(R.id.editText1);
		seachIcon = (TextView) findViewById(R.id.searchIcon);
		listView = (ListView) findViewById(R.id.listView1);
		windowAdapter = new WindowAdapter(this, windowItems);
		// The listener field is set by its initializer during construction, so it is already
		// non-null when onCreate reaches this line.
		windowAdapter.setListener(listener);
		listView.setAdapter(windowAdapter);
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在搜搜...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initListener() {
		seachIcon.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Created as a field during construction, so its messages are handled on the main thread. what
	 * 0 replaces the whole list with the List<WinlinkLocal> in msg.obj; other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				windowItems.clear();
				windowItems.addAll((List<WinlinkLocal>) msg.obj);
				windowAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private void postQueryLink(String key) {
		// A null or empty key sends nothing and only shows a toast; otherwise the progress dialog
		// is shown once even if several queries are started.
		if (key != null && !key.contentEquals("")) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", userLocal.getEmail());
			map.put("title", key);
			// The key is passed as the request's extra object and comes back as tempOjb in
			// onPostResult.
			OkHttpUtils.post(Constant.postUrl + "/winlink/queryLink").tag(tag)
					.execute(new PostReceiverCallback("/winlink/queryLink", map, key, this));
		} else {
			Toast.makeText(this, "请输入查询内容", Toast.LENGTH_SHORT).show();
		}
	
	}

	@Override
	public void onClick(View v) {
		if (v == seachIcon) {
			String key = editView.getText().toString();
			// Old results are cleared before the request, so an empty reply leaves the list blank
			// rather than showing the previous search.
			if (!key.contentEquals("")) {
				windowItems.clear();
				windowAdapter.notifyDataSetChanged();
				postQueryLink(key);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes windowItems directly, which holds because the adapter renders that same
		// list.
		startActivity(HtmlActivity.newIntent(this,
				windowItems.get(position).getUrl(), windowItems.get(position)
						.getTitle()));
	}

	@Override
	public void onPostResult(int code, ResultHead<JsonElement> res,
			String message, Object tempOjb) {
		// Dismissed for every reply, including like replies that never showed the dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only code 0 counts as success; the method string in the reply picks the branch, and each
		// of the three checks is a separate if.
		if (code == 0) {
			if (res.getMethod().contentEquals("/winlink/queryLink")) {
				List<WinlinkLocal> results = GsonUtils.resultToList(res,
						WinlinkLocal.class);
				// A null or empty result shows a toast, and the list stays as onClick cleared it.
				if (results != null && results.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = results;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(this, "没有搜索结果", Toast.LENGTH_SHORT).show();
				}
			}
			if (res.getMethod().contentEquals("/winlink/addLikeLink")) {
				// tempOjb is the row object passed into the request, so changing it changes what
				// that row shows after the refresh.
				if (tempOjb instanceof WinlinkLocal) {
					WinlinkLocal winLink = (WinlinkLocal) tempOjb;
					winLink.setIslike(1);
					winLink.setLikeCount(winLink.getLikeCount()+1);
				}
				windowAdapter.notifyDataSetChanged();
			}
			if (res.getMethod().contentEquals("/winlink/delLikeLink")) {
				if (tempOjb instanceof WinlinkLocal) {
					WinlinkLocal winLink = (WinlinkLocal) tempOjb;
					winLink.setIslike(0);
					// The count never goes below zero: a count of 1 becomes 0, and a count of 0
					// stays 0 instead of becoming -1.
					if((winLink.getLikeCount()-1)<=0){
						winLink.setLikeCount(0);
					}else{
						winLink.setLikeCount(winLink.getLikeCount()-1);
					}
				}
				windowAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	}

	private MainWindowFragment.OnWindowTitleClickListener listener = new MainWindowFragment.OnWindowTitleClickListener() {

		@Override
		public void onTitleClick(View view, int status, WinlinkLocal winLink,
				int position) {
			// Status 1 removes a like, 2 adds one, 3 opens the link's page; other values do
			// nothing.
			switch (status) {
			case 1:
				if (winLink != null) {
					requestDelteLikeContentByEmail(winLink.getWinId(), winLink);
				}

				break;
			case 2:
				if (winLink != null) {
					requestAddLikeContentByEmail(winLink.getWinId(), winLink);
				}

				break;
			case 3:
				startActivity(HtmlActivity.newIntent(WindowSearchActivity.this,
						winLink.getUrl(), winLink.getTitle()));
				break;

			default:
				break;
			}

		}
	};

	private void requestAddLikeContentByEmail(int winId, WinlinkLocal winlink) {
		// Without a current user nothing is sent, so the row's like state is left as it was.
		if (userLocal == null) {
			Log.info(tag, "currentuser is null");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", userLocal.getEmail());
			// winId is turned into a string because the request parameters are a String-to-String
			// map.
			map.put("winId", winId + "");
			OkHttpUtils.post(Constant.postUrl + "/winlink/addLikeLink").tag(tag)
					.execute(new PostReceiverCallback("/winlink/addLikeLink", map, winlink, this));
		}

	}

	private void requestDelteLikeContentByEmail(int winId, WinlinkLocal winlink) {
		if (userLocal == null) {
			Log.info(tag, "currentuser is null");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", userLocal.getEmail());
			map.put("winId", winId + "");
			OkHttpUtils.post(Constant.postUrl + "/winlink/delLikeLink").tag(tag)
					.execute(new PostReceiverCallback("/winlink/delLikeLink", map, winlink, this));
		}

	}

}
