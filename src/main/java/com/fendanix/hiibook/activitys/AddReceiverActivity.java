/*
 * A screen for choosing message receivers, in one of two modes set by an intent extra: stored link
 * users (rows with isInLink true, read from the local database) or phone contacts, fetched page by
 * page by a background task. Adapter checkbox toggles, results from a nested phone-mode instance
 * of this same activity, and picks from the search fragment all add to selectedValues.
 * returnSelected sends that list back as JSON under "selReceiver" and finishes. Tapping the search
 * frame slides the title, search frame, phone row and list up by the title's height and shows the
 * search fragment; back or a fragment close slides them down again.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.custom.listviews.view.XListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddReceiverAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.ReciveFragmentUserSelectListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AddReceiverActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ReciveFragmentUserSelectListener {

	/**
	 * If extras exist but lack this key, linkManType becomes null and every check below treats it
	 * as the non-phone mode.
	 */
	public static final String EXTRA_LINKMAN_TYPE = "extra_linkman_type_tag";
	private final String logTag = "LinkmanActivity";
	private Button menuButton, backButton;

	private AddReceiverAdapter adapter;

	@BindView(R.id.phoneContactView)
	View phoneContactView;

	@BindView(R.id.icon)
	ImageView phonceIconView;

	private XListView listView;

	private List<LinkUser> linkmen = new ArrayList<>();

	// 搜索模块
	private View mainTitleView;
	private TextView titleView;
	private FragmentManager fragmentManager;
	private LinkmanSearchFragment searchFragment;
	/**
	 * Signed offset of the current slide; negative means sliding up into search mode, and
	 * onAnimationEnd branches on that sign.
	 */
	private int translationY = 0;
	/**
	 * Blocks a new slide until the running one reaches onAnimationEnd, so rapid taps cannot stack
	 * offsets.
	 */
	private boolean animationIdle = true;
	private View editFrame;

	private List<LinkUser> selectedValues = new ArrayList<LinkUser>();

	private LinkmanSearchFragment.LinkManType linkManType = LinkmanSearchFragment.LinkManType.defaut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman);
		// Must run before the mode branch below, which uses the bound phoneContactView and
		// phonceIconView.
		ButterKnife.bind(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			linkManType = (LinkmanSearchFragment.LinkManType) extras.getSerializable(EXTRA_LINKMAN_TYPE);
		}

		// initViews has to come first: initListeners and loadLinkmen use the views and adapter it
		// creates.
		initViews();
		initSearchFragment();
		initListeners();
		// In phone mode the phone-contact entry is hidden, because this screen already lists phone
		// contacts.
		if(linkManType == LinkmanSearchFragment.LinkManType.phoneType){
			titleView.setText(getResources().getString(R.string.phone_caontact_title));
			phoneContactView.setVisibility(View.GONE);
		}else{
			titleView.setText(getResources().getString(R.string.linkman_add_receiver_title));
			phonceIconView.setBackgroundResource(R.drawable.fragment_linkman_list_phone_icon);
			((TextView)phoneContactView.findViewById(R.id.title)).setText(getString(R.string.phone_caontact_title));
			phoneContactView.setVisibility(View.VISIBLE);
		}
		this.loadLinkmen();
	}
	
	private void initViews() {
		mainTitleView = this.findViewById(R.id.main_title);
		mainTitleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) mainTitleView.findViewById(R.id.back);
		menuButton = (Button) mainTitleView.findViewById(R.id.menu);
		titleView = (TextView) mainTitleView.findViewById(R.id.title);
		backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);
		listView = (XListView) this.findViewById(R.id.listView1);
		// Pulling is off by default; initListeners turns load-more back on for phone mode only.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// The adapter shares the linkmen list, so adding to linkmen and notifying refreshes the
		// list.
		adapter = new AddReceiverAdapter(this, linkmen);
		adapter.setListener(selectListener);
		listView.setAdapter(adapter);
		editFrame = this.findViewById(R.id.edit_frame);
	}
	
	/*** ================界面初始化========= */
	private void initSearchFragment() {
		fragmentManager = this.getSupportFragmentManager();
		searchFragment = new LinkmanSearchFragment();
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		editFrame.setOnClickListener(this);
		if(linkManType == LinkmanSearchFragment.LinkManType.phoneType){
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
				}

				@Override
				public void onLoadMore() {

					// isPullRefreshEnd works as a busy flag: it is cleared when a load starts and
					// set again in onPostExecute, so only one load runs at a time.
					if (listView.isPullRefreshEnd()) {
						listView.setPullRefreshEnd(false);
						// Page 0 comes from loadLinkmen, so load-more asks for pages 1, 2, 3 and
						// so on.
						new LoadContactsTask().execute(++pageIndex);
					}
				}
			});
		}
	}

	private int pageIndex = 0;

	/** ===========业务处理========== */
	private void loadLinkmen() {

		try {
			((MyApplication) this.getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);
			List<LinkUser> users = null;
			if(linkManType == LinkmanSearchFragment.LinkManType.phoneType){
				// Phone mode loads asynchronously; users stays null, so nothing is added here.
				if (listView.isPullRefreshEnd()) {
					listView.setPullRefreshEnd(false);
					// 加载手机联系人
					new LoadContactsTask().execute(pageIndex);
				}
			}else{
				// Only rows marked isInLink, ordered by email, where the false flag means not
				// descending.
				users = ((MyApplication) this.getApplication()).getCurrentDbUtils().findAll(
						Selector.from(LinkUser.class).where("isInLink", "=", true).orderBy("email", false));
			}
			if (users != null) {
				linkmen.addAll(users);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data, for example when the nested screen was left with back, changes nothing.
		if(data == null)
			return;
		switch (requestCode) {
			case ResultCode.SELECT_LINKMAN:
				// A nested phone-mode instance fills this key in returnSelected, so its picks join
				// ours and this screen returns them all at once.
				String receivers = data.getExtras().getString("selReceiver");
				List<LinkUser> userlist = GsonUtils.jsonToList(receivers, LinkUser.class);
				// An empty selection keeps this screen open.
				if(userlist.size() > 0){
					selectedValues.addAll(userlist);
					returnSelected();
				}
				break;
		}
	}

	@OnClick(R.id.phoneContactView)
	public void onViewClick(View view){
		switch (view.getId()){
			case R.id.phoneContactView:
				Bundle extras = new Bundle();
				extras.putSerializable(AddReceiverActivity.EXTRA_LINKMAN_TYPE, LinkmanSearchFragment.LinkManType.phoneType);
				// Opens a phone-mode copy of this activity; its result comes back through
				// onActivityResult.
				openActivityForResult(AddReceiverActivity.class, ResultCode.SELECT_LINKMAN, extras);
				break;
		}
	}
	/**
	 * 按钮触发事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		} else if (v == editFrame) {
			// 打开搜索模式
			this.switchPanel(true);
		} else if (v == menuButton) {
			this.returnSelected();
		}
	}
	
	private StringBuffer emailBuffer = new StringBuffer();

	private void returnSelected() {
		// 返回带结果
		emailBuffer.setLength(0);
		for (int i = 0; i < selectedValues.size(); i++) {
			emailBuffer.append(selectedValues.get(i).getEmail() + ",");
		}
		Intent intent = new Intent();
		// The same key and request code that onActivityResult reads, so nested instances pass
		// results up the chain.
		intent.putExtra("selReceiver", GsonUtils.toJson(selectedValues));
		this.setResult(ResultCode.SELECT_LINKMAN, intent);
		this.finish();
	}

	/**
	 * 切换搜索模式
	 */
	public synchronized void switchPanel(boolean isShow) {
		Log.info(logTag, "click事件 开始" + " isShow:" + isShow);
		if (animationIdle) {
			animationIdle = false;
			TranslateAnimation myAnimation;
			if (isShow) {
				// With a title 120 px high, translationY is -120 and all four views move up 120
				// px.
				translationY = -mainTitleView.getHeight();
			} else {
				translationY = mainTitleView.getHeight();
			}
			myAnimation = new TranslateAnimation(0, 0, 0, translationY);
			myAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					// Removes the fragment at the start of a slide down, so the list shows again
					// as it returns.
					if (searchFragment.isVisible()) {
						fragmentManager.beginTransaction().remove(searchFragment).commit();
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// A TranslateAnimation only moves the drawing, so the views are cleared and
					// then laid out again at the shifted position; without this they would snap
					// back.
					mainTitleView.clearAnimation();
					editFrame.clearAnimation();
					phoneContactView.clearAnimation();

					mainTitleView.layout(mainTitleView.getLeft(), mainTitleView.getTop() + translationY,
							mainTitleView.getRight(), mainTitleView.getBottom() + translationY);

					editFrame.layout(editFrame.getLeft(), editFrame.getTop() + translationY, editFrame.getRight(),
							editFrame.getBottom() + translationY);
					phoneContactView.layout(phoneContactView.getLeft(), phoneContactView.getTop() + translationY,
							phoneContactView.getRight(), phoneContactView.getBottom() + translationY);
					listView.layout(listView.getLeft(), listView.getTop() + translationY, listView.getRight(),
							listView.getBottom() + translationY);

					// After a slide up, the title is hidden and the search fragment is shown with
					// the mode and DoType.select.
					if (translationY < 0) {
						mainTitleView.setVisibility(View.GONE);

						Bundle bundle = new Bundle();
						bundle.putSerializable("linman_type_tag_extra", linkManType);
						bundle.putSerializable("linman_select_type_tag_extra", LinkmanSearchFragment.DoType.select);
						searchFragment.setArguments(bundle);

						fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
					} else {
						mainTitleView.setVisibility(View.VISIBLE);
					}
					animationIdle = true;
				}
			});
			// One animation object drives all four views, and its listener runs the layout shift
			// for each of them.
			myAnimation.setDuration(200);
			mainTitleView.startAnimation(myAnimation);
			editFrame.startAnimation(myAnimation);
			phoneContactView.startAnimation(myAnimation);
			listView.startAnimation(myAnimation);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes search mode by sliding the panel down instead of leaving the screen.
			if (searchFragment.isVisible()) {
				this.switchPanel(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFragmentClose() {
		this.switchPanel(false);
	}

	@Override
	public void onReceiversSelected(List<LinkUser> receivers) {

		// An empty pick from the fragment leaves this screen open.
		if(receivers.size() == 0)
			return;
		
		this.selectedValues.addAll(receivers);

		// 返回带结果
		this.returnSelected();
	}
	
	
	public interface SelReceiverListener{
		public void onReceiverToggled(LinkUser user,boolean isSelected);
	}

	/**
	 * Passed to the adapter; toggles change selectedValues in place.
	 */
	private SelReceiverListener selectListener = new SelReceiverListener() {
		
		@Override
		public void onReceiverToggled(LinkUser user, boolean isSelected) {
			synchronized (selectedValues) {
				if(isSelected){
					// contains, which relies on LinkUser.equals, keeps a user from being added
					// twice when toggled on again.
					if(!selectedValues.contains(user)){
						selectedValues.add(user);
					}
				}else{
					selectedValues.remove(user);
				}
			}
		}
	};
	
	
	/**
	 * 加载联系人
	 */
	private class LoadContactsTask extends SafeTask<Integer, Integer, List<LinkUser>> {

		@Override
		protected List<LinkUser> doInBackground(Integer... params) throws Exception {
			// Requests 100 contacts for the page index given to execute.
			return PersonController.getInstance(AddReceiverActivity.this.getApplicationContext()).loadPhoneContacts(100, params[0]);
		}

		@Override
		protected void onPostExecute(List<LinkUser> result, Exception exception) throws Exception {
			super.onPostExecute(result, exception);
			if (exception != null) {
				// The busy flag is reset on failure so the user can pull again to retry.
				listView.setPullRefreshEnd(true);
				listView.stopLoadMore();
				Toast.makeText(AddReceiverActivity.this, getString(R.string.contacts_get_error), Toast.LENGTH_SHORT).show();
			} else {
				linkmen.addAll(result);
				adapter.notifyDataSetChanged();
				listView.setPullRefreshEnd(true);
				listView.stopLoadMore();
				// An empty page means no more contacts, so load-more is switched off.
				if(result.size() == 0){
					listView.setPullLoadEnable(false);
				}
			}
		}

	}
	
}
