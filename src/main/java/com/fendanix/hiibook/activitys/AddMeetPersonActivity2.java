/*
 * Lets the user pick meeting participants, either by ticking contacts loaded from the local
 * database or by typing email addresses, which become tag views inside receiverEditTitle. When the
 * save button is pressed, the addresses that are not yet members go to "/meeting/add", and a
 * successful reply triggers invite mails. onCreate reads the intent extras, then builds the views,
 * wires the listeners and loads the contacts, in that order. Typed text that gains a space is
 * turned into a tag; other text starts a contact search whose result comes back through mhand.
 * postAddPerson reads meetLinkLocal, which onCreate fills only when the isPost extra is true and
 * the meeting extra is present.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddReceiverActivity.SelReceiverListener;
import com.fendanix.hiibook.adapters.AddReceiverAdapter;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.email.Account;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.AddViewsGroup;
import com.fendanix.hiibook.views.AddViewsGroup.onReceiveViewGroupListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 添加与会人
 */
public class AddMeetPersonActivity2 extends BaseActivity implements
		OnClickListener, HttpPostReceiverListener {

	/**
	 * Key for a MeetingLinkLocal serialized to JSON by GsonUtils; onCreate parses it back only
	 * when EXTRA_ISPOST is true.
	 */
	protected static final String EXTRA_MEET_OBJ = "meetLinkLocal";
	private static final String EXTRA_ALREAD_SELPERSONS = "already_selPerson";
	/**
	 * Read with a default of false, so an intent without this extra never loads the meeting.
	 */
	private static final String EXTRA_ISPOST = "needPost";

	private final String tag = "AddMeetPersonActivity2";
	private TextView titleView;
	private Button backButton, menuButton;

	private ListView listView;
	private AddReceiverAdapter receiverSelAdapter;
	/**
	 * Backs receiverSelAdapter; inidDb fills it once with the stored contacts, minus the current
	 * user and, when a meeting is known, minus its existing members.
	 */
	private List<LinkUser> linkUsers = new ArrayList<LinkUser>();
	/**
	 * In the shown code this list serves only as the lock held by selRecLisnter.
	 */
	private List<LinkUser> selLinkUser = new ArrayList<LinkUser>();
	private DisplayMetrics displayMetrics;
	private View daohangView, line1View;
	private ScrollView scrollView;

	// 已经选择的与会人
	private AddViewsGroup receiverEditTitle;
	private AutoCompleteTextView editText;
	private AutoEamilReceiverAdapter editAdapter;
	private TextView receiverTitle;// 显示选中人列表

	/**
	 * Stays 0 unless the meeting extra was parsed; postAddPerson sends it as the meetingId body
	 * parameter.
	 */
	private int meetId;
	private boolean isPost = false;
	private MeetingLinkLocal meetLinkLocal;

	/**
	 * The account is stored by its uuid under "account" and the meeting as JSON, each only when
	 * non-null; isPost is always put.
	 */
	public static Intent actionAddMeetPersonActivityIntent(Context context,
			Account account, boolean isPost, MeetingLinkLocal obj) {
		Intent i = new Intent(context, AddMeetPersonActivity2.class);
		if (account != null)
			i.putExtra("account", account.getUuid());
		if (obj != null)
			i.putExtra(EXTRA_MEET_OBJ, GsonUtils.toJson(obj));
		i.putExtra(EXTRA_ISPOST, isPost);
		return i;
	}

	/**
	 * Builds on the base intent and adds the already selected persons as a JSON list when that
	 * list is non-null.
	 */
	public static Intent actionIntent(Context context, Account account,
			boolean isPost, MeetingLinkLocal obj, List<LinkUser> alreadSelPersons) {
		Intent i = AddMeetPersonActivity2.actionAddMeetPersonActivityIntent(
				context, account, isPost, obj);
		if (alreadSelPersons != null)
			i.putExtra(EXTRA_ALREAD_SELPERSONS,
					GsonUtils.toJson(alreadSelPersons));
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_add_person2);
		displayMetrics = new DisplayMetrics();
		isPost = getIntent().getBooleanExtra(EXTRA_ISPOST, false);
		if (isPost) {
			// 编辑模式 已加入与会人
			String str = getIntent().getStringExtra(EXTRA_MEET_OBJ);
			if (str != null) {
				meetLinkLocal = GsonUtils.fromJson(str,
						MeetingLinkLocal.class);
				meetId = meetLinkLocal.getMeetingId();
			}
		}

		// The order is needed: initListener attaches to views that initView finds, inidDb notifies
		// the adapter that initView creates, and setReceiverTagShow clicks receiverEditTitle,
		// whose listener is installed in initListener.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initView();
		initListener();
		inidDb();
		setReceiverTagShow(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认键盘收起
	}

	private void initView() {
		daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);

		backButton = (Button) daohangView.findViewById(R.id.back);
		titleView = (TextView) daohangView.findViewById(R.id.title);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);

		titleView.setText("添加与会人");

		listView = (ListView) findViewById(R.id.listView1);
		receiverSelAdapter = new AddReceiverAdapter(this, linkUsers);
		receiverSelAdapter.setSelReceiverListener(selRecLisnter);
		listView.setAdapter(receiverSelAdapter);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		receiverTitle = (TextView) findViewById(R.id.show_receiver);
		line1View = findViewById(R.id.line1);
		receiverEditTitle = (AddViewsGroup) findViewById(R.id.edit_receiver);
		// The input field is inflated on its own and added as the last child of receiverEditTitle,
		// so tags and typing share one group; a threshold of 1 shows suggestions after the first
		// character.
		editText = (AutoCompleteTextView) LayoutInflater.from(this).inflate(
				R.layout.email_name_edit, null);
		editAdapter = new AutoEamilReceiverAdapter(this);
		editText.setAdapter(editAdapter);
		editText.setThreshold(1);
		editText.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
		editText.setDropDownAnchor(line1View.getId());
		receiverEditTitle.addView(editText);
	}

	/**
	 * Ticking a contact writes its email plus a trailing space into editText, and the TextWatcher
	 * then turns that text into a tag; unticking removes the tag that carries the same email.
	 */
	private SelReceiverListener selRecLisnter = new SelReceiverListener() {

		@Override
		public void receiverSelcet(LinkUser linkuser, boolean isSel) {
			synchronized (selLinkUser) {// 邮件
				Log.info(tag, "" + linkuser.getEmail() + ";isSel:" + isSel);
				if (isSel) {
					editText.setText("" + linkuser.getEmail() + " ");
				} else {
					receiverEditTitle.delViewByEmail(linkuser.getEmail());
				}
			}
		}
	};

	// 联系人搜索结果，刷新自动补全列表
	private Handler mhand = new Handler() {

		// what 0 carries either a List of LinkUser from searchLinkmanBykey or null from the
		// TextWatcher for blank text; a list replaces the suggestions and opens the drop-down,
		// null clears them and closes it, each only while editText is on screen.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<LinkUser> temp = (List<LinkUser>) msg.obj;
				if (temp != null) {
					editAdapter.getmList().clear();
					editAdapter.getmList().addAll(temp);
					editAdapter.notifyDataSetChanged();
					if (editText.isShown())
						editText.showDropDown();
				} else {
					editAdapter.getmList().clear();
					editAdapter.notifyDataSetChanged();
					if (editText.isShown())
						editText.dismissDropDown();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		receiverTitle.setOnClickListener(this);
		receiverEditTitle
				.setViewGroupListener(new onReceiveViewGroupListener() {

					@Override
					public void onReceiveViewGroupHeight(int bottomHeight) {
						Log.info(tag,
								"scrollView height:" + scrollView.getHeight()
										+ " line:" + line1View.getBottom());
						// When the scroll view is taller than 300 px, its height is pinned to the
						// current value, then set back to WRAP_CONTENT if line1View ends above
						// that height. Example: height 500 and line bottom 420 end as wrap; line
						// bottom 600 stays pinned at 500.
						if (scrollView.getHeight() > 300) {
							LayoutParams lp = scrollView.getLayoutParams();
							lp.height = scrollView.getHeight();
							scrollView.setLayoutParams(lp);
							scrollView.invalidate();
							listView.invalidate();
							if (line1View.getBottom() < scrollView.getHeight()) {
								LayoutParams lp1 = scrollView
										.getLayoutParams();
								lp1.height = LayoutParams.WRAP_CONTENT;
								scrollView.setLayoutParams(lp1);
								scrollView.invalidate();
								listView.invalidate();
							}
						}

					}
				});
		// Tapping anywhere in the tag group moves focus to editText and forces the soft keyboard
		// open.
		receiverEditTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info(tag, "click 事件:" + v.getId() + " " + editText.isFocused());
				editText.performClick();
				editText.requestFocus();
				editText.setFocusable(true);
				Log.info(tag, "editText 获得焦点 弹出软键盘");
				InputMethodManager imm = (InputMethodManager) editText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		});

		// A picked suggestion is written as its email plus a space, which reaches the same
		// tag-making path in onTextChanged.
		editText.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.info(tag,
						"选中"
								+ editAdapter.getmList().get(position)
										.getEmail());
				editText.setText(editAdapter.getmList().get(position)
						.getEmail()
						+ " ");

			}
		});

		// Enter is handled on key up: non-blank text goes through EmailUtils.checkEmail, where a
		// non-null result is an error message shown as a toast; a valid address becomes a tag and
		// the field is cleared. Enter is always consumed, even on blank text.
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					String temp = editText.getText().toString().trim();
					if (temp.length() > 0) {
						String resultMsg = EmailUtils.checkEmail(temp);
						if (resultMsg != null)
							Toast.makeText(AddMeetPersonActivity2.this,
									resultMsg, Toast.LENGTH_SHORT).show();
						else {
							LinkUser user = new LinkUser();
							user.setEmail(temp);
							TextView textview = generateView(user);
							receiverEditTitle.addList(textview);
							editText.setText("");
						}
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String temp = editText.getText().toString().trim();
					if (temp.length() == 0) {
						Log.info(tag, "del item");
						receiverEditTitle.delRemoview(null);
						return true;
					}
				}
				return false;
			}

		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().lastIndexOf(" ") != -1
						&& s.toString().trim().length() > 0) {
					// 检测是否正确输入email地址
					String resultMsg = EmailUtils.checkEmail(s.toString()
							.trim());
					if (resultMsg != null) {
						Toast.makeText(AddMeetPersonActivity2.this, resultMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						if (!receiverEditTitle.isExistTagByEmail(s.toString()
								.trim())) {
							LinkUser linkUser = new LinkUser();
							linkUser.setEmail(s.toString().trim());
							TextView textview = generateView(linkUser);
							receiverEditTitle.addList(textview);
						}
						editText.setText("");
					}
				} else {
					// Blank text clears the suggestions directly; other text starts a search that
					// posts its result to mhand with what 0.
					if (s.toString().trim().contentEquals("")) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = null;
						mhand.sendMessage(msg);
					} else
						MessageLocalController
								.getInstance(getApplication())
								.searchLinkmanBykey(s.toString().toString(),
										mhand, 0);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, a valid address gets a trailing space, which sends it through
				// onTextChanged to become a tag.
				if (!hasFocus) {
					if (null == EmailUtils.checkEmail(editText.getText()
							.toString().trim()))
						editText.setText(editText.getText().toString().trim()
								+ " ");
				}
			}
		});
	}

	/**
	 * Reuses a view that receiverEditTitle keeps cached when one exists. Newly inflated views get
	 * this activity as their click listener, so onClick removes them when tapped. The label is the
	 * user name, or the trimmed email when the name is null or empty, and the LinkUser is stored
	 * as the view's tag.
	 */
	private TextView generateView(LinkUser linkUser) {
		TextView textview = (TextView) receiverEditTitle.getCacheDelView();
		if (textview == null) {
			textview = (TextView) LayoutInflater.from(this).inflate(
					R.layout.email_name_title, null);
			textview.setOnClickListener(this);
		} else {
			Log.info(tag, "存在缓存view");
		}
		if (linkUser.getUserName() == null
				|| linkUser.getUserName().contentEquals("")) {
			textview.setText(linkUser.getEmail().trim());
		} else
			textview.setText(linkUser.getUserName());
		textview.setTag(linkUser);
		return textview;
	}

	// ------------------------与会人-----------------------------
	private synchronized void setReceiverTagShow(boolean visble) {
		Log.info(tag, "setReceiverTagShow:" + visble);
		// true shows the editable group, hides the summary, places line1 below the group and
		// clicks it to focus input; false shows the comma-joined addresses from getAllData and
		// places line1 below that summary.
		if (visble) {
			receiverEditTitle.setVisibility(View.VISIBLE);
			receiverTitle.setVisibility(View.INVISIBLE);

			// 将line1 插入 收件人列表 下面
			RelativeLayout.LayoutParams rela = (android.widget.RelativeLayout.LayoutParams) line1View
					.getLayoutParams();
			rela.addRule(RelativeLayout.BELOW, R.id.edit_receiver);
			line1View.setLayoutParams(rela);
			receiverEditTitle.performClick();
		} else {
			receiverEditTitle.setVisibility(View.INVISIBLE);
			Log.info(tag, "收件人列表:" + receiverEditTitle.getAllData());
			receiverTitle.setText(receiverEditTitle.getAllData());
			receiverTitle.setVisibility(View.VISIBLE);
			// 将lin1 插入 receiverTitle 下面
			RelativeLayout.LayoutParams rela = (android.widget.RelativeLayout.LayoutParams) line1View
					.getLayoutParams();
			rela.addRule(RelativeLayout.BELOW, R.id.show_receiver);
			line1View.setLayoutParams(rela);
		}
	}

	// ------------------------end 与会人-----------------------------
	private void inidDb() {
		// Creates the LinkUser table if needed, then loads every contact except the one whose
		// email equals the current user's, ordered by email. On DbException the stack trace is
		// printed and linkUsers keeps whatever it already held.
		try {
			// 本地搜索提示
			((MyApplication) getApplication()).getCurrentDbUtils()
					.createTableIfNotExist(LinkUser.class);
			List<LinkUser> temp = ((MyApplication) getApplication())
					.getCurrentDbUtils().findAll(
							Selector
									.from(LinkUser.class)
									.where("email", "<>",
											currentUser.getEmail())
									.orderBy("email", false));
			if (meetLinkLocal != null) {
				// 排除已加入的与会人
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						if (!meetLinkLocal.getAllUsers().contains(
								temp.get(i).getEmail()))
							linkUsers.add(temp.get(i));
					}

				}

			} else {
				linkUsers.addAll(temp);
			}

			receiverSelAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// backButton and menuButton are Buttons and so also TextViews; they must be tested before
		// the instanceof branch, which treats any other TextView, meaning a tag view, as one to
		// remove.
		if (v == backButton) {
			hideKeyboard();
			finish();
		} else if (v == receiverTitle) {
			setReceiverTagShow(true);
		} else if (v == menuButton) {
			postAddPerson();
		} else if (v instanceof TextView){
			receiverEditTitle.delRemoview(v);
		}

	}

	/**
	 * getAllData is split on commas, and each part is trimmed. Blank parts and the current user's
	 * address are skipped, existing members are only logged, and each remaining address is added
	 * as its own repeated "email" parameter. Example: "a@x, me@x, b@x", with me@x as the user and
	 * a@x a member, sends only b@x. If no new address remains, a toast is shown and nothing is
	 * posted.
	 */
	private void postAddPerson() {
		RequestParams params = new RequestParams();
		String temp = receiverEditTitle.getAllData();
		if (!TextUtils.isEmpty(temp)) {
			String[] emails = temp.split(",");
			// /meeting/add
			params.addBodyParameter("meetingId", meetId + "");
			boolean isHasNewPerson = false;
			for (int i = 0; i < emails.length; i++) {
				if(TextUtils.isEmpty(emails[i].trim()))
					continue;
				if (!emails[i].trim().contentEquals(currentUser.getEmail())) {
					if (meetLinkLocal.getAllUsers().contains(
							emails[i].trim())) {
						Log.info(tag,
								emails[i].trim() + "已经是密会成员");
					} else {
						isHasNewPerson = true;
						params.addBodyParameter("email", emails[i].trim());
					}
				}
			}
			if (!isHasNewPerson) {
				Toast.makeText(this, "已经是密会成员了", Toast.LENGTH_SHORT).show();
			} else
				HttpController
						.getInstance(getApplication())
						.receiverPostDataXutils(tag, "/meeting/add", params,
								null, this);
		} else {
			Toast.makeText(this, "请选择需要添加(不包含自己)的密会成员",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Code 0 means success: the result is parsed into LinkUser objects, invite mails go to them
	 * from the current account, and the back button's click hides the keyboard and finishes. Any
	 * other code shows a failure toast and keeps the screen open.
	 */
	@Override
	public void recevieReomterDate(int code, ResultHead<JsonObject> res,
			String message, Object tempOjb) {
		if (code == 0) {
			// 请求成功
			List<LinkUser> addUsers = GsonUtils.resultToList(res,
					LinkUser.class);
			if (null != addUsers )
				MailSendController.getInstance(getApplication()).mailMeetInviteNewPersons(account, addUsers, currentUser);
			backButton.performClick();
		} else {
			Toast.makeText(this, "添加密会成员失败!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Left empty, so meet messages delivered through the base class have no effect here.
	 */
	@Override
	protected void getMessageMeet(int msgType, UserLocal user, Object obj) {

	}

}
