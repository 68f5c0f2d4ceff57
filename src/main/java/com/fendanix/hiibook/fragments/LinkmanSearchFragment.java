/*
 * Full-screen contact search: text typed in the search box drives a query over stored LinkUser
 * rows, and the results fill a list shared with the adapter. Arguments read in onCreateView choose
 * the source (phone contacts or all), the backdrop colour, and whether rows open a profile or act
 * as toggles for picking receivers. In pick mode, toggled users gather in selectedUsers and are
 * handed to the host activity when the cancel icon or button is pressed. The host is reached only
 * through the two listener interfaces it may implement, which are caught in onAttach.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddReceiverActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.adapters.AddReceiverAdapter;
import com.fendanix.hiibook.adapters.LinkManAdapter;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.controller.listener.ReciveFragmentUserSelectListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LinkmanSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so the start and end calls pair
	 * on the same key.
	 */
	protected String pageName = "LinkmanSearchFragment";
	protected View rootView;
	protected ListView listView;
	/**
	 * LinkManAdapter in see mode, AddReceiverAdapter in select mode; both are given linkUsers
	 * itself, so the list is changed in place and then notifyDataSetChanged is called.
	 */
	protected BaseAdapter adapter;//列表适配器
	protected List<LinkUser> linkUsers = new ArrayList<>();//符合条件的联系人列表
	/**
	 * Grows and shrinks as rows are toggled in select mode, and this same list is passed to
	 * onReceiversSelected.
	 */
	private List<LinkUser> selectedUsers = new ArrayList<>();//已选联系人列表
	/**
	 * Argument keys; each value is read with getSerializable and cast to the matching enum, so it
	 * must be of that enum type.
	 */
	public static final String TYPE_EXTRA = "linman_type_tag_extra";
	public static final String BGCOLOR_EXTRA = "search_bgcolor_tag_extra";
	public static final String SELECT_TYPE_EXTRA = "linman_select_type_tag_extra";
	/**
	 * Defaults used when the arguments are null or lack the key.
	 */
	private BgColor bgColor = BgColor.defaut;
	private DoType doType = DoType.see;
	
	public enum LinkManType {phoneType,linkType,defaut};//联系人来源类型,（手机联系人/在线联系人）
	public enum BgColor{
		WHITE,defaut;
	}
	public enum DoType{
		see,select;
	}
	private LinkManType linkManType = LinkManType.defaut;
	protected View editSearchFrame;
	protected Button cancelButton;//取消按钮
	protected EditText searchEdit;//搜索编辑框
	protected View searchBg;//背景图
	private TextView cancelIcon;//关闭按钮
	private ReciveFragmentListener listener;
	private ReciveFragmentUserSelectListener userSelectListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each listener is kept only if the activity implements that interface; either or both may
		// stay null, and onClick checks them before use.
		if(activity instanceof ReciveFragmentListener){
			listener = (ReciveFragmentListener) activity;
		}
		if(activity instanceof ReciveFragmentUserSelectListener){
			userSelectListener = (ReciveFragmentUserSelectListener) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read before initViews because it uses bgColor and doType to pick the
		// backdrop colour and the adapter.
		Bundle arguments = getArguments();
		if(arguments!=null){
			if(arguments.containsKey(TYPE_EXTRA)){
				this.linkManType = (LinkManType) arguments.getSerializable(TYPE_EXTRA);
			}
			if(arguments.containsKey(BGCOLOR_EXTRA)){
				this.bgColor = (BgColor) arguments.getSerializable(BGCOLOR_EXTRA);
			}
			if(arguments.containsKey(SELECT_TYPE_EXTRA)){
				this.doType = (DoType) arguments.getSerializable(SELECT_TYPE_EXTRA);
			}
		}
		rootView = inflater.inflate(R.layout.linkman_search, container, false);
		initViews(rootView);
		bindClickListeners();
		// Focus the box and call toggleKeyboard(true) so typing can start at once.
		searchEdit.requestFocus();
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		toggleKeyboard(true);
        return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	protected void initViews(View rootView){
		cancelIcon = (TextView) rootView.findViewById(R.id.search_cancle_icon);
		searchBg = rootView.findViewById(R.id.search_bg);
		// WHITE gives a white backdrop; any other value, including defaut, uses the fixed colour
		// value below.
		if(bgColor==BgColor.WHITE){
			searchBg.setBackgroundColor(Color.WHITE);
		}else{
			searchBg.setBackgroundColor(0x4c000000);
		}
		cancelButton = (Button) rootView.findViewById(R.id.search_cancle);
		editSearchFrame = rootView.findViewById(R.id.edit_search_frame);
		// The edit box sits in the search_title view inside the search frame, so it is looked up
		// through both.
		searchEdit = (EditText) editSearchFrame.findViewById(R.id.search_title).findViewById(R.id.editText1);
		listView = (ListView) rootView.findViewById(R.id.listView_search);
		listView.setOnItemClickListener(this);
		if(doType == DoType.see){
			adapter = new LinkManAdapter(getActivity(), linkUsers);
		}else{
			adapter = new AddReceiverAdapter(getActivity(), linkUsers);
			((AddReceiverAdapter)adapter).setListener(new AddReceiverActivity.SelReceiverListener() {
				
				@Override
				public void onReceiverToggled(LinkUser user, boolean isSelected) {
					// Adding only when absent keeps one entry per user as judged by
					// LinkUser.equals; the button then reads confirm while any user is picked and
					// cancel when none is.
					synchronized (selectedUsers) {
						if(isSelected){//选中，添加联系人
							if(!selectedUsers.contains(user)){
								selectedUsers.add(user);
							}
						}else{//取消选中，删除联系人
							selectedUsers.remove(user);
						}
						if(selectedUsers.size()>0){
							cancelButton.setText(getResources().getString(R.string.linkman_search_confirm));
						}else{
							cancelButton.setText(getResources().getString(R.string.linkman_search_cancle));
						}
					}
				}
			});
		}
		listView.setAdapter(adapter);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only text empties and hides the list; other text goes to
				// searchUsers untrimmed, so " ab" searches for "% ab%".
				if(!s.toString().trim().contentEquals("")){
					searchUsers(s.toString());
				}
				else{
					linkUsers.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((CustomRelativeLayout)searchBg).setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {

			@Override
			public void onSizeChanged(boolean visible, int height) {
				// Stores the keyboard visibility reported by the backdrop layout's size changes in
				// the keyboardVisible flag.
				keyboardVisible = visible;
			}
		});
	}
	
	private void bindClickListeners(){
		cancelIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Setting even a null listener makes the frame clickable, so taps on it are consumed by
		// the frame itself.
		editSearchFrame.setOnClickListener(null);
		searchBg.setOnClickListener(this);
	}
	
	/**筛选联系人
	 * @param keyString 搜索关键字*/
	private void searchUsers(String keyString){
		// getActivity is null once the fragment is detached; then nothing is queried.
		Activity activity = getActivity();
		List<LinkUser> userList = null;
		if(activity!=null){
			try {
				// Phone mode matches rows flagged isPhoneContact = 1 whose email or markName
				// contains the key; any other mode, linkType or defaut, matches email or userName
				// with no flag filter. The key is wrapped in % on both sides, so "li" matches
				// "alice@x".
				if(linkManType==LinkManType.phoneType){
					userList = ((MyApplication)activity.getApplication()).getCurrentDbUtils().findAll(Selector.from(LinkUser.class).where("isPhoneContact", "=", 1).and(WhereBuilder.b("email","like","%"+keyString+"%").or("markName", "like", "%"+keyString+"%")));
				}
				else{
					userList = ((MyApplication)activity.getApplication()).getCurrentDbUtils().findAll(Selector.from(LinkUser.class).where("email", "like", "%"+keyString+"%").or("userName", "like", "%"+keyString+"%"));
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(userList!=null){
				linkUsers.clear();
				linkUsers.addAll(userList);
				adapter.notifyDataSetChanged();
				// An empty result clears the list but leaves its visibility as it was.
				if(linkUsers.size()>0)
					listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_cancle_icon:
		case R.id.search_cancle:
			forceHideKeyboard();
			keyboardVisible = false;
			// If the host implements both interfaces, only the selection listener runs: it gets
			// selectedUsers, then the close call.
			if(userSelectListener!=null){
				userSelectListener.onReceiversSelected(selectedUsers);
				userSelectListener.onFragmentClose();
			}else if(listener!=null){
				listener.onFragmentClose();
			}
			break;
		// Tapping the backdrop closes through the plain listener only, without reporting any
		// selection.
		case R.id.search_bg:
			forceHideKeyboard();
			keyboardVisible = false;
			if(listener!=null){
				listener.onFragmentClose();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the current list size are ignored; in select mode item clicks do
		// nothing here, since toggles arrive through the adapter's listener set in initViews.
		if(position<linkUsers.size()){
			if(doType==DoType.see){
				// Opens the contact's profile, keyed by email, in contact mode.
				startActivity(PersonalActivity.createIntent(getActivity(), linkUsers.get(position).getEmail(), PersonalActivity.MODE_CONTACT, true));
			}
		}
	}
}
