/*
 * Shows the current user's contact groups in a floating-group expandable list and fills each
 * group's children from the local contact store only when that group is tapped or selected. On
 * create it either reads the groups locally or, when no ungrouped group exists yet, posts the
 * cached contact version to the server. The server callback may queue a save, and it posts a
 * ContactsEvent whose subscriber reloads the groups from the local store. The adapter is handed
 * the same group, children, selection and group-state collections the activity mutates, so every
 * change shows up only after notifyDataSetChanged. A selection toolbar drives bulk mail, quick
 * meeting and delete actions, and tapping the search box slides the header away and swaps in a
 * search fragment.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ContactBookGroupAdapter;
import com.fendanix.hiibook.adapters.listener.OnExpandItemClickListener;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ContactBookGroupActivity2 extends BaseActivity implements ReciveFragmentListener{

	private final static String logTag = "ContactsBook";
	@BindView(R.id.header_bar)
	TitleHeaderBar mHeaderBar;
	@BindView(R.id.search_icon)
	TextView mSearchIcon;
	@BindView(R.id.search_text)
	TextView mSearchText;
	@BindView(R.id.edit_frame)
	RelativeLayout mEditFrame;
	@BindView(R.id.searchHideLine)
	View mSearchHideLine;
	@BindView(R.id.contact_group_addgroup)
	RelativeLayout mAddGroup;
	@BindView(R.id.replace_page)
	FrameLayout mReplacePage;
	@BindView(R.id.head_container)
	FrameLayout mHeadContainer;
	@BindView(R.id.listview_contact_group)
	FloatingGroupExpandableListView mListview;
	@BindView(R.id.item_view_tv1)
	TextView mItemViewTv1;
	@BindView(R.id.item_view_layout1)
	RelativeLayout mItemViewLayout1;
	@BindView(R.id.view_cancel)
	RelativeLayout mViewCancel;
	@BindView(R.id.view_send_mail)
	RelativeLayout mViewSendMail;
	@BindView(R.id.view_contactbook_group_toolbar)
	LinearLayout mViewContactbookGroupToolbar;
	@BindView(R.id.progress_layout)
	RelativeLayout mProgressLayout;
	@BindView(R.id.edit_Text)
	TextView mEditText;

	private FragmentManager fragmentManager;
	
	private ContactsSearchFragment searchFragment; // 搜索界面
	
	private UserLocal currentUser;
	private String userEmail = "";// 当前用户email
	private String localVernum = "";// 获取的联系人版本号
	
	private ArrayList<ContactsInfo> allContacts = new ArrayList<ContactsInfo>();//所有联系人
	
	private HashMap<String, ArrayList<ContactsInfo>> groupContacts = new HashMap<String, ArrayList<ContactsInfo>>();// <组分类id，组内所有联系人>
	private List<ContactsGroup> groups = new ArrayList<ContactsGroup>();//组列表
	/**
	 * Two-level map filled by the adapter; collectContacts flattens every inner map's values into
	 * one list, in HashMap iteration order rather than list order.
	 */
	private HashMap<String, HashMap<String, ContactsInfo>> selectedContacts = new HashMap<String, HashMap<String, ContactsInfo>>();//标记被选中的联系人

	/**
	 * Only the keys matter to startFastMeet, which counts them; onGroupSelectClick also reads the
	 * value, and only an explicit true counts as selected.
	 */
	private HashMap<String, Boolean> expandedGroups = new HashMap<String, Boolean>();// 组分类id的选中状态

	/**
	 * Lets animateHeader ignore calls made while the 200 ms slide is still running; onAnimationEnd
	 * sets it back to true.
	 */
	private boolean animationIdle = true;// 动画
	/**
	 * Negative means the header slides up and hides, positive means it slides back down;
	 * onAnimationEnd reuses the sign to decide which of the two states to enter.
	 */
	private int headOffset = 0;// 动画偏移量
	private int listMode = 0;
	
	private ContactBookGroupAdapter adapter;//适配器
	private ExpandItemListener expandListener;//监听器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_book_group2);
		ButterKnife.bind(this);
		currentUser = MyApplication.getInstance().getCurrentUser();
		// With no logged-in user the activity closes before any view, listener, fragment or
		// EventBus setup runs.
		if(currentUser==null){
			finish();
		}else{
			initViews();
			setListeners();
			initSearchFragment();
			// Registered before loading so that the ContactsEvent posted by the server callback
			// reaches onEventContactsEvent and triggers the local reload.
			EventBus.getDefault().register(this);
			this.loadContacts();
		}
	}
	
	private void initSearchFragment() {
		fragmentManager = getSupportFragmentManager();
		searchFragment = new ContactsSearchFragment();
	}

	private void initViews() {
		currentUser = MyApplication.getInstance().getCurrentUser();
		userEmail = currentUser.getEmail();
		mHeaderBar.setTitle(getString(R.string.title_address_new_book));
		// The adapter keeps references to these four collections, so the activity must change them
		// in place with clear and put, never by reassigning the fields, or the list would keep
		// showing the old objects.
		adapter = new ContactBookGroupAdapter(groupContacts,groups,selectedContacts,expandedGroups,this);
		expandListener = new ExpandItemListener();
		adapter.setListener(expandListener);
		// The floating-group list takes its adapter wrapped in WrapperExpandableListAdapter rather
		// than the plain adapter.
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		mListview.setAdapter(wrapperAdapter);
	}
	
	private void setListMode(int mode) {
		listMode = mode;
	}
	
	private void setListeners() {
		mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// In select mode a tap toggles the contact's selection; otherwise the contact is
				// looked up through its group's code in groupContacts, which onGroupClick has
				// already filled before the group could be expanded.
				if(adapter.isSelectMode()){
					adapter.toggleContactSelection(groupPosition, childPosition);
					adapter.notifyDataSetChanged();
				}else{
					ArrayList<ContactsInfo> group = groupContacts.get(groups.get(groupPosition).getGroupCode());
					ContactsInfo info = group.get(childPosition);
					String email = info.getEmail();
					startActivity(PersonalActivity.createIntent(ContactBookGroupActivity2.this, email, PersonalActivity.MODE_CONTACT));
				}
				return false;
			}
		});		
		mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Children are loaded before the click returns false, so the default expand that
				// follows already has rows to show.
				loadGroupContacts(groups.get(groupPosition));
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		
		
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("ContactBookGroupActivit","position:"+position);
				// The row's tag tells the two row kinds apart: a group holder offers group
				// management, a child holder offers deletion.
				Object tag = view.getTag();
				if (tag instanceof ContactBookGroupAdapter.ViewGroupHolder) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactBookGroupActivity2.this);
					builder.create().requestWindowFeature(Window.FEATURE_NO_TITLE);
					String[] items = new String[1];
					items[0] = getString(R.string.dialog_group_manager);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ContactBookGroupActivity2.this, ContactGroupManagerActivity.class);
							startActivity(intent);
							
						}
					});
					builder.show();
				}
				if(tag instanceof ContactBookGroupAdapter.ViewHolder) {
					// The child row carries its contact under a second tag key; if that tag is not
					// a ContactsInfo, the delete item does nothing outside select mode.
					Object tagPerson = view.getTag(R.layout.item_contacts_manager_list);
					final ContactsInfo contactInfo = tagPerson instanceof ContactsInfo ? (ContactsInfo) tagPerson : null;
			
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactBookGroupActivity2.this);
					builder.create().requestWindowFeature(Window.FEATURE_NO_TITLE);
					String[] items = new String[1];
					items[0] = getString(R.string.del_friends);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// In select mode the delete item applies to every selected contact,
							// not only to the row that was long-pressed.
							if(adapter.isSelectMode()) {
								confirmDeleteSelected();
							} else if(contactInfo != null) {
								confirmRemoveContact(contactInfo);
							}
						}
					});
					builder.show();
				}
				
				// Returning true consumes the long press so no click is delivered after it.
				return true;
			}
		});
	}
	
	private void deleteSelected() {
		// With nothing selected it returns without marking anything or posting an event.
		if(selectedContacts.size()==0){
			return;
		}
		List<ContactsInfo> selectList = collectContacts(selectedContacts);
		ContactsController.getInstance().markContactsDeleted(selectList, currentUser.getEmail());
		selectedContacts.clear();
		
		ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_yichu);
		event.setContactsInfos(selectList);
		// The event carries the removed contacts; onEventContactsEvent reacts by reloading the
		// groups from the local store.
		EventBus.getDefault().post(event);
	}
	
	private void removeContact(ContactsInfo contactInfo) {
		ContactsController.getInstance().markContactDeleted(contactInfo, currentUser.getEmail());
		
		//通知这里需要更新
		ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
		EventBus.getDefault().post(contactsEvent);
	}
	
	private void confirmRemoveContact(final ContactsInfo contactInfo) {
		String clearCacheWarning = getString(R.string.dialog_title_del_from_group);
		MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(clearCacheWarning).setOkText(getString(R.string.confirm))
				.setCancelText(getString(R.string.cancel)).setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

					@Override
					public void onCancel(View btn) {
					}

					@Override
					public void onOk(View btn) {
						removeContact(contactInfo);
					}
				});
		// The selection and toolbar are reset on dismiss, whichever button closed the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				clearSelection();
			}
		});
		dialog.show();
	}
	
	private void confirmDeleteSelected() {
		String clearCacheWarning = getString(R.string.dialog_title_del_from_group);
		MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(clearCacheWarning).setOkText(getString(R.string.confirm))
				.setCancelText(getString(R.string.cancel)).setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

					@Override
					public void onCancel(View btn) {
					}

					@Override
					public void onOk(View btn) {
						deleteSelected();
					}
				});
		// As in confirmRemoveContact, the selection is reset on dismiss whichever button closed
		// the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				clearSelection();
			}
		});
		dialog.show();
	}
	
	
	@OnClick({R.id.edit_frame,R.id.contact_group_addgroup,R.id.view_send_mail,R.id.view_cancel,R.id.item_view_layout1,R.id.item_view_tv1,R.id.edit_Text})
	public void onClick(View v){
		switch(v.getId()){
			case R.id.edit_frame: //查询
				animateHeader(true);
				break;
			case R.id.contact_group_addgroup:  //新建联系组分类
				Intent intent = new Intent(this, ContactsGroupCreateActivity.class);
				startActivity(intent);
				break;

			case R.id.view_send_mail://发邮件
				// The selection has to be read before clearSelection empties it, so the action
				// must come first in this case and in the fast-meet case below.
				writeEmailToSelected();
				clearSelection();
				break;
			case R.id.view_cancel://取消
				clearSelection();
				break;
			case R.id.item_view_layout1:
				fastMeetSelected();
				clearSelection();
				break;
		}
	}
	
	private void fastMeetSelected() {
		if(selectedContacts.size()==0){
			Toast.makeText(this,getString(R.string.tip_group_no_user), Toast.LENGTH_SHORT).show();
		}else{
			startFastMeet();
		}
			
	}
	
	/**
	 * Builds the meeting from the selected contacts, naming it after the group when exactly one
	 * key sits in expandedGroups. Example: contacts picked only from group A give A's name; picks
	 * from groups A and B fall back to the default string.
	 */
	private void startFastMeet() {
		String groupName = null;
		//获取组名称
		if(expandedGroups.size()==1){
			Iterator<String> iterator = expandedGroups.keySet().iterator();
			while (iterator.hasNext()) {
				String groupCode = iterator.next();		
				for(ContactsGroup group:groups){
					if(group.getGroupCode().equals(groupCode)){
						groupName = group.getGroupName();
						Log.d("ContactBookGroupActivit",groupName+"1");
						// This break only leaves the inner loop; with a single key the outer loop
						// ends right after it anyway.
						break;
					}
				}
			}
		}else{//多个或没有分组时使用默认名称
			groupName = getString(R.string.mihui);
			Log.d("ContactBookGroupActivit",groupName+"2");
		}		
		List<ContactsInfo> list = collectContacts(selectedContacts);
		List<LinkUser> ulist = new ArrayList<LinkUser>();
		for(ContactsInfo info : list) {
			LinkUser user = new LinkUser();
			String name = info.getUserVirtualName();
			String email = info.getEmail();
			user.setUserName(name);
			user.setEmail(email);
			ulist.add(user);
		}
		// groupName stays null only when the single key in expandedGroups matches no loaded group,
		// and then the constructor without a name is used.
		if(groupName!=null){
			Log.d("ContactBookGroupActivit",groupName+"3");	
			FastMeetTask meetTask = new FastMeetTask(this, groupName, ulist);
			meetTask.execute();
		}else{
			Log.d("ContactBookGroupActivit","null");
			FastMeetTask meetTask = new FastMeetTask(this,ulist);
			meetTask.execute();
		}
		
	}

	
	/**
	 * Resets both selection maps, hides the bulk-action toolbar and shows the title bar again.
	 */
	private void clearSelection() {
		expandedGroups.clear();
		selectedContacts.clear();
		mViewContactbookGroupToolbar.setVisibility(View.GONE);
		mHeaderBar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
	

	private List<ContactsInfo> collectContacts(HashMap<String, HashMap<String, ContactsInfo>> contactInfos) {
		List<ContactsInfo> list = new ArrayList<ContactsInfo>();
		List<HashMap<String, ContactsInfo>> dataSelectList = new ArrayList<HashMap<String, ContactsInfo>>(contactInfos.values());
		for(HashMap<String, ContactsInfo> map:dataSelectList){
			List<ContactsInfo> childList = new ArrayList<ContactsInfo>(map.values());
			for(ContactsInfo info : childList){
				list.add(info);
			}
		}
		return list;
	}
	
	
	private void writeEmailToSelected() {
		if(selectedContacts.size()>0){
			List<ContactsInfo> list =  collectContacts(selectedContacts);
			if(list!=null&&list.size()>0){
				// Joins the emails with commas and no spaces, e.g. e1 and e2 become "e1,e2", and
				// passes them as the only recipients of a new mail.
				StringBuilder strBud = new StringBuilder();
				for (int i=0;i<list.size();i++) {
					if(strBud.length()>0){
						strBud.append(",");
					}
					strBud.append(list.get(i).getEmail());
				}				
				WriteEmailSet set = WriteEmailSet.generateOnlyReciverData(strBud.toString());
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_write_init_setting", set);
				openActivity(WriteEmailActivity.class, bundle);
			}else{
	        	ToastUtil.show(currentActivity, getString(R.string.tip_nobody_can_send));
	        }
		}else{
        	ToastUtil.show(currentActivity, getString(R.string.tip_nobody_can_send));
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void loadContacts() {
		// An existing ungrouped group is taken to mean the local store already holds the contact
		// book, so no network request is made.
		boolean has = ContactsController.getInstance().hasUngroupedGroup(currentUser.getEmail());
		if(has){//本地有联系人
			loadLocalContacts();
		}else{
			// The cached version is stored under the user's email plus "vernum". It stays empty
			// until a fetched book is saved, and an empty value makes the result count as a first
			// update.
			localVernum = ACache.get(MyApplication.getInstance()).getAsString(userEmail + "vernum");
			LogUtil.debug(logTag, "vernum:" + localVernum);			
			// The request sends the cached version so the server can tell whether the book has
			// changed since it was last saved.
			OkHttpUtils.post(Constant.SERVER_URL + "/secret/findContactViewList").tag(logTag)
					.params("vernum", localVernum).setCertificates(new InputStream[0])
					.execute(new ContactsBookCallBack(ContactsUpdateList.class,this));
		}
	}
	
	private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {

		public ContactsBookCallBack(Class<ContactsUpdateList> classType, Context context) {
			super(classType, context);
		}

		@Override
		public void onBefore(BaseRequest request) {
			super.onBefore(request);
			// The progress view stays up until onError or onResponse hides it.
			showProgress(getString(R.string.loading_message));
		}
		
		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
			super.onError(isFromCache, call, response, exception);
			hideProgress();
			// Even on failure the event is posted, so the list is still rebuilt from whatever the
			// local store holds.
			EventBus.getDefault().post(new ContactsEvent());			
		}

		@Override
		public void onResponse(boolean isFromCache, ContactsUpdateList result, Request request, @Nullable Response response) {
			hideProgress();
			// The reload runs as soon as this event is handled, while the save below is only
			// queued on the task worker afterwards, so that reload reads the store as it is at
			// that point.
			EventBus.getDefault().post(new ContactsEvent());	
			if (result != null) {
				String serverNum = result.getVernum();
				LogUtil.debug(logTag, "serverNum:" + serverNum);
				currentUser = MyApplication.getInstance().getCurrentUser();
				userEmail = currentUser.getEmail();
				// An empty server version ends here without saving anything. SaveContacterHandler
				// caches the version once the contacts are written.
				if (StringUtils.isEmpty(serverNum)) {
					return;
				}

				// 是否是第一次更新本地联系人数据库
				if (StringUtils.isEmpty(localVernum)) {
					LogUtil.debug(logTag, "----the first update local db ------");
					SaveContacterHandler saveContacterHandler = new SaveContacterHandler(result, userEmail);
					MyApplication.getInstance().getTaskWorker().enqueue(saveContacterHandler);
				} else if (Integer.parseInt(serverNum) > Integer.parseInt(localVernum)) {
					LogUtil.debug(logTag, "----start update local db ------");
					SaveContacterHandler saveContacterHandler = new SaveContacterHandler(result, userEmail);
					MyApplication.getInstance().getTaskWorker().enqueue(saveContacterHandler);
				}
			}
		
		}
	}
	
	private void loadLocalContacts() {
		LoadContactsInfosTask task = new LoadContactsInfosTask();
		// allContacts is passed by reference so the background task can fill it in place.
		task.execute(allContacts);
	}
	
	private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>,Integer,List<ContactsGroup>>{

		@Override
		protected List<ContactsGroup> doInBackground(ArrayList<ContactsInfo>... args)
				throws Exception {
			// Runs off the main thread and returns the groups; the phone contacts are loaded only
			// while allContacts is empty, so only the first run reads up to 4000 of them.
			List<ContactsGroup> list = ContactsController.getInstance().getGroups(currentUser.getEmail());
			if(args[0].size()==0){
				try {
					args[0].clear();
					ArrayList<ContactsInfo> localList = ContactsController.getInstance().loadPhoneContactInfos(4000, 0);
					if(localList!=null&&localList.size()>0){
						args[0].addAll(localList);
					}					
				} catch (Exception e) {
					// A failure while reading phone contacts is only printed, and the groups are
					// still returned.
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecuteSafely(List<ContactsGroup> result, Exception e) throws Exception {
			super.onPostExecuteSafely(result, e);
			groups.clear();
			groupContacts.clear();
			// Every kept group maps to this same empty list, which loadGroupContacts treats as not
			// loaded yet and replaces with its own list on first use.
			ArrayList<ContactsInfo> gArray = new ArrayList<ContactsInfo>();
			if(result!=null){
				for(ContactsGroup group:result){
					// Groups whose code is "0" are left out of both the group list and the
					// children map.
					if(!"0".equals(group.getGroupCode())){
						groupContacts.put(group.getGroupCode(), gArray);
						groups.add(group);
					}
				}
			}
			adapter.notifyDataSetChanged();
			// All groups are collapsed after the rebuild, so none stays open on an emptied child
			// list.
			for(int i=0;i<adapter.getGroupCount();i++){
				mListview.collapseGroup(i);
			}
		}
	}
	
	
	private void loadGroupContacts(ContactsGroup group) {
		// Queries the store only when the group has no entry or an empty list, so an empty group
		// is queried again on every tap; a null result leaves the entry as it was.
		if(groupContacts.get(group.getGroupCode())==null||groupContacts.get(group.getGroupCode()).size()<=0){
			ArrayList<ContactsInfo> localList = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(),currentUser.getEmail());
			if(localList!=null){
				groupContacts.put(group.getGroupCode(), localList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Slides the header, search box and list together by the header's height. Example: with a 120
	 * px header, hiding moves all three by -120 and showing moves them back by +120.
	 */
	public synchronized void animateHeader(boolean vanish) {
		if (animationIdle) {
			animationIdle = false;
			if (vanish) {
				headOffset = -mHeadContainer.getHeight();
			} else {
				headOffset = mHeadContainer.getHeight();
			}

			TranslateAnimation trans = new TranslateAnimation(0, 0, 0, headOffset);
			trans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// On the way back the visible search fragment is removed as the slide begins.
					if (searchFragment.isVisible()) {
						fragmentManager.beginTransaction().remove(searchFragment).commit();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A TranslateAnimation only moves the drawing, so each view's animation is
					// cleared and the view is then moved by the same offset with layout(), keeping
					// it where the animation left it.
					mHeadContainer.clearAnimation();
					mEditFrame.clearAnimation();
					
					mHeadContainer.layout(mHeadContainer.getLeft(), mHeadContainer.getTop() + headOffset, mHeadContainer.getRight(),
							mHeadContainer.getBottom() + headOffset);
					mEditFrame.layout(mEditFrame.getLeft(), mEditFrame.getTop() + headOffset, mEditFrame.getRight(),
							mEditFrame.getBottom() + headOffset);
					
					mListview.layout(mListview.getLeft(), mListview.getTop() + headOffset, mListview.getRight(),
							mListview.getBottom() + headOffset);
					

					// After hiding, the header is set to GONE and the search fragment is placed in
					// replace_page with the default contact type and view-only mode as arguments.
					if (headOffset < 0) {
						mHeadContainer.setVisibility(View.GONE);
						Bundle bundle = new Bundle();
						bundle.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
						bundle.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
						
						searchFragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
					} else {
						mHeadContainer.setVisibility(View.VISIBLE);
					}
					animationIdle = true;
				}
			});

			trans.setDuration(200);
			mHeadContainer.startAnimation(trans);
			mEditFrame.startAnimation(trans);
			mListview.startAnimation(trans);
		}
	}

	@Override
	public void onFragmentClose() {
		animateHeader(false);
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal;
		// Back while the search fragment is visible slides the header back in instead of closing
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK&&searchFragment.isVisible()) {
			this.animateHeader(false);
			returnVal = true;
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}
    
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventContactsEvent(ContactsEvent event) {
		if (event != null) {
			loadLocalContacts();
		} 
	}
	

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
		if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
			LinkUser usr = event.linkUser;
			ContactsGroup group = ContactsController.getInstance().findGroupByContactEmail(usr.getEmail(),currentUser.getEmail());
			if (group != null) {
				ArrayList<ContactsInfo> children = groupContacts.get(group.getGroupCode());
				if (children != null) {
					for (ContactsInfo contactsInfo : children) {
						if (contactsInfo != null && contactsInfo.getEmail().equals(usr.getEmail())) {
							contactsInfo.setUserName(usr.getUserVirtualName());
							// The thumbnail is preferred as the head icon, and the portrait path
							// is used only when no thumbnail is set.
							if(!TextUtils.isEmpty(usr.getThumbnail())){
								contactsInfo.setHeadIcon(usr.getThumbnail());								
							}else if(!TextUtils.isEmpty(usr.getPortraitPath())){
								contactsInfo.setHeadIcon(usr.getPortraitPath());
							}
							// The adapter must be refreshed on the UI thread because this
							// subscriber runs in the background.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
							break;
						}
					}
				}
			}
		}
	}
	
	private class ExpandItemListener implements OnExpandItemClickListener{

		@Override
		public void onContactsSelected(ContactsInfo child, int childpos) {
			
		}

		@Override
		public void onGroupSelectClick(View v, int groupPos) {
			ContactsGroup group = groups.get(groupPos);
			String key = group.getGroupCode();
			if(expandedGroups.containsKey(key)&&expandedGroups.get(key)==true){
				adapter.deselectGroup(groupPos);
			}else{
				loadGroupContacts(group);
				adapter.selectGroupContacts(groupPos);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onGroupsSelected(HashMap<String, HashMap<String, ContactsInfo>> contacts, HashMap<String, Boolean> groups) {
			// The bulk-action toolbar stays visible while anything is selected, contacts or whole
			// groups, and hides once both maps are empty.
			if(contacts.size()>0||groups.size()>0){
				mViewContactbookGroupToolbar.setVisibility(View.VISIBLE);
			}else{
				mViewContactbookGroupToolbar.setVisibility(View.GONE);
			}
		}
		
	}
	
}
