/*
 * Shows the phone's own contacts in a list and lets the user act on a selection of them: send one
 * email to all of them, start a quick meeting, or add them to a group. onCreate creates the two
 * shared lists, binds the views and builds the adapter over those lists. It then starts a
 * background load that appends contacts into allUsers and refreshes the list. The adapter is given
 * selectedUsers and reports selection changes through ExpandItemListener, which shows or hides the
 * action toolbar. Tapping the search bar slides the header away and opens a search fragment, and
 * closing that fragment slides the header back. An event-bus subscriber patches contact details in
 * place when an update is posted.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.PhoneLinkUserAdapter;
import com.fendanix.hiibook.adapters.listener.OnMyItemClickListener;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.CustomAsyncTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地手机通讯录的联系人界面 多选 加组等功能还在
 */
public class MyPhone extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener,ReciveFragmentListener {

	private static final String LOG_TAG = "ContactsBook";
	protected Activity activity;
	private TitleHeaderBar titleBar;
	private RelativeLayout searchLayout;
	private FrameLayout headLayout;
	/**
	 * Full contact list, filled once by LoadContactsTask and shared with the adapter. Item clicks
	 * index into it by list position.
	 */
	private List<LinkUser> allUsers;
	/**
	 * Current selection, shared with the adapter. clearSelection empties it in place, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<LinkUser> selectedUsers;
	@BindView(R.id.view_contactbook_group_toolbar)
	LinearLayout view_contacts_toolbar;
	private PhoneLinkUserAdapter adapter;
	private ListView listView;
	/**
	 * Kept so that onDestroy can cancel a load that is still running.
	 */
	private LoadContactsTask loadTask;
	private RelativeLayout emptyView;
	private TextView addPersonText;
	@BindView(R.id.view_send_mail)
	RelativeLayout mViewSendMail;
	@BindView(R.id.item_view_layout1)
	RelativeLayout mItemViewLayout1;
	@BindView(R.id.item_view_tv1)
	TextView mItemViewTv1;

	private ContactsSearchFragment contactsSearchFragment;
	private FragmentManager fragmentManager;
	/**
	 * Signed offset of the last slide. It is negative for up and positive for down, and the
	 * animation end handler reads it both to move the views and to choose what to show.
	 */
	private int translationY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_book_myphone);
		// Binding has to come before initViews, which writes to the bound mItemViewTv1.
		ButterKnife.bind(this);
		// The adapter keeps these two list instances, and the loader appends into allUsers. Create
		// them before initViews and never reassign them.
		allUsers = new ArrayList<LinkUser>();
		selectedUsers = new ArrayList<LinkUser>();

		initViews();
		initFragments();

		loadContacts();
		//注册到事件总线
		EventBus.getDefault().register(this);
	}

	/**
	 * The progress shown here is hidden in onPostExecuteSafely once the contacts arrive.
	 */
	private void loadContacts(){
		loadTask = new LoadContactsTask();
		showProgress(getString(R.string.dia_jia_zai_zhong));
		loadTask.execute();
	}
	/**
	 * Loads the contacts off the UI thread through PersonController. The result comes back in
	 * onPostExecuteSafely as either the list or the exception that was raised.
	 */
	private class LoadContactsTask extends SafeTask<Integer,Integer,List<LinkUser>>{

		@Override
		protected List<LinkUser> doInBackgroundSafely(Integer... params) throws Exception {
			return PersonController.getInstance(getApplicationContext()).loadAllPhoneContacts();
		}

		@Override
		protected void onPostExecuteSafely(List<LinkUser> result, Exception exception) throws Exception {
			super.onPostExecuteSafely(result, exception);
			// On failure only a toast is shown, and allUsers stays empty.
			if(exception != null){
				Toast.makeText(MyPhone.this,getString(R.string.contacts_get_error), Toast.LENGTH_SHORT).show();
			}else{
				// Appends rather than replaces, so the adapter, which holds this same list, sees
				// the new rows after notifyDataSetChanged.
				allUsers.addAll(result);
				hideProgress();
				adapter.notifyDataSetChanged();
				// A zero-length result shows the empty view instead of the list.
				if (allUsers.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 长按选择
	 */

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// In edit mode the long-pressed row is not used, and the whole selection goes to group
		// selection. Otherwise only the pressed contact is sent.
		LinkUser linkMan = adapter.getUser(position);
		boolean edit = adapter.getEditMode();
		if (edit) { // 编辑模式
			openGroupSelectForSelected();
		} else {

			openGroupSelectForUser(linkMan);
		}

		// Returning true consumes the long press, so the plain item click does not also fire.
		return true;
	}



	/**
	 * 初始化布局
	 */
	private void initViews() {

		emptyView = (RelativeLayout) findViewById(R.id.empty);
		addPersonText = (TextView) findViewById(R.id.add_person);
		// The add-person link is always hidden on this screen.
		addPersonText.setVisibility(View.GONE);
		setOneKeyMeetText();
		titleBar = (TitleHeaderBar) findViewById(R.id.header_bar);
		searchLayout = (RelativeLayout) findViewById(R.id.edit_addsearch);
		headLayout = (FrameLayout) findViewById(R.id.head_container);
		listView = (ListView) findViewById(R.id.listview);
		titleBar.setTitle(getString(R.string.text_my_phone));
		searchLayout.setOnClickListener(this);
		adapter = new PhoneLinkUserAdapter(allUsers, selectedUsers);
		adapter.setListener(new ExpandItemListener());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Opens the contact's profile, keyed by email. The position indexes allUsers
				// directly.
				LinkUser user = allUsers.get(position);
				String account = user.getEmail();
				Intent intent = PersonalActivity.createIntent(MyPhone.this, account, PersonalActivity.MODE_CONTACT);

				startActivity(intent);
			}
		});
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setOneKeyMeetText() {
		mItemViewTv1.setText(R.string.text_one_key_meet);
	}


	private void initFragments() {
		fragmentManager = getSupportFragmentManager();
		contactsSearchFragment = new ContactsSearchFragment();
	}


	/**
	 * Guard so that a second slide cannot start until onAnimationEnd of the running one sets this
	 * back to true.
	 */
	private boolean canAnimate = true;

	/**
	 * 标题栏
	 */
	private void slideLayouts(boolean up) {
		if (canAnimate) {
			canAnimate = false;

			// For example, with a 120-pixel header, sliding up gives translationY -120 and sliding
			// down gives +120.
			if (up)
				translationY = -headLayout.getHeight();
			else
				translationY = headLayout.getHeight();

			// One animation object drives the header, the search bar and the list, so all three
			// move together for 200 ms.
			final TranslateAnimation translate = new TranslateAnimation(0, 0, 0, translationY);
			translate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// On a slide back down, this removes the search fragment if it is still
					// showing.
					if (contactsSearchFragment.isVisible())
						fragmentManager.beginTransaction().remove(contactsSearchFragment).commit();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A TranslateAnimation only moves the drawing. So the animations are cleared
					// and each view is laid out again by the same offset, which makes the move
					// real.
					headLayout.clearAnimation();
					searchLayout.clearAnimation();
					headLayout.layout(headLayout.getLeft(),
							headLayout.getTop() + translationY, headLayout.getRight(),
							headLayout.getBottom() + translationY);
					searchLayout.layout(searchLayout.getLeft(),
							searchLayout.getTop() + translationY, searchLayout.getRight(),
							searchLayout.getBottom() + translationY);
					listView.layout(listView.getLeft(), listView.getTop() + translationY,
							listView.getRight(), listView.getBottom() + translationY);
					// A negative offset means the layouts slid up. In that case the header is
					// hidden and the search fragment is placed in replace_page with its arguments
					// set just before; otherwise the header is shown again.
					if (translationY < 0) {
						headLayout.setVisibility(View.GONE);
						Bundle bundle = new Bundle();
						bundle.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
						bundle.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
						contactsSearchFragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.replace_page, contactsSearchFragment).commit();
					} else
						headLayout.setVisibility(View.VISIBLE);

					canAnimate = true;
				}
			});
			translate.setDuration(200);
			headLayout.startAnimation(translate);
			searchLayout.startAnimation(translate);
			listView.startAnimation(translate);
		}
	}

	@Override
	public void onFragmentClose() {
		slideLayouts(false);

	}

	/**
	 * Handles the search bar through the listener set in initViews. The other three ids
	 * come through the view binding.
	 */
	@Override
	@OnClick({R.id.item_view_layout1, R.id.view_send_mail, R.id.view_cancel})
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.edit_addsearch:
				slideLayouts(true);
				break;

			case R.id.view_send_mail:
				sendEmailToSelected();
				// The receivers string is built before this clear runs, so emptying the selection
				// does not change the email.
				clearSelection();

				break;

			case R.id.view_cancel:
				clearSelection();
				break;

			case R.id.item_view_layout1:
				startFastMeet();
				// startFastMeet copies selectedUsers into its own list first, so this clear does
				// not empty the list handed to FastMeetTask.
				clearSelection();

				break;

			default:
				break;

		}
	}

	/********************* 选择人 *****************/

	private void startFastMeet() {
		// The meeting name defaults to the screen title. With exactly one contact selected it
		// becomes that contact's virtual name; with three selected the default stays.
		String meetingName = getString(R.string.text_my_phone);
		List<LinkUser> userList = new ArrayList<LinkUser>();
		// Copies the selection so that later changes to selectedUsers do not reach the task.
		userList.addAll(selectedUsers);

		if (selectedUsers.size() == 1) {
			LinkUser user = userList.get(0);
			meetingName = user.getUserVirtualName();
		}

		FastMeetTask fastMeetTask = new FastMeetTask(this, meetingName, userList);
		fastMeetTask.execute();
	}

	/**
	 * 把联系人加到组中
	 */

	private void openGroupSelectForUser(LinkUser linkMan) {
		// Wraps the single contact in a one-item list, so the group screen gets the same extra as
		// in the multi-contact case.
		List contactsInfos = new ArrayList();
		contactsInfos.add(linkMan.generateContactsInfo());

		Intent intent = new Intent(MyPhone.this,
				ContactGroupSelListActivity2.class);
		intent.putParcelableArrayListExtra("extra_likMan_tag",
				(ArrayList) contactsInfos);
		startActivity(intent);
	}

	private void openGroupSelectForSelected() {
		// Builds one contacts-info entry for each selected contact, in selection order.
		List contactsInfos = new ArrayList();
		for (LinkUser user : selectedUsers) {
			contactsInfos.add(user.generateContactsInfo());
		}
		Intent intent = new Intent(MyPhone.this,
				ContactGroupSelListActivity2.class);
		intent.putParcelableArrayListExtra("extra_likMan_tag",
				(ArrayList) contactsInfos);
		startActivity(intent);
	}

	/********************* 这里时选择完毕之后的处理 *****************/
	private class ExpandItemListener implements
			OnMyItemClickListener<LinkUser> {

		/**
		 * Receives the adapter's callbacks. Only the selection change affects this screen's
		 * layout.
		 */
		@Override
		public void onItemChildClick(View view, int position) {
			Log.info(LOG_TAG, "onHeadSelectListenr:" + position);
			adapter.refresh();
		}

		@Override
		public void onContactSelect(LinkUser linkMan, int position) {

		}

		@Override
		public void onSelectionChanged(List<LinkUser> results) {
			Log.info(LOG_TAG, "onSelectItemChange:");
			// The toolbar is shown whenever at least one contact is selected and hidden at zero.
			if (results.size() > 0)
				view_contacts_toolbar.setVisibility(View.VISIBLE);
			else {
				view_contacts_toolbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 去群发发邮件
	 */
	private void sendEmailToSelected() {

		if (selectedUsers.size() > 0) {

			List<LinkUser> users = selectedUsers;
			if (users == null || users.size() <= 0){
				ToastUtil.showShortToast(activity,getString(R.string.tip_not_email_person));
				return;
			}
			// Joins the emails with commas, putting a comma before every entry except the first;
			// for example, A and B give "A,B".
			StringBuilder receivers = new StringBuilder();
			for (int i = 0; i < users.size(); i++) {
				if (receivers.length() > 0) {
					receivers.append(",");
				}
				LinkUser user = users.get(i);
				String userName = user.getEmail();
				receivers.append(userName);
			}

			// The receivers-only setting is handed to WriteEmailActivity under the extra key,
			// through openActivity.
			WriteEmailSet set = WriteEmailSet.generateOnlyReciverData(receivers.toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_write_init_setting", set);

			openActivity(WriteEmailActivity.class, bundle);

		} else {
			ToastUtil.showShortToast(activity,getString(R.string.tip_not_email_person));
		}

	}

	/**
	 * Empties the shared list in place, hides the toolbar, shows the title bar again and redraws
	 * the rows.
	 */
	private void clearSelection() {
		selectedUsers.clear();
		view_contacts_toolbar.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		adapter.refresh();

	}



	@Override
	protected void openActivity(Class<?> cls, Bundle bundle) {
		// A null bundle starts the activity with no extras.
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unregisters from the bus first, then cancels a contact load that is still running when
		// the screen goes away.
		if(loadTask != null && loadTask.getStatus() == CustomAsyncTask.Status.RUNNING){
			loadTask.cancel(true);
		}

	}
	/**
	 * 监听人员信息
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
		if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {

			if (allUsers != null) {
				LinkUser updatedUser = event.linkUser;
				LinkUser itemUser = null;
				// Finds the first contact whose email matches exactly, character for character.
				for (LinkUser user : allUsers) {
					if (user.getEmail().contentEquals(updatedUser.getEmail())) {
						itemUser = user;
						break;
					}
				}
				if (itemUser != null) {
					// Copies four fields into the existing object, so the list shows the change
					// without a reload.
					itemUser.setThumbnail(event.linkUser.getThumbnail());
					itemUser.setPortraitPath(event.linkUser.getPortraitPath());
					itemUser.setUserName(event.linkUser.getUserName());
					itemUser.setMarkName(event.linkUser.getMarkName());
					// notifyDataSetChanged is posted to the UI thread because this handler runs on
					// a background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});

				}

			}

		}

	}
}
