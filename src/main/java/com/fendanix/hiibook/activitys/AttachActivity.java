/*
 * Lists a mail account's attachments under five tabs and lets the user open, select and delete
 * them. Launch extras choose the query (inbox, contact or theme) and its email; selectTab styles
 * the tab and starts one of three load tasks, which query once, split the result into the
 * attachmentsByType buckets and copy the chosen bucket into attachments, the list behind the
 * adapter. An adapter observer keeps the empty view in step with that list. In edit mode the
 * adapter reports selected ids through ReciverSelAttachListener; they are stored as deleteTv's
 * tag, which DelAttachTask reads to mark attachments deleted and drop them from the buckets and
 * the list.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AttachAdapter;
import com.fendanix.hiibook.controller.AttachController;
import com.fendanix.hiibook.controller.EmailAttachController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.tasks.UItask.SeeMailAttachTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件附件界面
 *
 */

public class AttachActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Picks the load task in selectTab: TYPE_PERSON queries by contact, TYPE_THEME by theme, and
	 * any other value, including the TYPE_ALL default, loads inbox attachments.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_PERSON = 1;
	public static final int TYPE_THEME = 2;
	/**
	 * Extra keys read by readExtras: the email string handed to the contact or theme query, and
	 * the int compared against the TYPE_ constants.
	 */
	public static final String EXTRA_ATTACH_EMAIL = "extra_attach_email";
	public static final String EXTRA_KEY_ATTACH_TYPE = "extra_key_attach_type";

	@BindView(R.id.searchImg)
	ImageView searchImg;

	private TextView menuAll, menuFile, menuImage, menuAudio, menuTuya;
	private XListView listView;
	private AttachAdapter adapter;
	@BindView(R.id.bottome_menu)
	LinearLayout bottomeMenu;
	@BindView(R.id.allsel)
	TextView allselTv;
	@BindView(R.id.delete)
	TextView deleteTv;
	private String TAG = "AttachActivity";
	private Handler handler;
	private int x = 0, y = 0, z = 1;
	private Account account;
	@BindView(R.id.title_bar_menu)
	Button titleBarMenu;
	@BindView(R.id.title_bar_back)
	Button titleBarBack;
	@BindView(R.id.title_bar_title)
	TextView titleBarTitle;
	private View noDataLayout;

	private String email;
	/**
	 * Shared with the adapter; the tasks clear and refill this same instance instead of replacing
	 * it, so the adapter always reads the current contents.
	 */
	private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
	/**
	 * Cache keyed by tab index: key 1 holds the full query result, keys 2 to 5 subsets by
	 * attachment type. Once all five keys exist (size above 4) the load tasks return a bucket
	 * without querying again.
	 */
	private HashMap<Integer, List<MailAttachment>> attachmentsByType = new HashMap<Integer, List<MailAttachment>>();

	private int attachType = TYPE_ALL;

	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshEmptyState();
		}
	};

	/**
	 * 刷新数据为空状态
	 */
	private void refreshEmptyState() {
		// noDataLayout is null until initViews sets it; once set, the empty view shows exactly
		// when attachments has no items.
		if (noDataLayout != null) {
			if (attachments.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stores the account UUID under the extra key "account"; a null account leaves the intent with
	 * no extras.
	 */
	public static Intent createIntent(Context context, Account account) {
		Intent intent = new Intent(context, AttachActivity.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailattach_layout);
		// Binding must come first, because initViews sets text on the bound title bar views.
		ButterKnife.bind(this);
		// Extras are read before initViews because its selectTab(1) call starts a load task that
		// uses attachType and email.
		readExtras();
		handler = new Handler();
		account = Preferences.getPreferences(AttachActivity.this)
				.getDefaultAccount();

		initViews();
		initListeners();
	}

	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			email = bundle.getString(EXTRA_ATTACH_EMAIL, null);
			attachType = bundle.getInt(EXTRA_KEY_ATTACH_TYPE, TYPE_ALL);
		}
	}

	private void initViews() {
		titleBarMenu.setText(getString(R.string.mail_msg_edit_text));
		titleBarTitle.setText(getString(R.string.main_right_atachment));
		menuAll = (TextView) findViewById(R.id.menu_all);
		menuFile = (TextView) findViewById(R.id.menu_file);
		menuImage = (TextView) findViewById(R.id.menu_image);
		menuAudio = (TextView) findViewById(R.id.menu_audio);
		menuTuya = (TextView) findViewById(R.id.menu_tuya);
		menuAudio.setText(getString(R.string.attahc_menu_audio_video));

		noDataLayout = findViewById(R.id.no_data_layout);
		noDataLayout.setOnClickListener(null);
		TextView txt = (TextView) noDataLayout.findViewById(R.id.text);
		txt.setText(getResources().getString(R.string.attatch_file_nodata_text));

		listView = (XListView) findViewById(R.id.listView1);
		adapter = new AttachAdapter(this, attachments);

		// Pull-to-refresh and load-more are both off; the list is filled only by the load tasks.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		// Every notifyDataSetChanged from the tasks re-runs refreshEmptyState, so the empty view
		// follows the list contents.
		adapter.registerDataSetObserver(dataSetObserver);

		// Starts on the first tab, which also triggers the first load.
		selectTab(1);
	}

	private void initListeners() {

		titleBarMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});

		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MailAttachSearchActivity.class);
				overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
			}
		});
		allselTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				adapter.selectAll();
			}
		});

		deleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				@SuppressWarnings("unchecked")
				List<Long> list = (List<Long>) deleteTv.getTag();
				new DelAttachTask().execute(list);
			}
		});
		titleBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		menuAll.setOnClickListener(this);
		menuFile.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		menuAudio.setOnClickListener(this);
		menuTuya.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter.setListener(selectionListener);
	}

	private void toggleEditMode() {
		// The mode is read from the button's own label: if it shows the edit text the screen
		// enters selection mode, otherwise it leaves it.
		if (titleBarMenu.getText().toString()
				.contains(getString(R.string.mail_msg_edit_text))) {
			// 点击进入编辑模式
			titleBarMenu.setText(getString(R.string.mail_msg_edit_cancle_text));
			// With the tag cleared, a delete tap straight after entering edit mode finds no ids
			// and shows the select-file toast.
			deleteTv.setTag(null);
			bottomeMenu.setVisibility(View.VISIBLE);
			adapter.setSelectionMode(true);
		} else {
			// 点击退出编辑模式
			titleBarMenu.setText(getString(R.string.mail_msg_edit_text));
			bottomeMenu.setVisibility(View.GONE);
			adapter.setSelectionMode(false);
		}
	}

	/**
	 * Receives the selected attachment ids from the adapter; a non-empty list shows the bottom
	 * menu and stores the ids on deleteTv, an empty list clears the tag but leaves the menu as it
	 * is.
	 */
	private ReciverSelAttachListener selectionListener = new ReciverSelAttachListener() {

		@Override
		public void onSelectionChanged(List<Long> mapIds) {
			if (mapIds.size() > 0) {
				bottomeMenu.setVisibility(View.VISIBLE);
				deleteTv.setTag(mapIds);
			} else {
				deleteTv.setTag(null);
			}
		}
	};

	@Override
	public void onClick(View view) {

		// Tab indexes equal the keys of attachmentsByType, e.g. menuImage passes 3 and so shows
		// bucket 3.
		if (view == menuAll) {
			selectTab(1);
		} else if (view == menuFile) {
			selectTab(2);
		} else if (view == menuImage) {
			selectTab(3);
		} else if (view == menuAudio) {
			selectTab(4);
		} else if (view == menuTuya) {
			selectTab(5);
		}
	}

	/**
	 * Highlights the chosen tab (blue, larger text; the fifth tab uses size 20 instead of 18) and
	 * greys the rest, then loads that tab's bucket. An index outside 1 to 5 gets the first tab's
	 * styling but still goes to the task, whose map lookup returns null, so the list stays as it
	 * was.
	 */
	private void selectTab(int index) {

		switch (index) {
		case 1:
			menuAll.setTextColor(0xFF00A2E8);
			menuFile.setTextColor(0xFF777777);
			menuImage.setTextColor(0xFF777777);
			menuAudio.setTextColor(0xFF777777);
			menuTuya.setTextColor(0xFF777777);

			menuAll.setTextSize(18);
			menuFile.setTextSize(16);
			menuImage.setTextSize(16);
			menuAudio.setTextSize(16);
			menuTuya.setTextSize(16);
			break;
		case 2:
			menuAll.setTextColor(0xFF777777);
			menuFile.setTextColor(0xFF00A2E8);
			menuImage.setTextColor(0xFF777777);
			menuAudio.setTextColor(0xFF777777);
			menuTuya.setTextColor(0xFF777777);

			menuAll.setTextSize(16);
			menuFile.setTextSize(18);
			menuImage.setTextSize(16);
			menuAudio.setTextSize(16);
			menuTuya.setTextSize(16);
			break;
		case 3:
			menuAll.setTextColor(0xFF777777);
			menuFile.setTextColor(0xFF777777);
			menuImage.setTextColor(0xFF00A2E8);
			menuAudio.setTextColor(0xFF777777);
			menuTuya.setTextColor(0xFF777777);

			menuAll.setTextSize(16);
			menuFile.setTextSize(16);
			menuImage.setTextSize(18);
			menuAudio.setTextSize(16);
			menuTuya.setTextSize(16);
			break;
		case 4:
			menuAll.setTextColor(0xFF777777);
			menuFile.setTextColor(0xFF777777);
			menuImage.setTextColor(0xFF777777);
			menuAudio.setTextColor(0xFF00A2E8);
			menuTuya.setTextColor(0xFF777777);

			menuAll.setTextSize(16);
			menuFile.setTextSize(16);
			menuImage.setTextSize(16);
			menuAudio.setTextSize(18);
			menuTuya.setTextSize(16);
			break;
		case 5:
			menuAll.setTextColor(0xFF777777);
			menuFile.setTextColor(0xFF777777);
			menuImage.setTextColor(0xFF777777);
			menuAudio.setTextColor(0xFF777777);
			menuTuya.setTextColor(0xFF00A2E8);

			menuAll.setTextSize(16);
			menuFile.setTextSize(16);
			menuImage.setTextSize(16);
			menuAudio.setTextSize(16);
			menuTuya.setTextSize(20);
			break;

		default:
			menuAll.setTextColor(0xFF00A2E8);
			menuFile.setTextColor(0xFF777777);
			menuImage.setTextColor(0xFF777777);
			menuAudio.setTextColor(0xFF777777);
			menuTuya.setTextColor(0xFF777777);

			menuAll.setTextSize(18);
			menuFile.setTextSize(16);
			menuImage.setTextSize(16);
			menuAudio.setTextSize(16);
			menuTuya.setTextSize(16);
			break;
		}

		// The three tasks share attachmentsByType, so the query runs only on the first load; later
		// tab switches read the cached bucket.
		switch (attachType) {
		case TYPE_PERSON:
			new MyGetPersonAttachTask().execute(index);
			break;
		case TYPE_THEME:
			new MyGetThemeAttachTask().execute(index);
			break;
		default:
			new MyGetAllAttachTask().execute(index);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of attachments: position 1 opens attachments.get(0);
		// position 0 and positions past the end are ignored.
		if (position - 1 >= 0 && position - 1 < attachments.size()) {
			new SeeMailAttachTask(this).execute(attachments.get(position - 1));
		}
	}

	/**
	 * 查看全部附件任务
	 */
	class MyGetAllAttachTask extends SafeTask<Integer, Integer, List<MailAttachment>> {

		@Override
		protected List<MailAttachment> doInBackgroundSafely(Integer... params)
				throws Exception {
			// Example: a first selectTab(4) queries the inbox, files every item into buckets 1 to
			// 5 and returns bucket 4; a later selectTab(2) finds five keys and returns bucket 2
			// directly.
			int type = params[0];
			if (attachmentsByType.size() > 4) {
				return attachmentsByType.get(type);
			}
			attachmentsByType.clear();
			List<MailAttachment> allFiles = AttachController.getInstance(MyApplication.getInstance()).queryInboxAttachments(
					userLocal.getEmail());
			attachmentsByType.put(1, allFiles);
			// Buckets 2 to 5 are created empty before the split so each get(...).add below has a
			// list to add to.
			for (int i = 2; i < 6; i++) {
				attachmentsByType.put(i, new ArrayList<MailAttachment>());
			}

			// 按类型分到 图片(3)、音视频(4)、涂鸦(5)，其余归入文件(2)
			for (MailAttachment mailAttachment : allFiles) {
				switch (mailAttachment.getType()) {
					case 7:
						attachmentsByType.get(3).add(mailAttachment);
						break;
					case 8:
					case 9:
						attachmentsByType.get(4).add(mailAttachment);
						break;
					case 12:
						attachmentsByType.get(5).add(mailAttachment);
						break;
					default:
						attachmentsByType.get(2).add(mailAttachment);
						break;
				}
			}
			return attachmentsByType.get(type);
		}

		@Override
		protected void onPostExecuteSafely(List<MailAttachment> result,
				Exception e)
				throws Exception {
			super.onPostExecuteSafely(result, e);
			// A null result, from an index with no bucket, leaves the list and adapter untouched.
			if (result != null) {
				attachments.clear();
				attachments.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 查看联系人附件任务
	 */
	class MyGetPersonAttachTask extends SafeTask<Integer, Integer, List<MailAttachment>> {

		@Override
		protected List<MailAttachment> doInBackgroundSafely(Integer... arg0)
				throws Exception {
			int type = arg0[0];
			if (attachmentsByType.size() > 4) {
				return attachmentsByType.get(type);
			}
			// Same caching and split as MyGetAllAttachTask; only the query differs, filtering by
			// userLocal and the contact email from the extras.
			attachmentsByType.clear();
			List<MailAttachment> allFiles = AttachController.getInstance(MyApplication.getInstance()).queryAttachmentsByContact(
					userLocal, email);
			attachmentsByType.put(1, allFiles);
			for (int i = 2; i < 6; i++) {
				attachmentsByType.put(i, new ArrayList<MailAttachment>());
			}

			for (MailAttachment mailAttachment : allFiles) {
				switch (mailAttachment.getType()) {
					case 7:
						attachmentsByType.get(3).add(mailAttachment);
						break;
					case 8:
					case 9:
						attachmentsByType.get(4).add(mailAttachment);
						break;
					case 12:
						attachmentsByType.get(5).add(mailAttachment);
						break;
					default:
						attachmentsByType.get(2).add(mailAttachment);
						break;
				}
			}
			return attachmentsByType.get(type);
		}

		@Override
		protected void onPostExecuteSafely(List<MailAttachment> result,
				Exception e)
				throws Exception {
			super.onPostExecuteSafely(result, e);
			if (result != null) {
				attachments.clear();
				attachments.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 查看主题附件任务
	 */
	class MyGetThemeAttachTask extends SafeTask<Integer, Integer, List<MailAttachment>> {

		@Override
		protected List<MailAttachment> doInBackgroundSafely(Integer... params)
				throws Exception {
			int type = params[0];
			if (attachmentsByType.size() > 4) {
				return attachmentsByType.get(type);
			}
			attachmentsByType.clear();
			// Queries by the email extra together with userLocal's email; the split and cache
			// rules match the other load tasks.
			List<MailAttachment> allFiles = AttachController.getInstance(MyApplication.getInstance()).queryAttachmentsByTheme(
					email, userLocal.getEmail());
			attachmentsByType.put(1, allFiles);
			for (int i = 2; i < 6; i++) {
				attachmentsByType.put(i, new ArrayList<MailAttachment>());
			}

			for (MailAttachment mailAttachment : allFiles) {
				switch (mailAttachment.getType()) {
					case 7:
						attachmentsByType.get(3).add(mailAttachment);
						break;
					case 8:
					case 9:
						attachmentsByType.get(4).add(mailAttachment);
						break;
					case 12:
						attachmentsByType.get(5).add(mailAttachment);
						break;
					default:
						attachmentsByType.get(2).add(mailAttachment);
						break;
				}
			}
			return attachmentsByType.get(type);
		}

		@Override
		protected void onPostExecuteSafely(List<MailAttachment> result,
				Exception e)
				throws Exception {
			super.onPostExecuteSafely(result, e);
			if (result != null) {
				attachments.clear();
				attachments.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 删除附件任务
	 */
	class DelAttachTask extends SafeTask<List<Long>, Integer, List<MailAttachment>> {

		@Override
		protected List<MailAttachment> doInBackgroundSafely(List<Long>... params)
				throws Exception {
			// ids comes from deleteTv's tag; null or empty returns null, so onPostExecuteSafely
			// shows the select-file toast.
			List<Long> ids = params[0];
			if (ids == null || ids.size() == 0) {
				return null;
			}
			List<MailAttachment> deleteAttachments = new ArrayList<>();
			// Only items in the current tab's list are matched, so ids not shown there are
			// ignored.
			for (MailAttachment mailAttachment : attachments) {
				if (ids.contains(mailAttachment.getId())) {
					deleteAttachments.add(mailAttachment);
				}
			}
			EmailAttachController.getInstance().markAttachmentsDeleted(
					userLocal.getEmail(), deleteAttachments);
			return deleteAttachments;
		}

		@Override
		protected void onPreExecuteSafely() throws Exception {
			super.onPreExecuteSafely();
			showProgress(getString(R.string.tip_delete_ing));
		}

		@Override
		protected void onPostExecuteSafely(List<MailAttachment> result,
				Exception e)
				throws Exception {
			super.onPostExecuteSafely(result, e);
			hideProgress();
			if (result != null && result.size() > 0) {
				// Removing from every bucket, keys 1 to 5, keeps deleted items from coming back
				// out of the cache on a later tab switch; the visible list is trimmed after.
				for (int i = 1; i < 6; i++) {
					List<MailAttachment> attachs = attachmentsByType.get(i);
					attachs.removeAll(result);
				}
				attachments.removeAll(result);
				adapter.clearSelection();
			} else {
				ToastUtil.showShortToast(currentActivity,
						getString(R.string.tip_select_file));
			}
		}

	}

	public interface ReciverSelAttachListener {
		void onSelectionChanged(List<Long> mapIds);
	}

}
