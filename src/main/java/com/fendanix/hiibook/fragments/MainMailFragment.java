/*
 * Runs the main mail screen. It shows a header with the current account's address, three child
 * mail lists (chat, theme and all) stacked in one container with at most one visible, a drop-down
 * list of signed-in accounts, a pop-up main menu and a bottom selection menu for acting on checked
 * messages. Most state moves over the default EventBus, which this fragment joins in onCreate and
 * leaves in onDestroy. A MailFolderTypeChangeEvent decides which child list is visible, whether
 * syncFolderType or the account list posts it here or it comes from elsewhere. When a child
 * reports a selection, its listener stores a MailMsgSelDoneEvent as the selection menu's tag, and
 * the menu buttons set that event's action and post it back on the bus.
 */
package com.fendanix.hiibook.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuNorListView;
import com.fsck.k9.Account;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.FeedBackActivity;
import com.fendanix.hiibook.activitys.LinkManSearchActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MailSearchActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.NetHelpActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.activitys.SentFolderActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.adapters.AccountsAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.PrefenceController;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.GuideActionEvent;
import com.fendanix.hiibook.events.MailFolderTypeChangeEvent;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.events.NetWorkChangeEvent;
import com.fendanix.hiibook.events.SelectMenuEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.MaxHeightListView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.slidingmenu.SlidingMenu;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick serves most buttons and menu items by comparing view identity, and onItemClick
 * serves the account list; the scroll callback from the theme fragment is accepted but does
 * nothing.
 */
public class MainMailFragment extends BaseFragment implements OnClickListener,
		AdapterView.OnItemClickListener, MainMailChildThemeFragment.OnListViewScollListener {
	/**
	 * Built in onCreateView for avatar images: an empty or failed URI falls back to the default
	 * head drawable, and images are cached in memory and on disk.
	 */
	protected DisplayImageOptions displayOptions;
	/**
	 * Read from the application in onAttach and replaced on each accepted AccountChangeEvent;
	 * several methods dereference it without a null check, so it must be set before the view is
	 * built.
	 */
	private UserLocal currentUser;
	private Account currentAccount;
	private String logTag = "MainMailFragment";

	private TitleHeaderBar titleBar;
	private View mainMenu;
	private View chatContainer;
	private ImageView chatIcon;
	private View searchContainer;
	private View attachmentContainer;
	private View folderContainer;

	/**
	 * Shown while messages are checked; its tag holds the pending MailMsgSelDoneEvent, or null
	 * when nothing is selected.
	 */
	private View selMenu;
	private View setReadContainer;
	private View topContainer;
	private TextView topText;
	private ImageView topIcon;
	private View deleteContainer;
	private View cancelContainer;

	private Activity activity;
	private Dialog mainMenuDialog;
	private Dialog emailTypeDialog;
	private View profileItem;
	private View attachItem;
	private View sentItem;
	private View feedbackItem;
	private View settingItem;
	private View typeItemOne;
	private View typeItemTwo;
	private MainMailChildChatFragment chatFragment;
	private MainMailChildAllFragment allFragment;
	private MainMailChildThemeFragment themeFragment;
	private View rootView;
	private TextView networkText;
	private ProgressBar progressBar;
	private View titleLayout;
	private ImageView headButton;
	private ImageView writeButton;
	private ImageView searchButton;
	private ImageView accountArrow; // 右侧的箭头
	private View accountNameContainer;
	private View addAccountView;
	private TextView accountNameText;
	private AccountsAdapter accountsAdapter;
	private MaxHeightListView accountList; // 账户列表
	private RelativeLayout accountsContainer; // 账户container

	/**
	 * Backing list of accountsAdapter. It is refilled by the background task in
	 * setAccountListVisible and shrunk when an account is swiped away, and each change is followed
	 * by notifyDataSetChanged.
	 */
	private List<UserLocal> users = new ArrayList<UserLocal>();

	/**
	 * Re-entry guard for setAccountListVisible: cleared while a visibility switch runs and set
	 * again at its end, so a nested call made during the switch is ignored.
	 */
	private boolean accountListBusy = true;
	/**
	 * Last network state from NetWorkChangeEvent; the value 1 makes the offline banner visible.
	 */
	private int netState = 0;

	/**
	 * Mode read from preferences in onAttach; when it equals 2, refreshAccountState shows the
	 * all-accounts label instead of an address.
	 */
	private int mailListMode = 0;
	private MessageLocalController messageController;

	@Override
	public void onListScrolled(boolean isLoadingMore, int visibleItems) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		// Read here, before onCreateView, because initViews writes currentUser's email into the
		// header and needs it set.
		currentUser = MyApplication.getInstance().getCurrentUser();
		currentAccount = MyApplication.getInstance().getCurrentAccount();
		mailListMode = PrefenceController.getInstance().getEmailMode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onCreateView, so the fragment keeps receiving events
		// while its view is torn down and rebuilt; it unregisters only in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.email_main_manager, container,
				false);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.build();

		// Order matters: initViews creates the widgets and messageController, initDialogs creates
		// the dialog items, and bindListeners attaches listeners to both, so it must run last.
		initViews(rootView);
		initChildFragments();
		initDialogs();

		bindListeners();
		// Posts the current network state so this fragment's own subscriber sets the offline
		// banner at once instead of waiting for the next network change.
		EventBus.getDefault().post(
				new NetWorkChangeEvent(MyApplication.getInstance()
						.getNetworkState()));

		// Without both a user and an account no folder mode is posted, so all three child lists
		// stay hidden.
		if (currentUser != null && currentAccount != null)
			syncFolderType();

		// Other subscribers match this request by its string key.
		EventBus.getDefault().post(new GuideActionEvent("show_main_email_guide"));
		return rootView;
	}

	private void initViews(View rootView) {
		selMenu = rootView.findViewById(R.id.main_sel_menu);
		setReadContainer = selMenu.findViewById(R.id.setReadContainer);
		topContainer = selMenu.findViewById(R.id.topContainer);
		deleteContainer = selMenu.findViewById(R.id.delteContainer);
		cancelContainer = selMenu.findViewById(R.id.cancleContainer);

		topText = (TextView) topContainer.findViewById(R.id.topText);
		topIcon = (ImageView) topContainer.findViewById(R.id.topIcon);

		// The left button toggles the host's sliding menu, so the host must be a
		// MainSlidingTabActivity for the cast to hold. The right button opens the main menu dialog
		// from initDialogs.
		titleBar = (TitleHeaderBar) rootView.findViewById(R.id.header_bar);
		titleBar.setTitle("会话");
		titleBar.setLeftImageResource(R.drawable.btn_menu);
		titleBar.setRightImageResource(R.drawable.btn_edit);
		titleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainSlidingTabActivity)getActivity()).toggle();
			}
		});
		titleBar.setRightImageClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainMenuDialog.show();
			}
		});

		// 离线
		networkText = (TextView) rootView.findViewById(R.id.network);
		// 点击及归类操作
		titleLayout = rootView.findViewById(R.id.main_title);
		headButton = (ImageView) titleLayout.findViewById(R.id.title_head);
		headButton.setImageResource(R.drawable.btn_menu);
		writeButton = (ImageView) titleLayout.findViewById(R.id.title_write);
		progressBar = (ProgressBar) titleLayout
				.findViewById(R.id.progress_noend);

		searchButton = (ImageView) titleLayout.findViewById(R.id.imv_search);

		accountNameText = (TextView) titleLayout.findViewById(R.id.name);
		accountNameContainer = titleLayout
				.findViewById(R.id.accountNameContanier);
		accountArrow = (ImageView) titleLayout.findViewById(R.id.name_rightIcon);
		accountNameText.setText(currentUser.getEmail());

		addAccountView = rootView.findViewById(R.id.addAccountView);

		accountsContainer = (RelativeLayout) rootView.findViewById(R.id.accounts_container_rl);
		accountList = (MaxHeightListView)  rootView.findViewById(R.id.accountList);
		// Caps the account list at three fifths of the screen height; on a 1920 px screen that is
		// 1920*3/5 = 1152 px, multiplying before the integer division.
		accountList.setMaxHeight(ScreenUtils.getScreenHeight(activity)*3/5);
		// Rows of view type 0 get a single delete item, and swiping is disabled for every other
		// type, so only those rows can be swiped away; the click itself is handled in
		// bindListeners.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
					case 0:
						addDeleteItem(menu);
						break;
					default:
						disableMenu(menu);
						break;
				}
			}

			// disable menu
			private void disableMenu(SwipeMenu menu) {
				menu.setEnabled(false);
			}

			// set delete
			private void addDeleteItem(SwipeMenu menu) {
				SwipeMenuItem addItem = new SwipeMenuItem(
						activity.getApplicationContext());
				addItem.setBackground(new ColorDrawable(Color
						.rgb(242, 121, 53)));
				// Width is 90 dp converted to pixels for the current screen density.
				addItem.setWidth(dpToPx(90));
				addItem.setTitleSize(18);
				addItem.setTitleColor(0xffffffff);
				addItem.setTitle(getString(R.string.user_email_slide_delete));
				menu.addMenuItem(addItem);
			}
		};
		accountList.setMenuCreator(creator);

		// The adapter is given the users field itself, so later changes to that list appear only
		// after notifyDataSetChanged.
		accountsAdapter = new AccountsAdapter(activity, users);
		accountList.setAdapter(accountsAdapter);

		mainMenu = rootView.findViewById(R.id.main_menu);
		chatContainer = mainMenu.findViewById(R.id.chatContainer);
		chatIcon = (ImageView) chatContainer.findViewById(R.id.icon);
		searchContainer = mainMenu.findViewById(R.id.searchContainer);
		attachmentContainer = mainMenu.findViewById(R.id.attachmentContainer);
		folderContainer = mainMenu.findViewById(R.id.folderContainer);

		// Kept for the per-account unread counts computed in the background in
		// setAccountListVisible.
		messageController = MessageLocalController.getInstance(activity
				.getApplication());
	}

	/**
	 * Each child gets its own SelShowMainMenuListener. The menuType passed in (0 for chat, 1 for
	 * theme, 3 for all) travels in MailMsgSelDoneEvent to tell subscribers which list the
	 * selection came from, and for the all list it also disables the pin button.
	 */
	private void initChildFragments() {
		chatFragment = MainMailChildChatFragment.newInstance(this);
		chatFragment.setMsgDoListener(new SelShowMainMenuListener(0));
		themeFragment = MainMailChildThemeFragment.newInstance(this);
		themeFragment.setMsgDoListener(new SelShowMainMenuListener(1));
		allFragment = MainMailChildAllFragment.newInstance();
		allFragment.setMsgDoListener(new SelShowMainMenuListener(3));

		// All three children go into the same container and are then hidden together.
		// onFolderTypeChange later shows one and hides the other two, so the lists are switched
		// without being recreated. commitAllowingStateLoss lets these commits go through even
		// after the state has been saved.
		getChildFragmentManager().beginTransaction()
				.add(R.id.mail, chatFragment).commitAllowingStateLoss();
		getChildFragmentManager().beginTransaction()
				.add(R.id.mail, themeFragment).commitAllowingStateLoss();
		getChildFragmentManager().beginTransaction()
				.add(R.id.mail, allFragment).commitAllowingStateLoss();

		getChildFragmentManager().beginTransaction().hide(themeFragment)
				.hide(allFragment).hide(chatFragment).commitAllowingStateLoss();
	}

	/**
	 * Both dialogs are built once per view creation and reused; onClick compares against the item
	 * views found here.
	 */
	private void initDialogs() {
		mainMenuDialog = new Dialog(activity, R.style.add_dialog);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_main_menu, null);
		profileItem = view.findViewById(R.id.item1);
		attachItem = view.findViewById(R.id.item2);
		sentItem = view.findViewById(R.id.item3);
		settingItem = view.findViewById(R.id.item4);
		feedbackItem = view.findViewById(R.id.item5);
		mainMenuDialog.setContentView(view);
		mainMenuDialog.setCanceledOnTouchOutside(true);

		emailTypeDialog = new Dialog(activity, R.style.add_dialog);
		View typeView = inflater.inflate(R.layout.dialog_main_email_type, null);
		typeItemOne = typeView.findViewById(R.id.item1);
		typeItemTwo = typeView.findViewById(R.id.item2);
		emailTypeDialog.setContentView(typeView);
		emailTypeDialog.setCanceledOnTouchOutside(true);
		// However the folder-type dialog is closed, the chat icon goes back to its open-state
		// drawable.
		emailTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				chatIcon.setImageResource(R.drawable.main_email_top_men_icon_open);
			}
		});
	}

	/**
	 * The four selection buttons share one pattern: take the event stored on selMenu's tag, set
	 * its action, post it, then hide the menu, which also clears the tag. If the tag is null,
	 * nothing is posted but the menu is still hidden.
	 */
	private void bindListeners() {
		// 选择菜单
		setReadContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event = (MailMsgSelDoneEvent) selMenu
						.getTag();
				if (event != null) {
					event.mailAction = MailAction.setRead;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
				UmengUtils.logEvent(getActivity(), "action_email_markRead");
			}
		});
		topContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event = (MailMsgSelDoneEvent) selMenu
						.getTag();
				if (event != null) {
					// The pin button toggles by its current label. If it shows the cancel-pin
					// text, which onSelectionChanged sets when a child reports cancleTop, the
					// action becomes cancleTop; otherwise it becomes setTop.
					if (getString(R.string.email_main_list_item_menu_setTopCancle)
							.equals(topText.getText().toString())) {
						event.mailAction = MailAction.cancleTop;
					} else {
						event.mailAction = MailAction.setTop;
					}

					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});
		deleteContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event = (MailMsgSelDoneEvent) selMenu
						.getTag();
				if (event != null) {
					event.mailAction = MailAction.delete;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});
		cancelContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event = (MailMsgSelDoneEvent) selMenu
						.getTag();
				if (event != null) {
					event.mailAction = MailAction.cancle;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});

		// Views from here on are routed to the shared onClick, which dispatches by comparing the
		// clicked view with these fields.
		typeItemTwo.setOnClickListener(this);
		typeItemOne.setOnClickListener(this);

		networkText.setOnClickListener(this);

		// 菜单监听
		chatContainer.setOnClickListener(this);
		searchContainer.setOnClickListener(this);
		attachmentContainer.setOnClickListener(this);
		folderContainer.setOnClickListener(this);

		// 侧滑菜单监听
		profileItem.setOnClickListener(this);
		attachItem.setOnClickListener(this);
		sentItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);

		// 点头像显示侧滑菜单
		headButton.setOnClickListener(this);
		writeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						WriteEmailActivity.class);
				startActivity(intent);
				UmengUtils.logEvent(getActivity(), "action_main_write_email");
			}
		});

		searchButton.setOnClickListener(this);
		accountNameContainer.setOnClickListener(this);
		accountList.setOnItemClickListener(this);
		// Opens the mailbox-type login screen with its title bar shown, then records an analytics
		// event whose parameter marks the main screen as the source.
		addAccountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle out = new Bundle();
				out.putBoolean("extra_show_titlebar", true);
				openActivity(LoginMailBoxTypeActivity.class, out);

				HashMap<String,String> params = new HashMap<>();
				params.put("主界面添加账号","1");
				UmengUtils.logEventWithParams(activity, "accountAdd", params);

			}
		});
		accountsContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleAccountList();
			}
		});
		accountList.setOnMenuItemClickListener(new SwipeMenuNorListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position is shifted down by one before indexing users, so position 3 logs
				// out and removes users.get(2). Positions that map outside the list, including the
				// first row, are ignored. The account is logged out by email before it is removed
				// from the list.
				int p = position - 1;
				if (p < users.size() && p >= 0) {
					MyApplication.getInstance().logoutUser(
							users.get(p).getEmail());
					users.remove(p);
					accountsAdapter.notifyDataSetChanged();
					// 父容器更新大小
					accountList.getParent().requestLayout();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MainScreenEmail");

		// Hides the loading spinner on each resume; updateLoadingForAccount shows it again when a
		// load for the current user starts.
		progressBar.setVisibility(View.GONE);
		// Recounts unread conversations for the current user each time the screen resumes.
		MessageLocalController.getInstance(activity.getApplication())
				.countUnreadConversation(currentUser);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MainScreenEmail");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the main menu dialog when the fragment stops, so it is not left open behind other
		// screens.
		dismissMainMenu();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the mode from preferences at call time, not the cached mailListMode. Modes 0 and 3 map
	 * to the chat list and 1 to the theme list. Any other value, such as 2, posts nothing and
	 * leaves the visible child unchanged. This fragment's own subscriber handles the posted event.
	 */
	private void syncFolderType() {
		switch (PrefenceController.getInstance().getEmailMode()) {
		case 0:
		case 3:
			EventBus.getDefault().post(
					new MailFolderTypeChangeEvent(MailFolderTypeChangeEvent.TYPE_CHAT, null));
			break;
		case 1:

			EventBus.getDefault().post(
					new MailFolderTypeChangeEvent(MailFolderTypeChangeEvent.TYPE_THEME, null));
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新用户状态
	 */
	private void refreshAccountState() {
		// activity is set in onAttach, so nothing happens before the fragment is attached.
		if (activity != null) {
			if (mailListMode == 2) {
				accountNameText.setText(getResources().getString(
						R.string.email_all_list_mode));
			} else {
				// Shows the address of currentAccount, which onEventAccountChange has just
				// replaced.
				accountNameText.setText(currentAccount.getEmail());
			}

			// The programmatic click posts a cancle action for any pending selection and hides the
			// selection menu, so a selection made under the previous account does not carry over.
			if (cancelContainer != null) {
				cancelContainer.performClick();
			}
			setAccountListVisible(false);
		}
	}

	public boolean isAccountListShown() {
		return accountsContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing before initViews has created the container.
	 */
	public void setAccountListVisible(boolean visible) {
		if (accountsContainer == null) {
			return;
		}
		// Acts only when the requested state differs from the current one; hiding an already
		// hidden list, for example, leaves the arrow icon unchanged.
		if (isAccountListShown() != visible && accountListBusy) {
			accountListBusy = false;
			if (!visible) {
				accountsContainer.setVisibility(View.GONE);
				accountArrow
						.setImageResource(R.drawable.main_title_account_bg_open);
			} else {
				accountsContainer.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new GuideActionEvent("shwo__mail_account_gudie"));
				// Showing the list starts a background load of the users with status 1, each given
				// its unread conversation count. The list appears at once with its previous
				// contents, and those are replaced when the task finishes; a null result keeps the
				// old entries. The task's local users list shadows the field, so the field changes
				// only in onPostExecuteSafely.
				new SafeTask<String, String, List<UserLocal>>() {

					@Override
					protected void onPostExecuteSafely(List<UserLocal> result, Exception exception)
							throws Exception {
						super.onPostExecuteSafely(result, exception);
						if (result != null) {
							users.clear();
							users.addAll(result);
							accountsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected List<UserLocal> doInBackgroundSafely(String... params)
							throws Exception {
						List<UserLocal> users = PersonController
								.getInstance(MyApplication.getInstance())
								.getLocalUsersByStatus(1);
						if (users != null) {
							for (int i = 0; i < users.size(); i++) {
								int unreadNum = messageController
										.countUnreadConversation(users.get(i),
												null);
								users.get(i).setMsgNum(unreadNum);
							}
						}
						return users;
					}
				}.execute();
				accountList.setVisibility(View.VISIBLE);
				accountArrow
						.setImageResource(R.drawable.main_title_account_bg_close);
			}
			accountListBusy = true;
		}
	}

	/**
	 * Turns off the sliding menu's touch handling while the account list is open and restores
	 * full-screen touch when it closes, so a swipe over the open list is not taken by the sliding
	 * menu.
	 */
	public void toggleAccountList() {
		MainSlidingTabActivity activity = ((MainSlidingTabActivity) getActivity());
		if (isAccountListShown()) {
			activity.setTouchMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
			setAccountListVisible(false);

		} else {
			activity.setTouchMode(SlidingMenu.TOUCHMODE_NONE);
			setAccountListVisible(true);
		}
	}

	private void dismissMainMenu() {
		if (mainMenuDialog != null && mainMenuDialog.isShowing()) {
			mainMenuDialog.dismiss();
		}
	}

	/**
	 * Only makes the menu visible; the event tag is set separately by the caller.
	 */
	private void showSelMenu() {
		if (selMenu != null && selMenu.getVisibility() != View.VISIBLE) {
			selMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the tag only when the menu was visible, so a stored event on a hidden menu stays in
	 * place.
	 */
	private void hideSelMenu() {
		if (selMenu != null && selMenu.getVisibility() == View.VISIBLE) {
			selMenu.setTag(null);
			selMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores events that arrive before all three children exist. Each case shows one child, hides
	 * the other two and posts a SelectMenuEvent with a code specific to that mode. It also updates
	 * the header: the account address for chat and theme, the all-mode label for all. Any open
	 * selection is closed afterwards.
	 */
	private void onFolderTypeChange(MailFolderTypeChangeEvent event) {
		if (event != null && chatFragment != null && themeFragment != null
				&& allFragment != null) {
			switch (event.type) {
			case MailFolderTypeChangeEvent.TYPE_CHAT:
				getChildFragmentManager().beginTransaction()
						.hide(themeFragment).hide(allFragment).show(chatFragment)
						.commitAllowingStateLoss();

				EventBus.getDefault().post(
						new SelectMenuEvent(-111));
				if (accountNameText != null) {
					accountNameText.setText(currentAccount.getEmail());
				}
				break;

			case MailFolderTypeChangeEvent.TYPE_THEME:
				getChildFragmentManager().beginTransaction().hide(allFragment)
						.hide(chatFragment).show(themeFragment)
						.commitAllowingStateLoss();

				EventBus.getDefault().post(
						new SelectMenuEvent(-112));
				if (accountNameText != null) {
					accountNameText.setText(currentAccount.getEmail());
				}
				break;

			case MailFolderTypeChangeEvent.TYPE_ALL:
				getChildFragmentManager().beginTransaction()
						.hide(themeFragment).hide(chatFragment).show(allFragment)
						.commitAllowingStateLoss();

				EventBus.getDefault().post(
						new SelectMenuEvent(-1));
				if (accountNameText != null) {
					accountNameText.setText(getResources().getString(
							R.string.email_all_list_mode));
				}
				break;

			default:
				break;
			}

			hideSelMenu();
		}
	}

	/**
	 * A disabled item becomes unclickable, with its icon alpha dropped to 100 of 255 and its text
	 * to half opacity; setImageAlpha needs API 16, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setItemEnabled(View view, ImageView icon, TextView text,
			boolean enabled) {
		if (enabled) {
			view.setClickable(true);
			icon.setImageAlpha(255);
			text.setAlpha(1.0f);
		} else {
			view.setClickable(false);
			icon.setImageAlpha(100);
			text.setAlpha(0.5f);
		}
	}

	/**
	 * Shows the spinner when create is true and hides it when false, but only when uid equals the
	 * current user's email; calls for other accounts, or with a null uid, have no effect.
	 */
	public void updateLoadingForAccount(boolean create, String uid) {
		if (currentUser != null && progressBar != null && uid != null) {
			if (create) {
				if (uid.contentEquals(currentUser.getEmail())) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (uid.contentEquals(currentUser.getEmail())) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Connects one child list's selection callbacks to the selection menu; menuType marks which
	 * child the callbacks come from.
	 */
	class SelShowMainMenuListener implements MailMsgDoListener {
		private int menuType = 0;

		public SelShowMainMenuListener(int menuType) {
			this.menuType = menuType;
		}

		@Override
		public void onSelectionChanged(MailAction doAction,
				HashMap<String, MailUserMessage> list, UserLocal user) {
			// For example, if two messages are checked in the theme list and doAction is
			// cancleTop, the label becomes cancel-pin, the pin button is enabled, the menu is
			// shown and its tag holds an event with menuType 1 and those two messages.
			if (list.size() > 0) { // 有项被选择，并返回操作状态
				if (doAction == MailAction.cancleTop) {
					topText.setText(getString(R.string.email_main_list_item_menu_setTopCancle));
				} else {
					topText.setText(getString(R.string.email_main_list_item_menu_setTop));
				}
				if (topContainer != null) {
					if (menuType == 3) {
						setItemEnabled(topContainer, topIcon, topText, false);
					} else {
						setItemEnabled(topContainer, topIcon, topText, true);
					}
				}
				showSelMenu();
				MailMsgSelDoneEvent event = new MailMsgSelDoneEvent(menuType,
						doAction, user, list);
				selMenu.setTag(event);
			} else { // 未有项被选择，并退出所有选择
				hideSelMenu();
			}
			UmengUtils.logEvent(getActivity(), "action_email_checkbox_sel");
		}

		@Override
		public void onItemAction(View v, int clickPostion,
				MailAction currentMailAction, UserLocal userLocal) {
		}
	}

	/**
	 * The search mode comes from searchContainer's tag and defaults to 0 when no tag is set; when
	 * set, the tag must be an Integer.
	 */
	private int getSearchMode() {
		Object tag = searchContainer.getTag();
		return tag != null ? ((Integer) tag).intValue() : 0;
	}

	@Override
	public void onClick(View v) {
		if (v == headButton) {
			((MainSlidingTabActivity) getActivity()).toggle();
		}
		// 侧边栏
		else if (v == profileItem) {
			UmengUtils.logEvent(activity, "mainPageTop_leftHead");
			startActivity(PersonalActivity.createIntent(activity,
					currentUser.getEmail(), PersonalActivity.MODE_SELF));
		} else if (v == attachItem) {
			startActivity(AttachActivity.createIntent(activity, currentAccount));
			UmengUtils.logEvent(activity, "mainPageRightAttach");
		} else if (v == sentItem) {
			startActivity(new Intent(activity, SentFolderActivity.class));
			UmengUtils.logEvent(activity, "mainPageRightLinkman");
		} else if (v == feedbackItem) {
			startActivity(FeedBackActivity.createIntent(activity, currentAccount));
			UmengUtils.logEvent(activity, "mainPageRightFeedback");
		} else if (v == settingItem) {
			startActivity(SettingActivity.createIntent(activity, null));
			UmengUtils.logEvent(activity, "mainPageRightSet");
		} else if (v == accountNameContainer) {
			UmengUtils.logEvent(activity, "mainPageTop_leftEmail");
			toggleAccountList();
		} else if (v == searchButton) {

		} else if (v == searchContainer) {
			if (activity != null) {
				// Mode 3 opens contact search; any other mode opens mail search.
				if (getSearchMode() == 3) {
					startActivity(LinkManSearchActivity.createIntent(activity));
				} else {
					Intent intent = new Intent(activity,
							MailSearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"extra_searchmode_tag",
							MainMailSearchFragment.SearchMode.all);
					startActivity(intent);
				}
			}
		} else if (v == networkText) {
			if (activity != null) {
				Intent intent = new Intent();
				intent.setClass(activity, NetHelpActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAccountChange(AccountChangeEvent event) { // 同步用户信息数据
		// Events with DELETE_CURRENT_USER are ignored. For any other event, the new user and
		// account replace the stored ones first, because refreshAccountState and syncFolderType
		// both read those fields.
		if (event != null && event.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
			currentUser = event.getUserLocal();
			currentAccount = event.getAccount();
			refreshAccountState();
			syncFolderType();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventUserLocalUpdate(UserLocalUpdateEvent event) {
		// Replaces the user only when the event carries one; currentAccount is left as it is.
		if(event.userLocal != null){
			currentUser = event.userLocal;
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventNetWorkChangeEvent(NetWorkChangeEvent event) {
		netState = event.netState;
		if (networkText != null) {
			// The offline banner appears only when the state is 1 and the title layout is visible;
			// any other state hides it.
			if (netState == 1) {
				if (titleLayout.getVisibility() == View.VISIBLE) {
					networkText.setVisibility(View.VISIBLE);
				}
			} else {
				networkText.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMailFolderTypeChangeEvent(MailFolderTypeChangeEvent event) {
		onFolderTypeChange(event);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		((MainSlidingTabActivity) getActivity())
				.setTouchMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
		if (adapterView == accountList) {
			// The first row after the headers is the all-accounts entry, and later rows map to
			// users shifted by one. With no headers, position 2 gives p = 2, which is decremented
			// to 1, selecting users.get(1). Choosing a different account hands off to
			// switchAccount and leaves the list open here. Choosing the current account returns to
			// chat mode and closes the list.
			int p = position - accountList.getHeaderViewsCount();
			if (p == 0) {
				EventBus.getDefault().post(
						new MailFolderTypeChangeEvent(MailFolderTypeChangeEvent.TYPE_ALL, null));
				setAccountListVisible(false);
			} else if (--p >= 0 && p < users.size()) {
				UserLocal user = users.get(p);
				if (!user.getMailUuid().contentEquals(currentAccount.getUuid())) {
					MyApplication.getInstance().switchAccount(user);
				} else {
					EventBus.getDefault().post(
							new MailFolderTypeChangeEvent(MailFolderTypeChangeEvent.TYPE_CHAT, null));
					setAccountListVisible(false);
				}
			}
		}
	}
}
