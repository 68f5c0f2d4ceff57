/*
 * Shows a search box over a white or dimmed background and, as the user types, queries the current
 * database for contacts whose email or names contain the text. Arguments read in onCreateView pick
 * the table searched, the background color, and whether tapping a row opens the contact's profile
 * or rows can be ticked. initViews must run after those arguments are read, because it picks the
 * adapter and background from them. It also registers an observer that toggles the no-result view.
 * Ticked contacts gather in selectedContacts and go to the hosting activity when the button is
 * pressed; closing is reported through the activity listener or the one given to
 * setReceiveFragmentListener.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.adapters.LinkManAdapter;
import com.fendanix.hiibook.adapters.SelContactsAdapter;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Argument keys; each value is one of the Serializable enum constants below and is read once
	 * in onCreateView.
	 */
	public static final String CONTACT_SELECT_TYPE_TAG_EXTRA = "contact_select_type_tag_extra";
	public static final String CONTACT_TYPE_TAG_EXTRA = "contact_type_tag_extra";
	public static final String SEARCH_BGCOLOR_TAG_EXTRA = "search_bgcolor_tag_extra";
	protected View rootView;
	protected View searchBg;
	protected EditText searchEdit;
	protected View editSearchFrame;
	private TextView cancelIcon;
	protected Button cancelButton;

	protected String pageName = "ContactsSearchFragment";

	protected ListView listView;
	protected BaseAdapter adapter;

	/**
	 * Results backing LinkManAdapter in see mode; onItemClick indexes it by row position.
	 */
	protected List<LinkUser> linkUsers = new ArrayList<LinkUser>();

	/**
	 * Results backing SelContactsAdapter in select mode, refilled by queryContacts when
	 * contactType is contactinfoType.
	 */
	protected List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
	/**
	 * 已经选择的
	 */
	private List<ContactsInfo> selectedContacts = new ArrayList<ContactsInfo>();

	/**
	 * Taken from the activity in onAttach when it implements the interface, or set through
	 * setReceiveFragmentListener.
	 */
	private ReciveFragmentListener receiveListener;

	/**
	 * Set only when the activity implements the extended interface; when present, the button
	 * confirms through it instead of plain closing.
	 */
	private IReciverFragmentContactSelectListenr contactSelectListener;

	/**
	 * 执行哪种操作，是选择列表中的联系人，还是展示列表中的联系人
	 */
	private DoType doType = DoType.see;

	/**
	 * 在哪种列表中搜索
	 */

	private ContactType contactType = ContactType.contactinfoType;
	/**
	 * 背景颜色
	 */
	private BgColor bgColor = BgColor.defaut;

	/**
	 * Shown or hidden by dataSetObserver after each adapter change.
	 */
	private View noDataLayout;

	/**
	 * Last trimmed input, sent to Tongji.writeSearchLog when a result is opened.
	 */
	private String searchText = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ReciveFragmentListener) {
			receiveListener = (ReciveFragmentListener) activity;
		}

		if (activity instanceof IReciverFragmentContactSelectListenr) {
			contactSelectListener = (IReciverFragmentContactSelectListenr) activity;
		}
	}

	/**
	 * 执行哪种操作，是选择列表中的联系人，还是展示列表中的联系人
	 */
	public enum DoType {
		see, select
	}

	/**
	 * 在哪种列表中搜索
	 */
	public enum ContactType {
		groupType, contactinfoType, defaut
	}

	/**
	 * 背景颜色
	 */
	public enum BgColor {
		WHITE, defaut
	}

	public ContactsSearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each key is optional; a missing key keeps the field default (see, contactinfoType,
		// defaut).
		Bundle arguments = getArguments();
		if (null != arguments) {
			if (arguments.containsKey(CONTACT_TYPE_TAG_EXTRA)) {
				contactType = (ContactType) arguments.getSerializable(CONTACT_TYPE_TAG_EXTRA);
			}
			if (arguments.containsKey(SEARCH_BGCOLOR_TAG_EXTRA)) {
				bgColor = (BgColor) arguments.getSerializable(SEARCH_BGCOLOR_TAG_EXTRA);
			}
			if (arguments.containsKey(CONTACT_SELECT_TYPE_TAG_EXTRA)) {
				doType = (DoType) arguments.getSerializable(CONTACT_SELECT_TYPE_TAG_EXTRA);
			}
		}

		// attachToRoot is false because the fragment manager adds the returned view itself.
		rootView = inflater.inflate(R.layout.linkman_search, container, false);
		initViews(rootView);
		bindClickListeners();

		// Focuses the box and shows the keyboard at once so typing can start without a tap.
		searchEdit.requestFocus();
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		toggleKeyboard(true);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The observer was registered in initViews; unregistering stops the adapter from calling
		// into views being destroyed.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		super.onDestroyView();
	}

	protected void initViews(final View view) {
		noDataLayout = view.findViewById(R.id.no_data_layout);
		TextView textview = (TextView) noDataLayout.findViewById(R.id.text);
		textview.setText(R.string.not_result);
		searchBg = view.findViewById(R.id.search_bg);
		// WHITE gives an opaque white sheet; any other value gives a translucent black overlay
		// over the screen behind.
		if (bgColor == BgColor.WHITE)
			searchBg.setBackgroundColor(Color.WHITE);
		else
			searchBg.setBackgroundColor(0x4C000000);
		cancelButton = (Button) view.findViewById(R.id.search_cancle);
		cancelIcon = (TextView) view.findViewById(R.id.search_cancle_icon);
		editSearchFrame = view.findViewById(R.id.edit_search_frame);
		View search_input = editSearchFrame.findViewById(R.id.search_title);
		searchEdit = (EditText) search_input.findViewById(R.id.editText1);

		listView = (ListView) view.findViewById(R.id.listView_search);
		listView.setOnItemClickListener(this);

		// See mode lists linkUsers; select mode lists contactsInfos and tracks ticks through the
		// listener below.
		if (doType == DoType.see)
			adapter = new LinkManAdapter(getActivity(), linkUsers);
		else {
			adapter = new SelContactsAdapter(getActivity(), contactsInfos);
			((SelContactsAdapter) adapter).setSelectListener(new ISelContactListener() {
				@Override
				public void onSelectionChanged(ContactsInfo contactsInfo, boolean checked) {
					// The contains check keeps a contact listed once even if reported checked
					// twice. The button reads confirm while at least one contact is ticked, e.g.
					// one ticked gives confirm and unticking it gives cancel.
					synchronized (selectedContacts) {
						if (checked) {
							if (!selectedContacts.contains(contactsInfo))
								selectedContacts.add(contactsInfo);
						} else {
							selectedContacts.remove(contactsInfo);
						}

						if (selectedContacts.size() > 0) {
							cancelButton.setText(getResources().getString(R.string.linkman_search_confirm));
						} else {
							cancelButton.setText(getResources().getString(R.string.linkman_search_cancle));
						}

					}
				}
			});
		}

		listView.setAdapter(adapter);
		adapter.registerDataSetObserver(dataSetObserver);

		// Returning false lets every key fall through to the EditText's normal handling.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptiness is judged on the trimmed text, but the untrimmed text is queried, so "
				// ann" searches the pattern "% ann%".
				searchText = s.toString().trim();
				if (!TextUtils.isEmpty(searchText)) {
					queryContacts(s.toString());
				} else {
					// Clearing the box empties the results and hides the list.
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

		((CustomRelativeLayout) searchBg).setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {
			@Override
			public void onSizeChanged(boolean isKeyShow, int heightDifference) {
				// Stores the keyboard state reported by the layout in the inherited flag that the
				// hide helpers use.
				keyboardVisible = isKeyShow;
			}
		});
		// Firing onTextChanged with empty text starts the screen with an empty, hidden list.
		searchEdit.setText("");

	}

	private void bindClickListeners() {

		cancelButton.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
		// A null listener still makes the frame clickable, so taps inside it are consumed and do
		// not reach the background's close handler.
		editSearchFrame.setOnClickListener(null);
		searchBg.setOnClickListener(this);
	}

	public void setReceiveFragmentListener(ReciveFragmentListener listener) {
		this.receiveListener = listener;
	}

	/**
	 * Passed to SelContactsAdapter, which reports each tick change.
	 */
	public interface ISelContactListener {
		void onSelectionChanged(ContactsInfo contactsInfo, boolean checked);
	}

	/**
	 * Extends the close listener so one activity reference serves both confirming and closing.
	 */
	public interface IReciverFragmentContactSelectListenr extends ReciveFragmentListener {
		void onContactsConfirmed(List<ContactsInfo> contactsIn);
	}

	/**
	 * Builds a LIKE pattern "%keyword%" (keyword "li" gives "%li%") matched against several
	 * columns joined with OR. defaut searches LinkUser email, markName and userName;
	 * contactinfoType searches ContactsInfo email and userName; other types run no query. A null
	 * result or a DbException leaves the previous results in place.
	 */
	private void queryContacts(String keyword) {
		Activity activity = getActivity();
		if (activity != null) {
			try {
				if (this.contactType == ContactType.defaut) {
					List<LinkUser> datas = ((MyApplication) activity.getApplication()).getCurrentDbUtils().findAll(
							Selector.from(LinkUser.class).where("email", "like", ("%" + keyword + "%")).or("markName", "like", ("%" + keyword + "%")).or("userName", "like", ("%" + keyword + "%")));
					if (datas != null) {
						linkUsers.clear();
						linkUsers.addAll(datas);
						adapter.notifyDataSetChanged();
						// The list is made visible only when there are results; it is not hidden
						// here, and an empty result is signalled by the no-data view.
						if(linkUsers.size()>0)
							listView.setVisibility(View.VISIBLE);
					}
				} else if (this.contactType == ContactType.contactinfoType) {
					List<ContactsInfo> datas = ((MyApplication) activity.getApplication()).getCurrentDbUtils().findAll(
							Selector.from(ContactsInfo.class).where("email", "like", ("%" + keyword + "%")).or("userName", "like", ("%" + keyword + "%")));
					if (datas != null) {
						contactsInfos.clear();
						contactsInfos.addAll(datas);
						adapter.notifyDataSetChanged();
						if(linkUsers.size()>0)
							listView.setVisibility(View.VISIBLE);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so analytics time this screen under pageName.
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
		// The background and the cancel icon both close, and only the background also resets the
		// keyboard flag. The button hands over selectedContacts and closes when the confirm
		// listener exists, otherwise it just closes.
		switch (v.getId()) {
		case R.id.search_bg:
			forceHideKeyboard();
			keyboardVisible = false;
			if (receiveListener != null)
				receiveListener.onFragmentClose();
			break;
		case R.id.search_cancle_icon:
			forceHideKeyboard();
			if (receiveListener != null)
				receiveListener.onFragmentClose();
			break;
		case R.id.search_cancle:
			forceHideKeyboard();
			keyboardVisible = false;
			if (contactSelectListener != null) {
				contactSelectListener.onContactsConfirmed(selectedContacts);
				contactSelectListener.onFragmentClose();
			} else if (receiveListener != null)
				receiveListener.onFragmentClose();
			break;
		}
	}

	/**
	 * Runs on every notifyDataSetChanged; shows the no-data view when linkUsers is empty while the
	 * box holds non-blank text.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			if (linkUsers.size() == 0 && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bound check ignores rows beyond linkUsers. Only see mode logs the search and opens
		// the tapped contact's profile by email.
		if (position < linkUsers.size()) {
			if (doType == DoType.see) {
				Tongji.writeSearchLog(MyApplication.getInstance().getCurrentUser().getEmail(), searchText, "2");
				Intent intent = PersonalActivity.createIntent(getActivity(), linkUsers.get(position).getEmail(), PersonalActivity.MODE_CONTACT, true);
				startActivity(intent);
			}
		}
	}

}
