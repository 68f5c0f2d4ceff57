/*
 * Lists the meetings linked to one person and opens the chat screen of the meeting that is tapped.
 * onCreate inflates the layout, wires the back button and list taps, then calls
 * loadMeetingsWithPerson. That method reads the person from the extra set by createIntent and
 * queries local meetings on a pool thread. It then appends the results to meetingLinks on the UI
 * thread, where the adapter that shares that list is refreshed.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetSelectSendAdapter;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择要发送的会议
 */
public class MeetSelectSendActivity extends BaseActivity {
	
	private View mainTitleView; // titlebar 布局

	private Button backButton;// 返回按钮
	
	private TextView titleText;// 标题

	private ListView listView;

	private MeetSelectSendAdapter adapter;

	private Button menuButton;

	/**
	 * Shared by reference with the adapter; it is changed only on the UI thread, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<MeetingLinkLocal> meetingLinks = new ArrayList<MeetingLinkLocal>();
	
	public final static String EXTRA_PERSON_IN = "meet_select_person_in";
	/**
	 * Builds the launch intent; a null or empty personIn leaves the list empty, because the loader
	 * then skips the query.
	 */
	public static Intent createIntent(Context context, String personIn)
    {
        Intent intent = new Intent(context, MeetSelectSendActivity.class);
        intent.putExtra(EXTRA_PERSON_IN, personIn);
        return intent;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_send_select);
		initViews();
		initListeners();
		loadMeetingsWithPerson();
		
	}

	private void initViews() {
		mainTitleView = findViewById(R.id.main_title);
		mainTitleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) mainTitleView.findViewById(R.id.back);

		menuButton = (Button) mainTitleView.findViewById(R.id.menu);
		titleText = (TextView) mainTitleView.findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.meet_select_send_title));

		listView = (ListView) findViewById(R.id.setlist);

		adapter = new MeetSelectSendAdapter(this, meetingLinks);
		listView.setAdapter(adapter);

	}
	/**
	 * 描述：设置监听器
	 * 
	 */
	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MeetSelectSendActivity.this.finish();

			}
		});
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 列表首项为头部，需减一
				int pos = position-1;
				// The bounds check drops taps on the header row (position 0 gives pos -1) and on
				// any row past the loaded meetings; e.g. position 3 opens meetingLinks.get(2).
				if (pos >= 0 && pos < meetingLinks.size()) {
					startActivity(MeetChatActiviy
							.createIntent(MeetSelectSendActivity.this, null,
							meetingLinks.get(pos)));
				}

			}
		});

	}
	
	private void loadMeetingsWithPerson() {
		String personIn = getIntent().getStringExtra(EXTRA_PERSON_IN);
		if (!TextUtils.isEmpty(personIn)) {
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread; the result is handed back through runOnUiThread so
					// the shared list and adapter are never touched off the UI thread. A null or
					// empty result changes nothing.
					List<MeetingLinkLocal> meetLinks = MeetLocalController
							.getInstance(getApplication()).queryMeetingsByEmail(userLocal,
							personIn);
					if (meetLinks != null
							&& meetLinks.size() > 0)

					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								meetingLinks.addAll(meetLinks);
								adapter.notifyDataSetChanged();
							}
						});

					}

				}
			});
		}
	}

}
