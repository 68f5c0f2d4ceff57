/*
 * Shows every participant of one meeting in a swipe list and lets the meeting's host remove
 * participants. Participant data comes from the MeetingLinkLocal in the launch intent and from
 * NewMeetMsgEvent posts. changeUserData and initValue match each participant against the local
 * database and pass the results to mhand, and only mhand's numbered messages change linkUsers and
 * refresh the adapter. A Boolean tag on menuButton records whether the signed-in user is the host,
 * and it gates both the swipe delete item and the long-press popup. Deletions are sent by
 * postDelete as a POST, and the row leaves the list only after onPostResult reports code 0.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonElement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetPersonsAdapter;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 显示密会所有与会人的页面
 * 
 */
public class MeetAllPersonActiviy extends BaseActivity implements View.OnClickListener,HttpPostReceiverListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	/**
	 * Used both as the log tag and as the OkHttp request tag for the eliminate call.
	 */
	private String tag = "MeetAllPersonActiviy";
	
	/**
	 * Intent key for the MeetingLinkLocal; onCreate reads it back with getSerializableExtra.
	 */
	protected static final String EXTRA_MEET_OBJ = "meetLinkLocal";
	
	private Button backButton,menuButton;
	private TextView titleView;
	private View daohangView;
	
	
	/** 弹出菜单中的删除按钮*/
	private TextView deleteView;
	/**与会人条目的弹出菜单视图*/
	private View itemPopMenuView;
	/**与会人条目的弹出菜单窗口*/
	private PopupWindow popWindowDelSel;
	
	
	private MeetPersonsAdapter linkAdapter;
	/**
	 * Request code for the add-participant screen; onActivityResult compares against it.
	 */
	private final int SEL_LINKMAN = 100;
	
	private SwipeMenuListView listView;
	/**所有参与者 ，包含了自己*/
	private List<LinkUser> linkUsers = new ArrayList<LinkUser>();
	
	/**
	 * Replaced by events 103, 105 and 1, so later deletes and the host check use the latest copy
	 * of the meeting.
	 */
	private MeetingLinkLocal meetLinkLocal;
	/**
	 * Set by changeUserData from the meeting's email and compared with the signed-in user's email
	 * in message 1.
	 */
	private String hostEmail;
	/**
	 * Background work posts here so that linkUsers is changed and the adapter notified on the
	 * thread that built the activity. Messages: 0 refresh, 1 apply host state, 2 add and sort, 3
	 * clear, 4 remove one, 5 remove several.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhand = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://刷新
				linkAdapter.notifyDataSetChanged();
				break;
			case 1://init value
				
				// Only the host keeps a visible add button and a true tag. Everyone else gets
				// false, which turns off swipe deletion and long-press deletion.
				if(hostEmail!=null && hostEmail.contentEquals(userLocal.getEmail())){
					menuButton.setTag(true);
				}else{
					menuButton.setTag(false);
					menuButton.setVisibility(View.INVISIBLE);
				}
				
				SwipeMenuCreator creator = new SwipeMenuCreator() {
					
					// Runs per row view type: with a false tag the menu is hidden, and with a true
					// tag only type 0 rows get a delete item.
					@Override
					public void create(SwipeMenu menu) {
						boolean isShow = (boolean) menuButton.getTag();
						if(!isShow){
							dismiss(menu);
						}else{
							
							switch (menu.getViewType()) {
							case 0:
								createMenu1(menu);
								break;
							default:
								dismiss(menu);
								break;
							}
							
						}
						
					}
					
					private void dismiss(SwipeMenu menu) {
						menu.setShow(false);
					}
					
					private void createMenu1(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						// The delete item is 90dp wide, converted to pixels by dipToPx, with an
						// orange background and white 18-size title.
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0x79,
								0x35)));
						deleteItem.setWidth(dipToPx(90));
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						deleteItem.setTitle("删除");
						menu.addMenuItem(deleteItem);
					}
				};

				// The creator is installed only when message 1 arrives, so swiping before the data
				// loads shows no menu.
				listView.setMenuCreator(creator);
				
				
				break;
			case 2://init data
				List<LinkUser> loadedUsers = (List<LinkUser>) msg.obj;
				if(loadedUsers!=null)linkUsers.addAll(loadedUsers);
				Collections.sort(linkUsers, new Comparator<LinkUser>() {
					// Orders by the upper-cased first character of the email only; for "bob" vs
					// "Alice", 'B' > 'A' returns 1, so Alice sorts first.
					@Override
					public int compare(LinkUser lhs, LinkUser rhs) {
						char c1 = lhs.getEmail().charAt(0);
						char c2 = rhs.getEmail().charAt(0);
						return Character.toUpperCase(c1) > Character
								.toUpperCase(c2) ? 1 : -1;
					}

				});
				linkAdapter.notifyDataSetChanged();
				break;
			case 3://clear
				linkUsers.clear();
				linkAdapter.notifyDataSetChanged();
				break;
			case 4:
				LinkUser removedUser = (LinkUser) msg.obj;
				linkUsers.remove(removedUser);
				linkAdapter.notifyDataSetChanged();
				break;
			case 5:
				List<LinkUser> removedUsers = (List<LinkUser>) msg.obj;
				linkUsers.removeAll(removedUsers);
				linkAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The account is passed by UUID, and each extra is added only when its argument is non-null.
	 */
	public static Intent actionMeetAllPersonActiviyIntent(Context context,
			Account account,
			MeetingLinkLocal meetLinkLocal){
		Intent intent = new Intent(context, MeetAllPersonActiviy.class);
		if(account!=null)intent.putExtra("account", account.getUuid());
		if(meetLinkLocal != null)intent.putExtra(EXTRA_MEET_OBJ, meetLinkLocal);
		return intent;
	}

	/**
	 * Views are found before listeners are attached, and the EventBus is registered before loading
	 * starts so that meeting updates sent during the load reach onEventNewMeetMsgEvent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_all_person);
		
		meetLinkLocal = (MeetingLinkLocal) getIntent().getSerializableExtra(EXTRA_MEET_OBJ);
		
		initView();
		initListener();
		EventBus.getDefault().register(this);
		if(meetLinkLocal!=null){
			// The first database load runs on the thread pool; its results come back through
			// mhand.
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					changeUserData(meetLinkLocal);
				}
			});
			
		}
		
		
	}

	private void initView() {
		daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		
		backButton = (Button) daohangView.findViewById(R.id.back);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		titleView = (TextView) daohangView.findViewById(R.id.title);
		
		backButton.setBackgroundResource(R.drawable.button_back_sel);
		// The title bar's menu button serves as the "add participant" button here.
		menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
		titleView.setText("所有与会人");
		
		
		
		listView = (SwipeMenuListView) findViewById(R.id.listView1);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		linkAdapter = new MeetPersonsAdapter(this, linkUsers);
		listView.setAdapter(linkAdapter);
		listView.setOnItemClickListener(this);
		// Starts as non-host so that no delete action is offered before message 1 decides.
		menuButton.setTag(false);
		
	}
	
	/**
	 * Runs on whichever thread calls it: the pool thread at startup, or the main thread from an
	 * event. Each user takes the stored name and role from the database, and the stored portrait
	 * only when the incoming role is 0. Emails not yet stored are saved as new role-1 entries.
	 */
	@SuppressWarnings("unchecked")
	private void initValue(List<LinkUser> users){
		mhand.sendEmptyMessage(1);
		
		if(users!=null){
			try {
				for (int i = 0; i < users.size(); i++) {
					LinkUser storedUser = ((MyApplication)getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", users.get(i).getEmail()));
					if(storedUser!=null){
						users.get(i).setUserName(storedUser.getUserName());
						
						if(users.get(i).getRole()==0&&storedUser.getPortraitPath()!=null){
							users.get(i).setPortraitPath(storedUser.getPortraitPath());
						}
						 
						users.get(i).setRole(storedUser.getRole());
					}else{
						storedUser = new LinkUser();
						storedUser.setEmail(users.get(i).getEmail());
						storedUser.setRole(1);
						((MyApplication)getApplication()).getCurrentDbUtils().saveOrUpdate(storedUser);

					}
					
					if(storedUser.getEmail()!=null && storedUser.getEmail().contentEquals(userLocal.getEmail())){
						
					}
				}
				
				// An empty incoming list falls back to the meeting's own email record, so the host
				// still appears.
				if(users.size()<1){// not data
					LinkUser storedUser = ((MyApplication)getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", meetLinkLocal.getEmail()));
					if(storedUser!=null){
						users = new ArrayList<LinkUser>();
						users.add(storedUser);
					}
				}
				
				Message msg =new Message();
				msg.what = 2;
				msg.obj = users;
				mhand.sendMessage(msg);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			// With no list at all, only the meeting email's stored record is shown, and nothing is
			// posted if that record is missing.
			try {
				LinkUser storedUser = ((MyApplication)getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", meetLinkLocal.getEmail()));
				if(storedUser!=null){
					List<LinkUser> singleUsers = new ArrayList<LinkUser>();
					singleUsers.add(storedUser);
					
					Message msg =new Message();
					msg.what = 2;
					msg.obj = singleUsers;
					mhand.sendMessage(msg);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void initListener(){
		
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		
		listView.setOnItemLongClickListener(this);
		
		// The swipe menu's position is used directly as the linkUsers index, while item clicks use
		// position minus one.
		listView.setOnMenuItemClickListener(new com.custom.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				if(position<linkUsers.size()&&position>=0)
					postDelete(linkUsers.get(position));
			}
		});
	}
	
	/**
	 * The inflated view and the PopupWindow are created once and reused. The target user travels
	 * on deleteView's tag, which onClick reads.
	 */
	private void showPopMenuView(View v,LinkUser linkuser) {
		
		if(itemPopMenuView == null){
			itemPopMenuView = LayoutInflater.from(this).inflate(R.layout.meet_rly_delete, null);
			deleteView = (TextView) itemPopMenuView.findViewById(R.id.delete);
			
			deleteView.setText("删除");
			deleteView.setOnClickListener(this);
			
		}
		
		if(popWindowDelSel == null){
			popWindowDelSel = new PopupWindow(itemPopMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popWindowDelSel.setFocusable(true);
			popWindowDelSel.setOutsideTouchable(true);
			popWindowDelSel.setBackgroundDrawable(new ColorDrawable());
		}
		
		deleteView.setTag(linkuser);
		
		int ViewLoc[] = new int[2];
		v.getLocationOnScreen(ViewLoc);
		int x = ViewLoc[0];
		int y = ViewLoc[1];
		// The status bar height is cached on backButton's tag after the first lookup.
		if(backButton.getTag() == null){
			backButton.setTag(ScreenUtils.getStatusBarHeight(this));
		}
		int statusBarHeight = (int) backButton.getTag();
		int menuHeight = getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_height);
		int padding = getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_padding);
		// Opens below the row when there is too little room above it. Example: status bar 50, menu
		// height 100, back button bottom 120, row y 200 gives 80 < 150, so the menu drops down.
		if(y-backButton.getBottom()<statusBarHeight+menuHeight){
			//显示到底下
			deleteView.setBackgroundResource(R.drawable.button_email_menu_resume_down_sel);
			deleteView.setPadding(0, padding, 0, 0);
			
			popWindowDelSel.showAsDropDown(v, v.getWidth()/2+x, 0);
		}else{
			//显示到上面
			deleteView.setBackgroundResource(R.drawable.button_email_menu_resume_up_sel);
			deleteView.setPadding(0, 0, 0,padding);
			
			// Otherwise it is placed menuHeight pixels above the row's top, shifted right by half
			// the row width.
			popWindowDelSel.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth()/2+x, y-menuHeight);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			Log.info(tag, "resultCode:" + requestCode + " " +resultCode);
			// Any non-null result from the add-participant screen closes this page instead of
			// reloading the list.
			if(requestCode == SEL_LINKMAN){//成功添加联系人
				finish();
			}
			
		}
	}
	
	private void postDelete(final LinkUser linkuser){
		if(linkuser!=null){
			// The meeting's own email cannot be removed; a toast is shown instead.
			if(linkuser.getEmail().contentEquals(meetLinkLocal.getEmail())){
				Toast.makeText(MeetAllPersonActiviy.this, "不能删除自己", Toast.LENGTH_SHORT).show();
			}else {
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("meetingId", meetLinkLocal.getMeetingId()+"");
						map.put("email", linkuser.getEmail());
						
						// linkuser is passed as the request's extra object and comes back in
						// onPostResult, which removes it from the list on success.
						OkHttpUtils.post(Constant.postUrl + "/meeting/eliminate").tag(tag)
								.execute(new PostReceiverCallback("/meeting/eliminate", map, linkuser, MeetAllPersonActiviy.this));
					}
				});
			}
		}
	}
	
	/**
	 * Runs from onPostResult and routes the removal through message 4.
	 */
	private void removeMeetUserUpdateUI(LinkUser linkuser){
		if(linkuser!=null){
			Message msg = new Message();
			msg.what = 4;
			msg.obj = linkuser;
			mhand.sendMessage(msg);
			
		}
	}

	@Override
	public void onClick(View v) {
		if(v == backButton){
			finish();
		}else if(v == menuButton){
			// Participants can be added only when the meeting status is 2; otherwise a "not
			// created yet, please wait" toast is shown.
			if(meetLinkLocal.getStatus()!=2){
				Toast.makeText(MeetAllPersonActiviy.this, "密会还没有创建成功,请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivityForResult(AddMeetPersonActivity.createIntent(MeetAllPersonActiviy.this, null, true,meetLinkLocal), SEL_LINKMAN);
			
		}else if(v == deleteView){//删除与会人
			
			// The popup is dismissed right after the request is queued, whatever the outcome.
			postDelete((LinkUser) deleteView.getTag());
			popWindowDelSel.dismiss();
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so that events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A MeetingLinkLocal for a different meetingId is ignored. 103 and 105 rebuild the whole list,
	 * 104 prunes departed users, and 1 only stores the new meeting object.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventNewMeetMsgEvent(NewMeetMsgEvent event) {
		int msgType = event.msgType;
		Object obj = event.msg;
		Log.info(tag, "收到新消息:"+msgType);
		if(obj instanceof MeetingLinkLocal){
			MeetingLinkLocal temp = (MeetingLinkLocal) obj;
			if(temp.getMeetingId()!=meetLinkLocal.getMeetingId()){
				return;// not same object
			}
		}
		switch (msgType) {
		case 103://update user to meet
			meetLinkLocal = (MeetingLinkLocal) obj;
			changeUserData(meetLinkLocal);
			break;
			
		case 104:
			removePerson((MeetingLinkLocal) obj);
			break;
		case 105:
			meetLinkLocal = (MeetingLinkLocal) obj;
			changeUserData(meetLinkLocal);
			break;
		case 1://创建密会成功
			Log.info(tag, "收到新密会UI消息");
			meetLinkLocal = (MeetingLinkLocal) obj;
			break;
		default:
			break;
		}
	}
	/**
	 * remove the users who are no longer in the meeting from the list
	 * @param meetLinkLocal
	 */
	private void removePerson(MeetingLinkLocal meetLinkLocal) {
		// An empty or missing user list clears the table. Otherwise each shown user whose email is
		// absent from the meeting's list is collected, and message 5 removes them together.
		List<LinkUser> removedPersons = new ArrayList<LinkUser>();
		List<LinkUser> meetingUsers = meetLinkLocal.getUserList();
		if(meetingUsers==null || meetingUsers.size() ==0){
			mhand.sendEmptyMessage(3);
		}else{
			synchronized (linkUsers) {
				
				for (int i = 0; i < linkUsers.size(); i++) {
					boolean removed = true;
					for (int j = 0; j < meetingUsers.size(); j++) {
						if(linkUsers.get(i).getEmail().contentEquals(meetingUsers.get(j).getEmail())){
							removed = false;
							break;
						}
					}
					if(removed){
						removedPersons.add(linkUsers.get(i));
					}
				}
				Message msg = new Message();
				msg.what = 5;
				msg.obj = removedPersons;
				mhand.sendMessage(msg);
			}
			
			
		}
	}

	/**
	 * change new user update to UI
	 */
	private void changeUserData(MeetingLinkLocal meetLinkLocal) {
		// The clear (message 3) is queued before the new data message, so the old rows are dropped
		// before the new ones are added.
		if(meetLinkLocal!=null){
			mhand.sendEmptyMessage(3);
			hostEmail = meetLinkLocal.getEmail();
			List<LinkUser> meetingUsers = meetLinkLocal.getUserList();
			// A null or non-empty list is rebuilt from the meeting's getAllUsers JSON; only an
			// empty, non-null list is passed on unchanged.
			if(meetingUsers ==null || meetingUsers.size()>0){
				meetingUsers = GsonUtils.jsonToList(meetLinkLocal.getAllUsers(), LinkUser.class);
			}
			initValue(meetingUsers);
		}
	}

	
		
		
		/**
		 * tempOjb is the LinkUser given to PostReceiverCallback. Any non-zero code shows the
		 * "delete failed" toast without checking which method failed.
		 */
		@Override
		public void onPostResult(int code,ResultHead<JsonElement> res,String message,Object tempOjb) {
			if(code==0){
				
				if(res.getMethod().contentEquals("/meeting/eliminate")){
					removeMeetUserUpdateUI((LinkUser) tempOjb);
				}
				
			}else{
				Toast.makeText(MeetAllPersonActiviy.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Item positions are offset by one, so position 1 opens linkUsers index 0; out-of-range
		 * positions do nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position-1<linkUsers.size()&&position-1>=0)
				startActivity(PersonalActivity.createIntent(MeetAllPersonActiviy.this, linkUsers.get(position-1).getEmail(), 2, true));
		}

		/**
		 * Returns false for non-hosts so the long press is not consumed; hosts always consume it,
		 * even on an out-of-range position.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean isOk = (boolean) menuButton.getTag();
			if(!isOk)return false;
			if(position-1<linkUsers.size()&&position-1>=0)
				showPopMenuView(view,linkUsers.get(position-1));
			
			return true;
		}

	
}
