/*
 * Lists the contacts stored with isInLink set and lets the user remove them from a swipe menu or a
 * long-press popup. Both routes end in deleteLinkUser, which updates the shared list, the adapter
 * and the stored flag. Tapping the search frame slides the title, search frame and list up by the
 * title height and then shows a search fragment. The back key or the fragment's close callback
 * slides them back, and animationIdle stops slides from overlapping.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fsck.k9.Account;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.LinkManAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkmanActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ReciveFragmentListener{
	private final String tag = "LinkmanActivity";

	/**
	 * Extra of the account uuid.
	 */
	private static final String ACCOUNT_EXTRA = "account";

	/**
	 * 好友动画移动距离
	 */
	private int slideOffset = 0;
	/**
	 * False while a slide runs; slideTitleAndList returns at once in that state.
	 */
	private boolean animationIdle = true;

	/**
	 * 好友title
	 */
	private View titleBar;
	private Button backButton;
	private Button menuButton;
	private View deleteMenuView;
	private TextView deleteButton;
	/**
	 * 好友搜索控件
	 */
	private View editFrame;
	private PopupWindow popupWindow;


	private SwipeMenuListView listView;
	private TextView titleView;
	private LinkManAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<LinkUser> linkUsers = new ArrayList<LinkUser>();

	/**
	 * 创建Intent
	 */
	public static Intent createIntent(Context context, Account account) {
		Intent i = new Intent(context, LinkmanActivity.class);
		// The uuid extra is added only when an account is given.
		if (account != null)
			i.putExtra(ACCOUNT_EXTRA, account.getUuid());
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman);
		// Loading runs first so the adapter is built over a list that is already filled and needs
		// no notify.
		loadLinkUsers();
		initViews();
		initFragment();
		// Runs last because it sets listeners on views that initViews looks up; called earlier
		// they would still be null.
		initListeners();
	}

	private void initViews() {
		titleBar = findViewById(R.id.main_title);
		titleBar.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleBar.findViewById(R.id.back);
		menuButton = (Button) titleBar.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleView = (TextView) titleBar.findViewById(R.id.title);
		titleView.setText(getString(R.string.main_right_linkman));

		listView = (SwipeMenuListView) findViewById(R.id.listView1);
		adapter = new LinkManAdapter(this,linkUsers);
		listView.setAdapter(adapter);

		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Rows of view type 0 get a delete item; any other type has its swipe menu hidden.
				switch (menu.getViewType()) {
					case 0:
						addDeleteItem(menu);
						break;
					default:
						disableSwipe(menu);
						break;
				}
			}

			private void disableSwipe(SwipeMenu menu) {
				menu.setShow(false);
			}

			private void addDeleteItem(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0x79,
						0x35)));
				deleteItem.setWidth(dipToPx(90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle(getString(R.string.mainMailItem_delete));

				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		editFrame = findViewById(R.id.edit_frame);
	}

	/**
	 * 搜索页Fragment及其管理器
	 */
	private FragmentManager fragmentManager;
	private LinkmanSearchFragment searchFragment;
	private void initFragment() {
		fragmentManager=this.getSupportFragmentManager();
		searchFragment=new LinkmanSearchFragment();
	}


	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Out-of-range positions show a toast instead of reaching List.get, which would
				// throw.
				if(position<linkUsers.size()&&position>=0){
					deleteLinkUser(linkUsers.get(position));
				}
				else {
					Toast.makeText(LinkmanActivity.this,
							getString(R.string.tip_error_not_select_item),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		editFrame.setOnClickListener(this);
	}


	/**
	 * 加载好友信息
	 */
	private void loadLinkUsers() {
		// The table is created first so the query on a fresh database finds a table to read from.
		try {
			((MyApplication)getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);
			List<LinkUser> allLinkUsers = ((MyApplication)getApplication()).getCurrentDbUtils().findAll(
					Selector.from(LinkUser.class).where("isInLink", "=", true).orderBy("email",false));
			// A null result or a DbException leaves the list as it was, empty at first launch.
			if(allLinkUsers!=null){
				linkUsers.addAll(allLinkUsers);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	private void showDeleteMenu(View anchor,LinkUser user) {

		// The popup view and window are built once and reused; only the tag on deleteButton
		// changes per call.
		if(deleteMenuView==null){
			deleteMenuView = LayoutInflater.from(this).inflate(
					R.layout.meet_rly_delete, null);
			deleteButton=(TextView)deleteMenuView.findViewById(R.id.delete);
			deleteButton.setText(getString(R.string.email_main_list_item_menu_setDelete));
			deleteButton.setOnClickListener(this);
		}
		if(popupWindow==null){
			popupWindow=new PopupWindow(deleteMenuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so a touch outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
		}

		deleteButton.setTag(user);

		//动态设置弹框位置
		int[] location=new int[2];
		
		anchor.getLocationOnScreen(location);
		int anchorLeft=location[0];
		int anchorTop=location[1];
		
		// The status bar height is worked out once and cached in the back button's tag.
		if(backButton.getTag()==null){
			backButton.setTag(ScreenUtils.getStatusBarHeight(this));
		}

		int statusBarHeight=(int)backButton.getTag();
		int menuHeight=getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_height);
		int padding=getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_padding);
		// 上方空间不足时向下弹出，否则在条目上方弹出
		if(anchorTop-backButton.getBottom()<statusBarHeight+menuHeight){
			deleteButton.setBackgroundResource(R.drawable.button_email_menu_resume_down_sel);
			deleteButton.setPadding(0, padding, 0, 0);
			popupWindow.showAsDropDown(anchor, anchorLeft + anchor.getWidth()/2, 0);
		}else {
			deleteButton.setBackgroundResource(R.drawable.button_email_menu_resume_up_sel);
			deleteButton.setPadding(0, 0, 0, padding);
			// Y is anchorTop minus menuHeight so the popup's bottom edge meets the top of the
			// item.
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLeft + anchor.getWidth()/2, anchorTop - menuHeight);
		}

	}
	
	/**
	 * Serves as both the request code and the result code that onActivityResult expects.
	 */
	private final int REQUEST_ADD_LINKUSER=200;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==REQUEST_ADD_LINKUSER&&REQUEST_ADD_LINKUSER==resultCode){
			// The new contact goes to the end of the list, not into email order.
			LinkUser addUser=(LinkUser) intent.getExtras().getSerializable("addLinkUser");
			if(addUser!=null){
				linkUsers.add(addUser);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		} else if (view == menuButton) {
			// Only logs an analytics event.
			UmengUtils.logEvent(this, "LinkmanPageMenuAddPerson");
		} else if (view == editFrame) {
			slideTitleAndList(true);
		} else if(view == deleteButton){
			LinkUser delUser=(LinkUser) deleteButton.getTag();
			// The popup is dismissed before the delete so it does not stay over the changed list.
			popupWindow.dismiss();
			deleteLinkUser(delUser);
		}
	}

	private void deleteLinkUser(LinkUser delUser){
		if(delUser!=null){
			// List.remove(Object) goes by equals; both callers pass objects taken from this list.
			linkUsers.remove(delUser);
			adapter.notifyDataSetChanged();
			// Clearing the flag keeps the user out of the isInLink query on the next load.
			MessageLocalController.getInstance(getApplication()).markUserNotInLink(delUser);
		}
	}


	/**
	 *  好友列表的动画实现
	 * @param slideOut true时上移并显示搜索页，false时还原
	 */
	public synchronized void slideTitleAndList(boolean slideOut) {
		// Taps made during a slide are dropped, not queued.
		if (!animationIdle)
			return;
		animationIdle = false;
		// With a 48 px title, slideOffset is -48 going up and +48 coming back.
		if (slideOut)
			slideOffset = -titleBar.getHeight();
		else
			slideOffset = titleBar.getHeight();
		// A TranslateAnimation moves only what is drawn, so onAnimationEnd has to move the real
		// bounds.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0, slideOffset);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Takes the search fragment away as the slide back starts, so the list shows while
				// it moves.
				if(searchFragment.isVisible()){
					fragmentManager.beginTransaction().remove(searchFragment).commit();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animations and shifting each view's layout by slideOffset keeps the
				// views where the slide left them; without it they would jump back.
				titleBar.clearAnimation();
				editFrame.clearAnimation();
				listView.clearAnimation();
				titleBar.layout(titleBar.getLeft(), titleBar.getTop()
						+ slideOffset, titleBar.getRight(), titleBar
						.getBottom() + slideOffset);
				editFrame.layout(editFrame.getLeft(),
						editFrame.getTop() + slideOffset,
						editFrame.getRight(), editFrame.getBottom()
								+ slideOffset);
				listView.layout(listView.getLeft(), listView.getTop()
						+ slideOffset, listView.getRight(),
						listView.getBottom() + slideOffset);
				// After sliding up, the title is hidden and the search fragment fills
				// R.id.replace_page.
				if (slideOffset < 0) {
					titleBar.setVisibility(View.GONE);
					fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
				} else {
					titleBar.setVisibility(View.VISIBLE);
				}
				animationIdle = true;
			}
		});
		translateAnimation.setDuration(200);
		// One animation instance and its listener drive all three views.
		titleBar.startAnimation(translateAnimation);
		editFrame.startAnimation(translateAnimation);
		listView.startAnimation(translateAnimation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(linkUsers.size()>position-1){
			// The list position is shifted down by one to index linkUsers, so position 1 opens the
			// first contact.
			startActivity(PersonalActivity.createIntent(this, linkUsers.get(position-1).getEmail(), PersonalActivity.MODE_CONTACT, true));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While search is shown, back slides the page home and consumes the key; otherwise
			// default handling applies.
			if(searchFragment.isVisible()) {
				slideTitleAndList(false);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(position-1<linkUsers.size()){
			showDeleteMenu(view, linkUsers.get(position-1));
		}
		// Returning true consumes the long press so no item click follows it.
		return true;
	}

	@Override
	public void onFragmentClose() {
		// The fragment's close request gets the same slide back as the back key.
		slideTitleAndList(false);
	}

}
