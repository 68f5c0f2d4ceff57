/*
 * Lists the locally stored accounts and lets the user switch to one, remove one or add one. Each
 * onResume calls loadAccounts, which fetches the users with status 1 from PersonController and
 * posts them to a main-looper Handler; the handler refills the shared accounts list and refreshes
 * the adapter. Tapping a row switches the current account through MyApplication, and tapping the
 * row just past the last account opens the mailbox-type login screen. Swiping a row reveals a
 * delete item that logs that account out and drops it from the list.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AccountManagerAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户管理界面
 *
 */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The account UUID goes in as the "account" extra only if an account is passed.
	 */
	public static Intent createIntent(Context context, Account account) {
		Intent intent = new Intent(context, AccountManagerActivity.class);
		if (null != account) {
			intent.putExtra("account", account.getUuid());
		}
		return intent;
	}

	private Button backButton;
	private TextView titleView;
	private SwipeMenuListView listView;
	private AccountManagerAdapter adapter;
	/**
	 * Backs the adapter. It is cleared and refilled in place and never reassigned, so the same
	 * list object passed to the adapter's constructor stays in use.
	 */
	private List<UserLocal> accounts = new ArrayList<UserLocal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);
        // initViews assigns backButton and listView, so it must come before
        // initListeners attaches listeners to them.
        initViews();
        initListeners();
 	}

    private void initViews(){
		View titleView = findViewById(R.id.main_title);
		titleView.setOnClickListener(null);
		titleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleView.findViewById(R.id.back);
		this.titleView = (TextView) titleView.findViewById(R.id.title);
		this.titleView.setText(getString(R.string.title_account_manager));
		listView = (SwipeMenuListView) findViewById(R.id.push_setlist);
		adapter = new AccountManagerAdapter(this,accounts);
		adapter.setCurrentUser(userLocal);
		// Both pull gestures of the swipe list are turned off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
        // create the swipemenuitem which will list in the listview of right hidden menu
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only a menu.getViewType() of 0 gets the delete item; any other value goes to
                // buildEmptyMenu.
                switch (menu.getViewType()) {
                    case 0:
                        buildDeleteMenu(menu);
                        break;
                    default:
                        buildEmptyMenu(menu);
                }
            }

            private void buildEmptyMenu(SwipeMenu menu){
                menu.setShow(false);
            }
            // Builds the single delete item: 90 dp wide after conversion to pixels by dipToPx, and
            // titled with the slide-delete string.
            private void buildDeleteMenu(SwipeMenu menu){
                // create the first item where contains delete
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 121,
                        53)));
                // set item width
                deleteItem.setWidth(dipToPx(90));
                // set item title size
                deleteItem.setTitleSize(18);
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title
                deleteItem.setTitle(getString(R.string.user_email_slide_delete));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(swipeMenuCreator);
	}

	private void initListeners(){
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// A position outside the current list shows an error toast and leaves the list
				// alone; for a valid position, MyApplication logs the account out by email before
				// it is removed locally.
				if(position>=0 &&  position<accounts.size()){
					((MyApplication) getApplication()).logoutUser(accounts.get(position).getEmail());
					accounts.remove(position);
					adapter.notifyDataSetChanged();
				}
				else{
					Toast.makeText(AccountManagerActivity.this,getString(R.string.tip_error_not_select_item),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}



	public void loadAccounts() {
		// Nothing is posted when the controller returns null, so the list keeps its previous
		// contents.
		List<UserLocal> tempUsers = PersonController.getInstance(MyApplication.getInstance()).getLocalUsersByStatus(1);
		if (tempUsers != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tempUsers;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Bound to the main looper, so the list and adapter are updated on the UI thread whichever
	 * thread calls loadAccounts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					List<UserLocal> users = (List<UserLocal>) msg.obj;
					accounts.clear();
					accounts.addAll(users);
					// The adapter's current-user marker is re-read from MyApplication on every
					// reload.
					adapter.setCurrentUser(((MyApplication) getApplication()).getCurrentUser());
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		loadAccounts();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are indexed one behind the accounts list, so position 1 maps to accounts[0];
		// tapping the already current account, matched by email, does nothing.
		if(position-1 <accounts.size() && !accounts.get(position-1).getEmail().contentEquals(userLocal.getEmail()) ){
			if(((MyApplication) getApplication()).switchAccount(accounts.get(position-1))){
				// userLocal and the adapter are updated only when switchAccount reports success.
				userLocal = ((MyApplication) getApplication()).getCurrentUser();
				adapter.setCurrentUser(accounts.get(position-1));
				adapter.notifyDataSetChanged();
			}
		}
		else if(position-1 == accounts.size()){
			// With three accounts, position 4 lands here and opens the add-account login flow with
			// its title bar shown.
			Bundle bundle = new Bundle();
			bundle.putBoolean("extra_show_titlebar",true);
			openActivity(LoginMailBoxTypeActivity.class,bundle);
			//添加账户
            HashMap<String,String> mMap = new HashMap<String, String>();
            mMap.put(getString(R.string.settings_add_account), "1");
            UmengUtils.logEventWithParams(this, "accountAdd", mMap);
		}
	}
}
