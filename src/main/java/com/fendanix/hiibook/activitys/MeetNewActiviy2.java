/*
 * Screen for creating a new meeting from a typed theme and a chosen colour. Save checks that the
 * text is not empty, then sets isCreating under a lock and posts the theme to "/meeting/check",
 * passing the theme along so the callback gets it back as tempOjb. On code 0 the callback calls
 * createNewMeet. That method builds and inserts the meeting locally on a pool thread, then hands
 * it to the main-thread handler with what 2. The handler broadcasts the meeting, sends it to the
 * server through the controller, clears the flag and closes the screen. Other result codes clear
 * the flag and show a toast.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.email.Account;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MeetNewActiviy2 extends BaseActivity implements View.OnClickListener,HttpPostReceiverListener{

	private View daohangView;
	private Button backButton;
	private Button menuButton;
	private TextView titleView;
	private EditText editView;
	private LinkUser myLinkUser;
	private TextView color1View;
	private TextView color2View;
	private TextView color3View;
	private TextView color4View;
	private TextView color5View;
	private TextView color6View;
	private DisplayMetrics displayMetrics;
	private final String tag = "MeetNewActiviy";
	/**
	 * The account's uuid is added as the "account" extra only when an account is given.
	 */
	public static Intent actionMeetNewActiviyIntent(Context context,Account account) {
		Intent intent = new Intent(context, MeetNewActiviy2.class);
		if (account != null)
			intent.putExtra("account",account.getUuid());
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_new2);
		initIntentData();
		// currentUser is inherited and is dereferenced right away in the next statement, so it
		// must be set by this point.
		currentUser = ((MyApplication) getApplication()).getCurrentUser();
		try {
			// Finds the first LinkUser row whose email equals the current user's email. On
			// DbException the trace is printed and myLinkUser stays null, and createNewMeet adds
			// that value to the user list as it is.
			myLinkUser = ((MyApplication) getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", currentUser.getEmail()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		displayMetrics = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initView();
		initListener();
		// 0 matches no case in colorSel, so the default branch picks a random colour from 1 to 6
		// and one colour is always selected when the screen opens.
		colorSel(0);
	}
	private void initView() {
		daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) daohangView.findViewById(R.id.back);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		titleView = (TextView) daohangView.findViewById(R.id.title);
		backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("创建秘会");
		
		editView = (EditText) findViewById(R.id.editText1);
		
		color1View = (TextView) findViewById(R.id.color1);
		color2View = (TextView) findViewById(R.id.color2);
		color3View = (TextView) findViewById(R.id.color3);
		color4View = (TextView) findViewById(R.id.color4);
		color5View = (TextView) findViewById(R.id.color5);
		color6View = (TextView) findViewById(R.id.color6);
		
	}
	private void initIntentData() {
		
	}
	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		color1View.setOnClickListener(this);
		color2View.setOnClickListener(this);
		color3View.setOnClickListener(this);
		color4View.setOnClickListener(this);
		color5View.setOnClickListener(this);
		color6View.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the stored fields, so each field must hold the
		// view that initListener registered.
		if(v==backButton){
			finish();
		}else if(v==menuButton){
			checkThemeExist();
		}else if(v==color1View){
		    colorSel(1);
		}else if(v==color2View){
			colorSel(2);
		}else if(v==color3View){
			colorSel(3);
		}else if(v==color4View){
			colorSel(4);
		}else if(v==color5View){
			colorSel(5);
		}else if(v==color6View){
			colorSel(6);
		}	
	}
	private void checkThemeExist(){
		String theme = editView.getText().toString().trim();
		if(TextUtils.isEmpty(theme)){
			Toast.makeText(this, "请输入密会内容", Toast.LENGTH_SHORT).show();
		}else{
			// Checking and setting the flag under the lock means a second tap while a request is
			// pending only shows a toast. The flag is cleared by a failure callback or by the
			// handler once the meeting is processed.
			synchronized (this) {
				if(isCreating){
					Toast.makeText(this, "正在发送请求", Toast.LENGTH_SHORT).show();
					return;
				}
				isCreating = true;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", currentUser.getEmail());
			map.put("theme", theme);
			// The theme is passed as the extra object so that recevieReomterDate receives it back
			// as tempOjb and can hand it to createNewMeet.
			HttpController.getInstance(getApplication()).receiverPostData(tag,"/meeting/check",map,theme, this);
		}
		}
	/**
	 * 创建新密会
	 */
	private void createNewMeet(final String theme) {
		// The local insert runs on a pool thread. The result goes back through mhand because the
		// handler's broadcast, toast and finish must run on the main thread.
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				MeetingLinkLocal meetLinkLocal = new MeetingLinkLocal();
				meetLinkLocal.setEmail(currentUser.getEmail());
				meetLinkLocal.setTheme(theme);
				meetLinkLocal.setPhoneType("来自android手机");
				meetLinkLocal.setStatus(1);
				// sendTime is built from the same millisecond value as longtime, so the two fields
				// always agree.
				meetLinkLocal.setLongtime(System.currentTimeMillis());
				meetLinkLocal.setSendTime(new Date(meetLinkLocal.getLongtime()));
				meetLinkLocal.setColor(selColor);
				List<LinkUser> users = new ArrayList<LinkUser>();
				// The creator's own LinkUser is the only initial member of the meeting.
				users.add(myLinkUser);
				meetLinkLocal.setUserList(users);
				
				MeetLocalController.getInstance(getApplication()).insertLocalMeet(currentUser, meetLinkLocal, null);
				com.fendanix.hiibook.utils.Log.i(tag, "插入草稿新密会 localid："+meetLinkLocal.getLocalId());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = meetLinkLocal;
				mhand.sendMessage(msg);
			}
		});
	}
	
	private Random random = new Random();
	private String selColor = "";
	/**
	 * Every circle is reset to its _nor drawable, and then only the chosen one gets its _choose
	 * drawable and sets selColor. For example, num 3 makes color3View red-chosen and sets selColor
	 * to "im_meeting_red". Any num outside 1 to 6 recurses with random.nextInt(6)+1, which is
	 * always in 1 to 6, so the recursion goes at most one level deep.
	 */
	private void colorSel(int num){
		color1View.setBackgroundResource(R.drawable.round_yellow_nor);
		color2View.setBackgroundResource(R.drawable.round_blue_nor);
		color3View.setBackgroundResource(R.drawable.round_red_nor);
		color4View.setBackgroundResource(R.drawable.round_cyan_nor);
		color5View.setBackgroundResource(R.drawable.round_purple_nor);
		color6View.setBackgroundResource(R.drawable.round_green_nor);
		switch (num) {
		case 1:
			color1View.setBackgroundResource(R.drawable.round_yellow_choose);
			selColor = "im_meeting_yellow";
			break;
		case 2:
			color2View.setBackgroundResource(R.drawable.round_blue_choose);
			selColor = "im_meeting_blue";
			break;
		case 3:
			color3View.setBackgroundResource(R.drawable.round_red_choose);
			selColor = "im_meeting_red";
			break;
		case 4:
			color4View.setBackgroundResource(R.drawable.round_cyan_choose);
			selColor = "im_meeting_cyan";
			break;
		case 5:
			color5View.setBackgroundResource(R.drawable.round_purple_choose);
			selColor = "im_meeting_purple";
			break;
		case 6:
			color6View.setBackgroundResource(R.drawable.round_green_choose);
			selColor = "im_meeting_green";
			break;
		 default:
			colorSel(random.nextInt(6)+1);
			break;
		}
	}
	
	/**
	 * 是否正在创建任务
	 */
	private boolean isCreating = false;

	@Override
	public void recevieReomterDate(int code, ResultHead<JsonObject> res, String message, Object tempOjb) {
		if(code == 0){
			if (res.getMethod().contentEquals("/meeting/check")) {
				createNewMeet(tempOjb.toString());
			}
		}else if(code == 2){
			isCreating = false;
			if(res.getMethod().contentEquals("/meeting/check")){
				Toast.makeText(this, "密会主题已经存在", Toast.LENGTH_SHORT).show();
			}
		}else{
			isCreating = false;
			if (res.getMethod().contentEquals("/meeting/check")) {
				Toast.makeText(this, "请求失败!", Toast.LENGTH_SHORT).show();
			}		
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	private Handler mhand = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				/**
				 * 广播新密会，并且发送到网络中
				 */
				MeetingLinkLocal meetLinkLocal =  (MeetingLinkLocal) msg.obj;
				// A null meeting skips the broadcast and the network post, but the flag is still
				// cleared and the screen still closes.
				if(meetLinkLocal == null){
				}else{
					// An empty creator email clears the flag and returns without finish, so the
					// user stays on the screen and can try again.
					if(TextUtils.isEmpty(meetLinkLocal.getEmail())){
						isCreating = false;
						Toast.makeText(MeetNewActiviy2.this, "密会创建者为null", Toast.LENGTH_SHORT).show();
						return;
					}
					meetLinkLocal.setStatus(1);
					Intent intent = new Intent();
					// The broadcast carries the meeting twice, once as JSON and once as a
					// serializable extra, with messageType 1.
					intent.setAction("com.way.messageMeet");
					intent.putExtra("message", GsonUtils.toJson(meetLinkLocal));
					intent.putExtra("obj_seriable", meetLinkLocal);
					intent.putExtra("messageType", 1);
					sendBroadcast(intent);
					MeetLocalController.getInstance(getApplication()).postCreateNewMeet(meetLinkLocal);
				}
				isCreating = false;
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void getMessageMeet(int msgType, UserLocal user, Object obj) {
		
	}
	public interface SelMeetAttachListener{
		/**
		 * 选中了那些附件
		 */
		public void getAtachItem(int type,MeetingAnnexsLocal atachs,int status);
	}
}
