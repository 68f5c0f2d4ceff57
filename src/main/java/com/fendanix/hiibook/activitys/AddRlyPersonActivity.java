/*
 * Lets the user pick reply recipients from the locally stored contacts and hands the picks back to
 * the caller as JSON. onCreate loads every LinkUser row, ordered by email, into linkUsers before
 * the list adapter is built over that list. The adapter reports checkbox toggles to selRecLisnter,
 * which keeps selLinkUser up to date. Tapping the edit frame slides the title bar, edit frame and
 * list up by the title bar's height and shows the search fragment. Back while search is visible
 * slides them down again. The menu button finishes the screen, returning the selection under
 * result code 100.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddReceiverAdapter;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AddRlyPersonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private final String tag="LinkmanActivity";
	private static final String EXTRA_ACCOUNT = "account";
	/**
	 * Shared with the adapter, which is given this same list instance, so rows must be added in
	 * place (as inidDb does) rather than by assigning a new list.
	 */
	private List<LinkUser> linkUsers = new ArrayList<LinkUser>();
	private XListView listView;
	private AddReceiverAdapter receiverSelAdapter;
	private View editFrame,daohangView;
	private FragmentManager frgmanager;
	private LinkmanSearchFragment searchFragment;
	/**
	 * Signed vertical offset of the current slide: minus the title bar height when opening search,
	 * plus it when closing. onAnimationEnd reads it again to re-lay out the views and to decide
	 * which way the slide went.
	 */
	private int searchAnimationDistance=0;
	private Button menuButton, backButton;
	private TextView titleView;
	/**
	 * False while a slide is running, so taps or back presses during the 200 ms animation are
	 * ignored; set back to true at the end of onAnimationEnd.
	 */
	private boolean isAnimaitonEnd=true;
	/**
	 * Users checked in the adapter, in the order they were checked, with no duplicates; this is
	 * what the menu button returns.
	 */
	private List<LinkUser> selLinkUser=new ArrayList<LinkUser>();
	private StringBuffer tempStr=new StringBuffer();
	/**
	 * 当有多个Account（邮箱帐户）时，我们可以利用该方法来生成指定Account的Intent。
	 */
	public static Intent actionLinkmanActivityIntent(Context context,Account account){
		// The account travels as its UUID string under "account"; a null account adds no extra.
		Intent intent = new Intent(context, AddRlyPersonActivity.class);
		if(account!=null){
			intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman);
		// Must run before initView, because the adapter created there reads linkUsers.
		inidDb();
		initView();
		initFragment();
		initListener();
	}

	private void initView() 
	{
		daohangView=findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton=(Button)daohangView.findViewById(R.id.back);
		menuButton=(Button) daohangView.findViewById(R.id.menu);
		titleView=(TextView) daohangView.findViewById(R.id.title);

		backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("添加回复人");

		listView = (XListView) findViewById(R.id.listView1);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		receiverSelAdapter=new AddReceiverAdapter(this, linkUsers);
		receiverSelAdapter.setListener(selRecLisnter);
		listView.setAdapter(receiverSelAdapter);
		
		editFrame=findViewById(R.id.edit_frame);
	}
	
	/**
	 * Adds a user on select only if List.contains (LinkUser.equals) finds no match, so repeated
	 * select events never duplicate; deselect removes one matching entry.
	 */
	private AddReceiverActivity.SelReceiverListener selRecLisnter=new AddReceiverActivity.SelReceiverListener() {
		
		@Override
		public void onReceiverToggled(LinkUser linkuser, boolean isSel) {
			synchronized (selLinkUser) {
				if(isSel){
					if(!selLinkUser.contains(linkuser))
						selLinkUser.add(linkuser);
				}else {
					selLinkUser.remove(linkuser);
				}
			}
		}
	};
	
	private void initFragment() {
		frgmanager=getSupportFragmentManager();
		searchFragment=new LinkmanSearchFragment();
	}

	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		editFrame.setOnClickListener(this);
	}

	private void inidDb() 
	{
		try {
			((MyApplication)getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);
			List<LinkUser> temp = ((MyApplication)getApplication()).getCurrentDbUtils().
					findAll(Selector.from(LinkUser.class).orderBy("email", false));
			if(temp!=null){
				linkUsers.addAll(temp);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public List<LinkUser> getSelLinkUser() {
		return selLinkUser;
	}

	@Override
	public void onClick(View v) {
		if(v==backButton){
			finish();
		}else if(v==editFrame){
			setSearchPageShow(true);
		}else if(v==menuButton){
			tempStr.setLength(0);
			// With nothing selected no result is set, so the caller gets Activity's default
			// RESULT_CANCELED with no data; otherwise code 100 and a JSON array under
			// "selReceiver".
			if(selLinkUser.size()>0){
				Intent data = new Intent();
				data.putExtra("selReceiver", GsonUtils.toJson(selLinkUser));
				setResult(100, data);
			}
			finish();
		}
	}
	
	public synchronized void setSearchPageShow(boolean isShow){
		
		Log.info(tag,"click事件 开始 isShow:"+isShow);
		if(isAnimaitonEnd){
			isAnimaitonEnd=false;
			if(isShow){
				// Example: a 48 px title bar gives -48 when opening, so all three views move up 48
				// px; closing uses +48.
				searchAnimationDistance=-(daohangView.getHeight());
			}else {
				searchAnimationDistance=daohangView.getHeight();
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, searchAnimationDistance);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Removes the search fragment as the closing slide starts; on an opening slide
					// it is not yet visible, so nothing happens.
					if(searchFragment.isVisible())
						frgmanager.beginTransaction().remove(searchFragment).commit();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					
					daohangView.clearAnimation();
					editFrame.clearAnimation();
					daohangView.clearAnimation();
					
					// A TranslateAnimation only shifts drawing, so after clearing it each view is
					// laid out again by the same offset to stay where the animation left it.
					daohangView.layout(daohangView.getLeft(), 
							daohangView.getTop()+searchAnimationDistance, 
							daohangView.getRight(), 
							daohangView.getBottom()+searchAnimationDistance);
					
					editFrame.layout(editFrame.getLeft(), 
							editFrame.getTop()+searchAnimationDistance, 
							editFrame.getRight(), 
							editFrame.getBottom()+searchAnimationDistance);
					
					listView.layout(listView.getLeft(), 
							listView.getTop()+searchAnimationDistance, 
							listView.getRight(), 
							listView.getBottom()+searchAnimationDistance);
					
					// A negative offset means the slide opened search: the title bar is hidden and
					// the fragment is put into replace_page.
					if(searchAnimationDistance<0){
						daohangView.setVisibility(View.GONE);
						frgmanager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
					}else{
						daohangView.setVisibility(View.VISIBLE);
					}
					
					isAnimaitonEnd=true;
				}
			});
			animation.setDuration(200);
			daohangView.startAnimation(animation);
			editFrame.startAnimation(animation);
			listView.startAnimation(animation);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the search page instead of finishing the activity while the fragment is
		// visible.
		if(keyCode==KeyEvent.KEYCODE_BACK && searchFragment.isVisible()){
			setSearchPageShow(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
