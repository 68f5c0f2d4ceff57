/*
 * Shows one meeting's reply thread as a chat screen and lets the user send text, pictures, videos,
 * files and voice recordings into it. Stored replies are loaded page by page through
 * MeetLocalController, returned to replyMsg, and merged into msgList, which the adapter shows in
 * ascending longtime order. Each outgoing reply is stored locally, added to the list through the
 * mhand handler (what 2, then 4 to scroll to the bottom), and has its files uploaded through
 * FileUpdownController or its text posted to "/meetingReply/save". recevieReomterDate and
 * getFileUpDownData then write the result back as a status (1 while sending, 2 once the server
 * confirms, 3 after a failed post). Work done on pool threads reaches the views only through mhand
 * or runOnUiThread. The headset receiver and the proximity sensor switch audio between speaker and
 * earpiece.
 */
package com.fendanix.hiibook.activitys;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetDetailAdapter2;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.email.Account;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.interfaces.MeetReplyMsg;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.netclient.res.MediaEmailLocal;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.RecordUtil.OnReceiveStopListener;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.TextUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.CustomRelativeLayout;
import com.fendanix.hiibook.views.MyDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every toolbar and menu view, receives the HTTP callbacks for
 * posted replies and meeting deletion or quitting, and receives proximity sensor readings while
 * resumed.
 */
public class MeetDetailActiviy2 extends BaseActivity implements
		OnClickListener ,HttpPostReceiverListener ,SensorEventListener  {
	/**
	 * Serves both as the log tag and as the request tag handed to HttpController with every post.
	 */
	private String tag = "MeetDetailActiviy2" ;
	/**
	 * Created lazily by setVoiceModeSpeakerPhoneOn the first time audio routing changes.
	 */
	private AudioManager audioManager ;
	
	private MeetDetailAdapter2 meetBaseAdapter ;
	/**
	 * 传递过来的密会对象
	 */
	private MeetingLinkLocal meetDetails ;
	
	/**
	 * Read from the launching intent; when true, the first history page is loaded around
	 * meetDetails.getMeetRlyNew(), and mhand's what 3 marks that reply and scrolls to it.
	 */
	private boolean isNeedLocation = false;
	
	/**
	 * Keys shared by actionIntent, which writes the extras, and onCreate, which reads them back.
	 */
	private final static String EXTRA_MEETDETAILS = "meet_details";
	private final static String EXTRA_NEEDLOCATION = "msg_need_location";
	
	
	/*************一些标识位***********************/
	/**
	 * 最底下的那一条消息
	 */
	private MeetingReplyLinkLocal tempLast = null;
	/**
	 * Local id passed to the paging load as the history anchor; 0 for the first load, then taken
	 * from tempLast on each pull-to-refresh.
	 */
	private long historyLocalId = 0;
	/**
	 * 当前录音 状态
	 */
	private int mRecord_State = 0;
	
	
	/***********控件********************/
	private View topMenuLeftContaner;
	private TextView topMenuLeftView;
	
	private View topMenuRightContaner;
	private TextView topMenuRightView;
	
	private Button backButton ;
	private TextView titleView ;
	private Button munuButton ;
	private View daohangView ;
	
	private View bottomMenuView ;
	
	
	
	/**
	 * 文本对话编辑器
	 */
	private EditText editView ;
	private View textRlyView ;
	
	private View photoSendView;
	private View takePicSendView;
	private View fileSendView ;
	private View voiceSendView ;
	private View videoSendView ;
	private TextView rlySendView ;
	
	private XListView listView ;
	
	private LayoutInflater inflater ;
	
	 /**
	  * Values for mRecord_State: touch-down moves it to RECORD_ING and a release that stops the
	  * recorder moves it to RECORD_ED, so a second touch-down cannot start a recorder that is
	  * already running.
	  */
	 private static final int RECORD_NO = 0; // 不在录音
	    private static final int RECORD_ING = 1; // 正在录音
	    private static final int RECORD_ED = 2; // 完成录音
	/**
	 * 语音view
	 */
	private AnimationDrawable animationDraw ;
	private View voiceRecordingIconView ;
	private ImageView recordingToastIconView ;
	private TextView recordingToastTextView ;
	
	/**
	 * Proximity sensor registered in onResume and unregistered in onPause, so readings only arrive
	 * while the screen is in front.
	 */
	private Sensor mSensor;
    private SensorManager sensorManager;
    
    /**
     * Its tag holds a Boolean that the click handler reads and inverts before calling
     * setVoiceModeSpeakerPhoneOn; initView seeds it with true.
     */
    private TextView voiceModeView ;
    
    /**
     * Shown as the copy action; its tag holds the single selected text reply, and a click copies
     * that reply's content only when the tag is non-null.
     */
    private TextView zhuanfaView ;
    private TextView zhuanfaAttachView ;
    
	/**
	 * Extras must be read before initView because initView reads the meeting theme and the owner
	 * email from meetDetails. mHandlerListview must exist before initListener, whose refresh
	 * callbacks post to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_detail2);
		
		inflater = LayoutInflater.from(this);
		
		meetDetails = (MeetingLinkLocal) getIntent().getSerializableExtra(EXTRA_MEETDETAILS);
		isNeedLocation = getIntent().getBooleanExtra(EXTRA_NEEDLOCATION, false);
		
		
		// The proximity sensor is looked up once here; onSensorChanged compares each reading
		// against its maximum range.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 声明一个传感器对象
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Created on the main thread, so the delayed refresh runnables posted to it run on the UI
        // thread and can touch the list view.
        mHandlerListview = new Handler() ;
		initView();
		initListener() ;
		
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
		// state right away and routing is set before any voice is played.
		IntentFilter fileter = new IntentFilter() ;
		fileter.addAction(Intent.ACTION_HEADSET_PLUG) ;
		registerReceiver(broadcastReceive, fileter);
		
		// Marks this meeting's messages as read for the current user before the first page is
		// shown.
		MeetLocalController.getInstance(getApplication()).updateMeetMsgReadStateBymeeting(currentUser, meetDetails);
		// Both loads answer asynchronously through replyMsg, which forwards the page to mhand as
		// what 3.
		if(isNeedLocation){
			MeetLocalController.getInstance(getApplication()).getLocalMeetMsgDividerByLocalIdOnLocation(
		                currentUser, meetDetails, meetDetails.getMeetRlyNew(), 0,replyMsg);
		}else{
			// On first entry tempLast is null and historyLocalId is 0, which asks for the newest
			// page.
			MeetLocalController.getInstance(getApplication()).getLocalMeetMsgDividerByLocalId(
	                currentUser, meetDetails, tempLast, historyLocalId,replyMsg);
		}
		
	}
	
	/**
	 * Per the headset broadcast's "state" extra, 0 (unplugged) routes voice to the speaker and 1
	 * (plugged) routes it to the earpiece; intents without the extra are ignored.
	 */
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver (){

		@Override
		public void onReceive(Context context, Intent intent) {
			 // Any other state value leaves routing unchanged.
			 if(intent.hasExtra("state")){  
		            if (intent.getIntExtra("state", 0) == 0) { 
		            	Log.info(tag, "耳机拔出扬声器模式" );
		            	setVoiceModeSpeakerPhoneOn(true) ;
		            }else if(intent.getIntExtra("state", 0) == 1){
		            	Log.info(tag, "耳机插入听筒模式" );
		            	setVoiceModeSpeakerPhoneOn(false) ;
		            }
			 }
		}
		
	} ;
	
	/**
	 * Convenience overload that opens the thread without jumping to a particular reply.
	 */
	public static Intent actionIntent(Context context, Account account,MeetingLinkLocal detail) {
		return actionIntent(context, account, detail, false);
	}
	/**
	 * The meeting goes in as a Serializable extra because onCreate reads it back with
	 * getSerializableExtra.
	 */
	public static Intent actionIntent(Context context, Account account,MeetingLinkLocal detail ,boolean isNeedLocation) {
		Intent intent = new Intent(context, MeetDetailActiviy2.class);
		 // Only the account's uuid is stored, and only when an account is given; the rest of this
		 // class never reads that extra.
		 if (account != null) {
	            intent.putExtra("account", account.getUuid());
	        }
		intent.putExtra(EXTRA_MEETDETAILS, detail);
		intent.putExtra(EXTRA_NEEDLOCATION, isNeedLocation);
		return intent;
	}
	
	 /**
	  * Looks up and styles every view once; the adapter, menus and keyboard listener set up here
	  * are reused for the activity's whole life.
	  */
	 private void initView() {
		voiceRecordingIconView = findViewById(R.id.voice_recording_view) ;
		 recordingToastIconView = (ImageView) voiceRecordingIconView.findViewById(R.id.icon );
		 recordingToastTextView = (TextView) voiceRecordingIconView.findViewById(R.id.text ) ;
		 
		 ImageView bgImage = (ImageView) findViewById(R.id.meet_bg) ;
		 // The chat background bitmap is scaled to the full screen width and height before it is
		 // set, so it covers the whole screen.
		 Bitmap bitmap = ImageUtils.createScaledBitmap(ImageUtils.readBitMap(this, R.drawable.mail_chat_bg), ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
		 bgImage.setImageBitmap(bitmap);
		 
		 /******************顶部导航栏*******************/
		 daohangView = findViewById(R.id.main_title) ;
		 daohangView.setBackgroundResource(R.drawable.main_title_bg);
		 backButton = (Button) daohangView.findViewById(R.id.back);
		 titleView = (TextView) daohangView.findViewById(R.id.title);
		 munuButton = (Button) daohangView.findViewById(R.id.menu);
		 
		 backButton.setBackgroundResource(R.drawable.button_back_sel);
		 titleView.setText(meetDetails.getTheme());
		 munuButton.setBackgroundResource(R.drawable.button_meet_my_sel);
		 munuButton.setVisibility(View.VISIBLE) ;
		 /********************listview**********************************/
		 listView = (XListView) findViewById(R.id.listView1);
		 // The adapter is given msgList itself, so every add, remove or sort on that list shows
		 // after notifyDataSetChanged; the field must never be replaced with another list.
		 meetBaseAdapter = new MeetDetailAdapter2(this, msgList);
		 meetBaseAdapter.setCurrentUser(currentUser);
		 meetBaseAdapter.setListerner(listener);
		 listView.setAdapter(meetBaseAdapter);
		 meetBaseAdapter.notifyDataSetChanged();
		 
		 /******************bottome_menu***********************************/
		 //顶部导航栏右边
		 topMenuLeftContaner = findViewById(R.id.left);
		 topMenuLeftView = (TextView) topMenuLeftContaner.findViewById(R.id.leftIcon);
		 // The invite icon gets its disabled look when the current user's email differs from the
		 // meeting's email; onClick repeats the same check before opening the add-member screen.
		 if(!currentUser.getEmail().contentEquals(meetDetails.getEmail())){
			 topMenuLeftView.setBackgroundResource(R.drawable.meet_invite_dis);
		 }
		 
		 topMenuRightContaner = findViewById(R.id.right);
		 topMenuRightView = (TextView) topMenuRightContaner.findViewById(R.id.rightIcon);
		 
		 //底部发送信息栏
		 editView = (EditText) findViewById(R.id.meetEdit);
		 //发送栏位图标
		 View bottomGoupView = findViewById(R.id.bottome_edit);
		 textRlyView = bottomGoupView.findViewById(R.id.word);
		 
		 ImageView image = (ImageView) textRlyView.findViewById(R.id.menu_icon );
		 image.setImageResource(R.drawable.meet_chat_text_nor) ;
		 
		 photoSendView = bottomGoupView.findViewById(R.id.pic);
		 image = (ImageView) photoSendView.findViewById(R.id.menu_icon );
		 image.setImageResource(R.drawable.meet_chat_photo_nor) ;
		 
		 takePicSendView = bottomGoupView.findViewById(R.id.take_pic);
		 image = (ImageView) takePicSendView.findViewById(R.id.menu_icon );
		 image.setImageResource(R.drawable.meet_chat_camera_nor) ;
		 
		 voiceSendView = bottomGoupView.findViewById(R.id.vocie);
		 
		 videoSendView = bottomGoupView.findViewById(R.id.video);
		 image = (ImageView) videoSendView.findViewById(R.id.menu_icon );
		 image.setImageResource(R.drawable.meet_chat_video_nor) ;
		 
		 fileSendView = bottomGoupView.findViewById(R.id.file);
		 image = (ImageView) fileSendView.findViewById(R.id.menu_icon );
		 image.setImageResource(R.drawable.meet_chat_file_nor) ;
		 
		 rlySendView = (TextView) bottomGoupView.findViewById(R.id.meetSend) ;
		 
		 bottomMenuView = findViewById(R.id.bottome_menu) ;
		 
		 voiceModeView = (TextView)findViewById(R.id.voice_mode) ;
		 // Seeds the speaker-state Boolean that the voice mode click reads.
		 voiceModeView.setTag(true) ;
		 
		 zhuanfaView = (TextView) findViewById(R.id.zhuanfa);
		 // The action is set to copy; updateMenuBycheckBoxSel decides when it is shown and
		 // enabled.
		 zhuanfaView.setText("复制") ;
		 zhuanfaAttachView = (TextView) findViewById(R.id.zhuanfaWidthAttach);
         zhuanfaAttachView.setVisibility(View.GONE) ;
         deleteView = (TextView) findViewById(R.id.delete);
         
         // One dialog instance is reused for every resend confirmation; clickItem replaces its
         // listener each time.
         myDialog = new MyDialog(this, R.style.framedialog) ;
         
         /*************键盘弹出监听***********************/
         final CustomRelativeLayout relativelayout = (CustomRelativeLayout) findViewById(R.id.bg);
 		 // Keeps the visible rows in place when the soft keyboard opens or closes. Example: first
 		 // row top at -20 and keyboard height 600 gives setSelectionFromTop(first, -620) on open,
 		 // moving the content up by the keyboard's height. On close, a list that was scrolled to
 		 // the bottom jumps back to the end once; otherwise the offset is increased by the height.
 		 relativelayout.setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {
 				@Override
 				public void onChanged(boolean showKeyboard , final int height) {
 					Log.info(tag, "showKeyboard "+showKeyboard +" "+height+" "+distace);
 					// The offset is captured before the post so the runnable uses the position
 					// from before the resize.
 					distace = listView.getChildAt(0).getTop() ;
 					if (showKeyboard) {
 						listView.post(new Runnable() {
 							public void run() {
 								listView.setSelectionFromTop(listView.getFirstVisiblePosition()
 										, distace - height);
 							}
 						});
 						
 					}else{
 						listView.post(new Runnable() {
 							public void run() {
 								// currentIsBottom is set by scrollMyListViewToBottom and cleared
 								// here, so the jump to the end happens only once after a scroll to
 								// the bottom.
 								if(currentIsBottom){
 									listView.setSelection(meetBaseAdapter.getCount()) ;
 									currentIsBottom = false ;
 								}else{
	 								listView.setSelectionFromTop(listView.getFirstVisiblePosition()
	 										, distace + height);
 								}
 							}
 						});
 					}
 				}
 			});
 		 /************************************************/
	 }
	 
	 /**
	  * Wires every control to onClick, which tells them apart by object identity, and sets up
	  * pull-to-refresh for older history.
	  */
	 private void initListener(){
		 voiceModeView.setOnClickListener(this) ;
		 zhuanfaView.setOnClickListener(this) ;
		 deleteView.setOnClickListener(this) ;
		 backButton.setOnClickListener(this) ;
		 munuButton.setOnClickListener(this) ;
		 topMenuLeftView.setOnClickListener(this) ;
		 topMenuRightView.setOnClickListener(this) ;
		 // The containers forward taps to their inner icons so that onClick's identity checks
		 // against topMenuLeftView and topMenuRightView still match.
		 topMenuLeftContaner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topMenuLeftView.performClick();
			}
		});
		 topMenuRightContaner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					topMenuRightView.performClick();
				}
			});
		 photoSendView.setOnClickListener(this) ;
		 takePicSendView.setOnClickListener(this);
		 voiceSendView.setOnClickListener(this) ;
		 videoSendView.setOnClickListener(this) ;
		 fileSendView.setOnClickListener(this) ;
         rlySendView.setOnClickListener(this) ;
		 
         // Only pull-down is enabled, and it loads older messages; pull-up loading stays off.
         listView.setPullLoadEnable(false);
 		 listView.setPullRefreshEnable(true);
 		 listView.setXListViewListener(new XListView.IXListViewListener() {

 			@Override
 			public void onRefresh() {
 				// The page request is issued 2000 ms after the pull.
 				mHandlerListview.postDelayed(new Runnable() {
 					@Override
 					public void run() {
 						// With a known anchor, paging continues from its local id. Otherwise the
 						// message with the smallest local id becomes the anchor; for example,
 						// local ids 12, 9 and 15 select 9.
 						if(tempLast != null){
 						    historyLocalId = tempLast.getLocalId() ;
 						}else{
 							for(int i=0;i<msgList.size();i++){
 								if(tempLast == null){
 									tempLast = msgList.get(i) ;
 								}else if(tempLast.getLocalId() > msgList.get(i).getLocalId()){
 									tempLast = msgList.get(i) ;
 								}
 							}
 						}
 						// The page comes back later through replyMsg, which resets tempLast to the
 						// last element of the returned page and prepends the page through mhand's
 						// what 3.
 						MeetLocalController.getInstance(getApplication()).getLocalMeetMsgDividerByLocalId(
 				                currentUser, meetDetails, tempLast, historyLocalId,replyMsg);
 						meetBaseAdapter.notifyDataSetChanged();
 						listView.stopRefresh();
 						listView.stopLoadMore();
 						listView.setRefreshTime("刚刚");
 					}
 				}, 2000);
 			}

 			@Override
 			public void onLoadMore() {
 				// Because pull-up is disabled this only ends the spinner and redraws; no data is
 				// loaded.
 				mHandlerListview.postDelayed(new Runnable() {
 					@Override
 					public void run() {
 						meetBaseAdapter.notifyDataSetChanged();
 						listView.stopRefresh();
 						listView.stopLoadMore();
 						listView.setRefreshTime("刚刚");
 					}
 				}, 2000);
 			}
 		});
	 }
	 
	 /**
	  * Registering here and unregistering in onPause keeps the sensor off while the screen is
	  * hidden.
	  */
	 @Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	 
	 @Override
	protected void onPause() {
			super.onPause();
			sensorManager.unregisterListener(this);
		}
	 
	 /**
	  * Releases any recorder or player when the screen stops; the voice popup and voice playback
	  * create a new RecordUtil whenever the field is null.
	  */
	 @Override
	protected void onStop() {
			super.onStop();
			if(mRecordUtil != null){
				mRecordUtil.release();
				mRecordUtil = null ;
			}
		}
	 
	 /**
	  * Puts audio back on the speaker and drops the headset receiver registered in onCreate.
	  */
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		setVoiceModeSpeakerPhoneOn(true) ;
		unregisterReceiver(broadcastReceive);
		
		// msgList is kept in ascending longtime order, so its last element is the newest reply;
		// that reply is stored on the meeting and broadcast under the "com.way.objUpdate" action
		// with the meeting object. Nothing is broadcast when the list is empty.
		if(msgList.size()>0){
    		 meetDetails.setMeetRlyNew(msgList.get(msgList.size()-1));
    		 Intent intent = new Intent() ;
	    	 intent.setAction("com.way.objUpdate") ;//action与接收器相同
	    	 intent.putExtra("obj_seriable", meetDetails) ;
	    	 sendBroadcast(intent) ;
    	 }
	 }
	 
	 /**
		 * 选择联系人跳转
		 */
		private final int SEL_LINKMAN = 112 ;
		
	 /**
	  * Handles results from the picture, video, phone-file and attachment pickers. Each result
	  * becomes one or more attachment replies that are stored locally, uploaded and added to the
	  * list.
	  */
	 @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 Log.info(tag, "resultCode:"+requestCode+" "+requestCode+" "+data);
		 // A result with data closes the attachment-source popup that launched the picker.
		 if(data != null && popWindowSel != null){
			 popWindowSel.dismiss() ;
		 }
		 // File checks, content queries and local database writes run on a pool thread; list
		 // changes go back through mhand and toasts through runOnUiThread.
		 ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			   @Override
			public void run() {
		 // The painting screen must answer with SELECT_TUYA as its result code as well as the
		 // request code. Its "selCamera" extra is a file path, and a reply is built only when that
		 // file exists.
		 if(resultCode == ResultCode.SELECT_TUYA && requestCode == ResultCode.SELECT_TUYA){
			 String selAttachStr = data.getExtras().getString("selCamera");
			 File file = new File(selAttachStr) ;
			 if(file.exists()){
				 MeetingAnnexsLocal attachImg = new MeetingAnnexsLocal() ;
				 attachImg.setAnnexName(FileUtils.getFileName(selAttachStr));
				 attachImg.setFileType(FileTypeUtil.getFileType(selAttachStr));
				 attachImg.setLocalPath(selAttachStr);
				 // The annex path made by generateNewFilePath is the name later sent to the server
				 // in annexFile, while localPath keeps the original file.
				 attachImg.setAnnexPath(FileUtils.generateNewFilePath(selAttachStr, 1));
				 
				 // Type 2 marks an attachment reply, the type that sendRlyMsg re-uploads and
				 // anylizeClickAction opens by file type. longtime copies replyTime's milliseconds
				 // because the list is sorted by it.
				 MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
				 meetReplyLink.setEmail(currentUser.getEmail());
				 meetReplyLink.setPhoneType("来自android手机");
				 meetReplyLink.setType(2);
				 meetReplyLink.setReadState(1);
				 meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
				 meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
				 meetReplyLink.setMeetingId(meetDetails.getMeetingId());
				 
				 List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<>() ;
				 meetingAnnexs.add(attachImg) ;
				 
				 meetReplyLink.setMeetingAnnexs(meetingAnnexs);
				 
				 // The reply is stored locally before upload. The upload receives the reply object
				 // and attachment index 0, and its progress comes back through getFileUpDownData,
				 // which matches replies by meeting id and local id.
				 MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
				 FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(attachImg.getLocalPath(), true,meetReplyLink , 0, null);
				 
				 // mhand runs on the main thread: what 2 appends and re-sorts the reply, and what
				 // 4 then scrolls to the bottom.
				 Message msg = new Message() ;
				 msg.what = 2 ;
				 msg.obj = meetReplyLink ;
				 mhand.sendMessage(msg) ;
				 mhand.sendEmptyMessage(4) ;
			 }
		 }else if(resultCode == ResultCode.SELECT_CAMERA_VIDEO && requestCode == ResultCode.SELECT_CAMERA_VIDEO){//录像
			 String selCameraVideoPath = data.getExtras().getString("selCameraVideo");
			 
			 MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
			 meetReplyLink.setEmail(currentUser.getEmail());
			 meetReplyLink.setPhoneType("来自android手机");
			 meetReplyLink.setType(2);
			 meetReplyLink.setReadState(1);
			 meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
			 meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
			 meetReplyLink.setMeetingId(meetDetails.getMeetingId());
			 
			 List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<>() ;
			 
			 MeetingAnnexsLocal attach = new MeetingAnnexsLocal() ;
			 attach.setAnnexName(FileUtils.getFileName(selCameraVideoPath));
			 attach.setLocalPath(selCameraVideoPath);
			 attach.setFileType(9);
			 attach.setAnnexPath(FileUtils.generateNewFilePath(selCameraVideoPath, 1));
			 
			 meetingAnnexs.add(attach);
			 meetReplyLink.setMeetingAnnexs(meetingAnnexs);
			 
			 MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
			 FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(attach.getLocalPath(), true,meetReplyLink , 0, null);
			 
			 Message msg = new Message() ;
			 msg.what = 2 ;
			 msg.obj = meetReplyLink ;
			 mhand.sendMessage(msg) ;
			 mhand.sendEmptyMessage(4) ;
		 }else if(requestCode == ResultCode.SELECT_PHONE_ATTACH && data != null){
				 String path = data.getExtras().getString("selAttach");
				 MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
				 meetReplyLink.setEmail(currentUser.getEmail());
				 meetReplyLink.setPhoneType("来自android手机");
				 meetReplyLink.setType(2);
				 meetReplyLink.setReadState(1);
				 meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
				 meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
				 meetReplyLink.setMeetingId(meetDetails.getMeetingId());
				 
				 List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<>() ;
				 
				 MeetingAnnexsLocal attach = new MeetingAnnexsLocal() ;
				 attach.setAnnexName(FileUtils.getFileName(path));
				 
				 attach.setLocalPath(path);
				 attach.setFileType(FileTypeUtil.getFileType(path));
				 attach.setAnnexPath(FileUtils.generateNewFilePath(path, 1));
				 // The size is stored as text from FileSizeUtil in unit 1 alongside the annex.
				 attach.setLength(""+FileSizeUtil.getFileOrFilesSize(attach.getLocalPath(),1));
				 
				 meetingAnnexs.add(attach);
				 meetReplyLink.setMeetingAnnexs(meetingAnnexs);
				 
				 MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
				 FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(attach.getLocalPath(), true,meetReplyLink , 0, null);
				 
				 Message msg = new Message() ;
				 msg.what = 2 ;
				 msg.obj = meetReplyLink ;
				 mhand.sendMessage(msg) ;
				 mhand.sendEmptyMessage(4) ;
			 }else if(requestCode == ResultCode.SELECT_PHOTO && data != null){//点击取得照片
			 Uri uri = data.getData();
            ContentResolver cr = MeetDetailActiviy2.this.getContentResolver();

            Cursor cursor = cr.query(uri, proj, null, null, null);
            String img_path = null ;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    img_path = cursor.getString(actual_image_column_index);
                }
                // Document Uris have no DATA column entry, so the path is looked up again by image
                // _ID in external media.
                if(img_path == null){
                    String wholeID = Utils.getDocumentId(uri) ;
                    // The id is the part after the colon; for example, a document id "image:42"
                    // yields "42".
                    String id = wholeID.split(":")[1];  
                    String[] column = { MediaStore.Images.Media.DATA };     
                    String sel = MediaStore.Images.Media._ID + "=?";  
                    cursor = getContentResolver().  
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
                                                    column, sel, new String[]{ id }, null);  
                    int columnIndex = cursor.getColumnIndex(column[0]);       
                    if (cursor.moveToFirst()) {  
                    	 img_path = cursor.getString(columnIndex); 
                    }
                }
                cursor.close(); 
                // A toast is shown on the UI thread when neither lookup produced a path, and no
                // reply is created.
                if(img_path == null){
                	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Toast.makeText(MeetDetailActiviy2.this, "获取系统图片失败", Toast.LENGTH_SHORT).show();
						}
					});
                }else{
                	 MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
					 meetReplyLink.setEmail(currentUser.getEmail());
					 meetReplyLink.setPhoneType("来自android手机");
					 meetReplyLink.setType(2);
					 meetReplyLink.setReadState(1);
					 meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
					 meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
					 meetReplyLink.setMeetingId(meetDetails.getMeetingId());
					 
					 List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<>() ;
					 MeetingAnnexsLocal attach = new MeetingAnnexsLocal() ;
					 attach.setAnnexName(FileUtils.getFileName(img_path));
					 attach.setLocalPath(img_path);
					 attach.setFileType(FileTypeUtil.getFileType(img_path));
					 attach.setAnnexPath(FileUtils.generateNewFilePath(img_path, 1));
					 meetingAnnexs.add(attach) ;
					 meetReplyLink.setMeetingAnnexs(meetingAnnexs);
					 MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
					 FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(attach.getLocalPath(), true,meetReplyLink , 0, null);
					 
					 Message msg = new Message() ;
					 msg.what = 2 ;
					 msg.obj = meetReplyLink ;
					 mhand.sendMessage(msg) ;
					 mhand.sendEmptyMessage(4) ;
                }
            }
		 }else if(requestCode == ResultCode.SELECT_ATTACH && data != null){//附件
			 String selAttachStr = data.getExtras().getString("selAttach");
			 List<MailAttachment> temp = GsonUtils.getListMailAttachment(selAttachStr) ;
			 
			 if(temp != null){
				 Log.info(tag, "收到附件个数"+temp.size());
				 for(int i=0;i<temp.size();i++){
					 MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
					 meetReplyLink.setEmail(currentUser.getEmail());
					 meetReplyLink.setPhoneType("来自android手机");
					 meetReplyLink.setType(2);
					 meetReplyLink.setReadState(1);
					 meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
					 meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
					 meetReplyLink.setMeetingId(meetDetails.getMeetingId());
					 
					 List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<>() ;
					 
					 MeetingAnnexsLocal attach = new MeetingAnnexsLocal() ;
					 attach.setAnnexName(FileUtils.getFileName(temp.get(i).getPath()));
					 attach.setLocalPath(temp.get(i).getPath());
					 // A failure while detecting the type is only printed, leaving the annex's
					 // file type unset and the reply still sent.
					 try {
						 attach.setFileType(FileTypeUtil.getFileType(attach.getAnnexName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					 attach.setLength(""+FileSizeUtil.getFileOrFilesSize(attach.getLocalPath(),1));
					 attach.setAnnexPath(FileUtils.generateNewFilePath(temp.get(i).getPath(), 1));
					 
					 meetingAnnexs.add(attach) ;
					 meetReplyLink.setMeetingAnnexs(meetingAnnexs);
					 MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
					 // Each reply carries a single annex here, so this loop uploads once with
					 // index 0.
					 for(int j=0;j<meetReplyLink.getMeetingAnnexs().size();j++){
							 FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(meetReplyLink.getMeetingAnnexs().get(j).getLocalPath(), true,meetReplyLink , j, null);
					 }
					 
					 Message msg = new Message() ;
					 msg.what = 2 ;
					 msg.obj = meetReplyLink ;
					 mhand.sendMessage(msg) ;
					 mhand.sendEmptyMessage(4) ;
				 }
			 }else{
				 Log.info(tag, "gson解析为Null "+selAttachStr);
			 }
			 
		 }else if(requestCode == SEL_LINKMAN){
			 
		 }
				   }
			 
		 });
			
		
	}
	
	 /**
	  * Posting lets the adapter lay out new rows first. setSelection with the item count selects
	  * past the last row, which shows the end of the list. The flag tells the keyboard-close
	  * handler to return to the end.
	  */
	 private void scrollMyListViewToBottom() {  
	        listView.post(new Runnable() {  
	            @Override  
	            public void run() {  
	            	listView.setSelection(meetBaseAdapter.getCount());  
	            	currentIsBottom = true ;
	            }  
	        });   
	    }
	 
	 /**
	  * 1 means a finished recording is sent; 2 means it is discarded. It is reset to 1 on each
	  * touch-down and set to 2 when the finger moves above the record button.
	  */
	 private int sendState = 1 ;
	 /**
		 * 选择按钮触发的展示框   弹出框
		 */
		private PopupWindow popWindowSel ; 
		private View selVoicePopView ;
		private View selAttachPopView ;
		private View selPicPopView ;
		private View selPopdeleteView ;
		private View selPopCopydeleteView ;
		/**
		 * Shows one of the bottom popups in a single shared PopupWindow: types 1 and 2 show the
		 * voice recorder, 3 the attachment source choice and 5 the attachment save choice, while 6
		 * returns without showing anything. Each content view is inflated and wired once, then
		 * cached; later calls only swap it in with setContentView.
		 */
		private void selPopupWindow(int type){
			
			View view = null ;
			switch (type) {
			case 1:
			case 2:
				// The recorder touch handling below is attached only on this first build and
				// reused afterwards.
				if(selVoicePopView == null){
					selVoicePopView = inflater.inflate(R.layout.mail_chat_pop_voice2 ,null);
					selVoicePopView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popWindowSel.dismiss() ;
						}
					});
					// Created with the view. Dismissing the popup releases it and sets it to null,
					// so touch-down creates a new one when needed.
					mRecordUtil = new RecordUtil() ;
					View voicePopView = selVoicePopView.findViewById(R.id.pop_content_bg) ;
					voicePopView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							voiceIconView.performClick() ;
						}
					});
					voiceIconView = (ImageView) voicePopView.findViewById(R.id.voice_cion ) ;
					voiceIconView.setImageResource(R.drawable.voice_record_nor);
					// Press-and-hold recording. Touch-down starts a new file named by the current
					// millisecond time with an .amr extension under PATH_VOICE_RECORD. Release
					// either discards the recording or sends it as a voice reply.
					voicePopView.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									sendState = 1 ;
									showVoiceRecordToast(1 ,true) ;
									// The press time is kept on the icon's tag so the release can
									// measure how long the button was held.
									voiceIconView.setTag(System.currentTimeMillis());
									 voiceIconView.setImageResource(R.drawable.voice_record_h);
									 // The state check keeps a second touch-down from restarting a
									 // recorder that is already running.
									 if(mRecord_State != RECORD_ING){
	                						mRecord_State = RECORD_ING ;
	                						if(mRecordUtil == null){
	                							mRecordUtil = new RecordUtil() ;
	                						}
	                						mRecordUtil.setmPath(Constant.PATH_VOICE_RECORD + System.currentTimeMillis() + ".amr");
	                						mRecordUtil.start(null);
	                					}
									 	break;
								case MotionEvent.ACTION_MOVE:
									Log.info(tag, "move:"+event.getY());
									boolean isShow = true;
									// A y value under -10 means the finger has moved more than 10
									// pixels above the button's top edge. The cancel hint is shown
									// and the recording is marked to be discarded.
									if(event.getY() < -10){
										if(isShow){
				        					showVoiceRecordToast(2,true) ;
				        					isShow = false ;
				        				}
										sendState = 2 ;
									}
									break;
								case MotionEvent.ACTION_UP:
									// The hint overlay is hidden on every release, whatever
									// happens to the recording.
									showVoiceRecordToast(1,false) ;
									if(voiceIconView != null){
										long tempTime = (Long) voiceIconView.getTag();
										// A release less than 500 ms after touch-down is treated
										// as too short. For example, down at 1000 and up at 1400
										// gives 400, so the file is handed to deleteOnExit on a
										// pool thread and nothing is sent.
										if(System.currentTimeMillis() - tempTime < 500){
											Toast.makeText(MeetDetailActiviy2.this, "录制时间过短，请重新录制", Toast.LENGTH_SHORT).show();
											ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
												@Override
												public void run() {
													File file = new File(mRecordUtil.getmPath()) ;
													if(file.exists()){
														file.deleteOnExit() ;
													}
												}
											});
											
										}else{
											 voiceIconView.setImageResource(R.drawable.voice_record_nor);
											 // Only a recording still in progress is stopped; the
											 // stop callback then either deletes the file
											 // (sendState 2) or builds and sends a type 3 voice
											 // reply.
											 if(mRecord_State == RECORD_ING){
												 mRecord_State = RECORD_ED ;
												 try {  
				                                      if(mRecordUtil == null){
				                                    	  Toast.makeText(MeetDetailActiviy2.this, "录音失败", Toast.LENGTH_SHORT).show();
				                                      }else{
				                                    	  mRecordUtil.stopRecord(new OnReceiveStopListener() {
															@Override
															public void onStopListener() {//发送voice
																// The recorder field may already have been released
																// and set to null by onStop or by the popup closing
																// before this callback runs.
																if(mRecordUtil == null || mRecordUtil.getmPath() == null){
																	return ;
																}
																File file = new File(mRecordUtil.getmPath()) ;
																if(file.exists()){
					                                            	   // Set when the finger was dragged above the button
					                                            	   // during this press.
					                                            	   if(sendState == 2){
					                                            		   file.delete() ;
					                                            	   }else{//发送录音文件
					                                            		   MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal() ;
					                       	   							meetReplyLink.setEmail(currentUser.getEmail());
					                       	   							meetReplyLink.setPhoneType("来自android手机");
					                       	   							meetReplyLink.setType(3);
					                       	   							meetReplyLink.setReadState(1);
					                       	   							meetReplyLink.setReplyTime(new Date(System.currentTimeMillis()));
					                       	   							meetReplyLink.setLongtime(meetReplyLink.getReplyTime().getTime());
					                       	   							meetReplyLink.setMeetingId(meetDetails.getMeetingId());
					                       	   							
					                       	   							// The voice file's local path and the generated
					                       	   							// server file name both go into the media record.
					                       	   							// Its play time is measured from the finished file
					                       	   							// before the reply is stored and uploaded.
					                       	   							MediaEmailLocal media = new MediaEmailLocal() ;
					                       	   							media.setLocalPath(mRecordUtil.getmPath());
					                       	   							media.setFilePath(FileUtils.generateNewFilePath(mRecordUtil.getmPath(), 1));
					                       	   							Log.info(tag, "voice attach upload  local paht: "+media.getLocalPath());
					                       	   							Log.info(tag, "voice attach upload jiami paht: "+media.getFilePath());
					                       	   							
					                       	   							// The duration is read from the local file before
					                       	   							// the reply is stored, so the bubble can show it.
					                       	   							media.setPlayTime(RecordUtil.getTime(MeetDetailActiviy2.this, media.getLocalPath())) ;
					                       	   							meetReplyLink.setMediaEmail(media);
					                       	   							
					                       	   							MeetLocalController.getInstance(MeetDetailActiviy2.this).insertMeetRlyMsgLocalNew(currentUser, meetReplyLink, null);
					                       	   							FileUpdownController.getInstance(MeetDetailActiviy2.this.getApplication()).uploadAttach(media.getLocalPath(), true,meetReplyLink , 0, null);
					                       	   							
					                       	   							Message msg = new Message() ;
					                       	   							msg.what = 2 ;
																				msg.obj = meetReplyLink ;
					                       	   							mhand.sendMessage(msg) ;
					                       	   							mhand.sendEmptyMessage(4) ;
					                            
					                                              		 }
					                              	           }
															}
				                                       });
				                                    	   
				                                      }
				                                 } catch (IOException e) {  
				                                     // A failure while stopping the recorder is only
				                                     // printed; no reply is created and no toast is
				                                     // shown.
				                                     e.printStackTrace();  
				                                 }
											 }
										}
									}
									break;
	
								default:
									break;
								}
							//返回true 事件不会继续传递 
							return true;
						}
					});
				}
				view = selVoicePopView ;
				break;
			// The attachment source popup starts AddAttachActivity for SELECT_ATTACH or
			// FileSelectActivity for SELECT_PHONE_ATTACH. The result arrives in onActivityResult,
			// which closes this popup.
			case 3:
				if(selAttachPopView == null){
					selAttachPopView = inflater.inflate(R.layout.mail_chat_pop_attach1, null) ;
					selAttachPopView.setOnClickListener(null) ;
					View selAtPopView = selAttachPopView.findViewById(R.id.selAttach) ;
					if(selAtPopView != null){
						((ImageView)selAtPopView.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_sel);
						((TextView)selAtPopView.findViewById(R.id.textView1)).setText("从附件选择");
					}
					selAtPopView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							startActivityForResult(AddAttachActivity.actionAttachActivity(MeetDetailActiviy2.this, null), ResultCode.SELECT_ATTACH);
						}
					});
					
					View selPhonePopView = selAttachPopView.findViewById(R.id.selPhone) ;
					if(selPhonePopView != null){
						((ImageView)selPhonePopView.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_phone_sel);
						((TextView)selPhonePopView.findViewById(R.id.textView1)).setText("从手机选择");
					}
					selPhonePopView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							startActivityForResult(FileSelectActivity.actionIntent(MeetDetailActiviy2.this), ResultCode.SELECT_PHONE_ATTACH) ;
						}
					});
					selAttachPopView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popWindowSel.dismiss() ;
						}
					});
				}
				view = selAttachPopView ;
				break;
			// The save popup reads its target from the view's tag, a map holding the attachment
			// "index" and the reply under "rlyMsg".
			case 5:
				if(saveAttachPopView == null){
					saveAttachPopView = inflater.inflate(R.layout.meet_pop_attachsave, null) ;
					saveAttachPopView.setOnClickListener(null) ;
					
					View selSeeItem = saveAttachPopView.findViewById(R.id.seeAttach) ;
					if(selSeeItem != null){
						((ImageView)selSeeItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_h);
						((TextView)selSeeItem.findViewById(R.id.textView1)).setText("预览");
					}
					selSeeItem.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							startActivityForResult(AddAttachActivity.actionAttachActivity(MeetDetailActiviy2.this, null), ResultCode.SELECT_ATTACH);
						}
					});
					
					View selsaveItem = saveAttachPopView.findViewById(R.id.seeAttach) ;
					if(selsaveItem != null){
						((ImageView)selsaveItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_h);
						((TextView)selsaveItem.findViewById(R.id.textView1)).setText("保存");
					}
					selsaveItem.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							
							@SuppressWarnings("unchecked")
							Map<String, Object> value = (Map<String, Object>) saveAttachPopView.getTag() ;
							int index = (int) value.get("index") ;
							MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) value.get("rlyMsg");
							// A reply without annexes, or an index past the end, gets a failure
							// toast and closes the popup.
							if(temp.getMeetingAnnexs() == null || temp.getMeetingAnnexs().size() <= index){
								Toast.makeText(MeetDetailActiviy2.this, "文件不存在,保存失败", Toast.LENGTH_SHORT).show();
								popWindowSel.dismiss() ;
								return ;
							}
							MeetingAnnexsLocal attachs = temp.getMeetingAnnexs().get(index) ;
							// A saved file can exist in two places: the original local path, or
							// the downloaded copy at PATH_ATTACH_MEET plus the annex path. Either
							// counts as already saved.
							if(attachs.getLocalPath()!= null){//本地
								Log.info(tag, "本地附件存在"+attachs.getLocalPath()) ;
								File file = new File(attachs.getLocalPath()) ;
								if(file.exists()){
									Toast.makeText(MeetDetailActiviy2.this, "保存成功", Toast.LENGTH_SHORT).show();
									popWindowSel.dismiss() ;
									return ;
								}
							}
							// Only when neither copy exists is the attachment's own status
							// consulted.
							if(attachs.getAnnexPath() != null){//备份
								File file = new File(Constant.PATH_ATTACH_MEET+File.separator+attachs.getAnnexPath());
								if(file.exists()){
									Log.info(tag, "本地存在"+Constant.PATH_ATTACH_MEET+File.separator+attachs.getAnnexPath());
									Toast.makeText(MeetDetailActiviy2.this, "保存成功", Toast.LENGTH_SHORT).show();
									popWindowSel.dismiss() ;
									return ;
								}else{
									// Statuses 0, 3 and 10 start a download (uploadAttach with
									// false), 1 only reports that a download is running, and 2
									// reports success. Other values do nothing before the popup
									// closes.
									switch (attachs.getStatus()) {
									case 0:
									case 3:
									case 10:
										FileUpdownController.getInstance(MeetDetailActiviy2.this).uploadAttach(attachs.getAnnexPath(), false, temp, index, null);
										break;
									case 1:
										Toast.makeText(MeetDetailActiviy2.this, "正在下载", Toast.LENGTH_SHORT).show();
										break;
									case 2:
										Toast.makeText(MeetDetailActiviy2.this, "下载成功", Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
								
							}
							popWindowSel.dismiss() ;
						}
					});
					saveAttachPopView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popWindowSel.dismiss() ;
						}
					});
				}
				view = saveAttachPopView ;
				break;
			case 6:
				return ;
				
			}
			// The window is created once at full width and height (-1 is MATCH_PARENT).
			if(popWindowSel == null){
				popWindowSel = new PopupWindow(view, -1, -1);
				popWindowSel.setFocusable(false);
				popWindowSel.setOutsideTouchable(true);
				// A background drawable, even an empty one, lets outside touches and the back key
				// close the window together with setOutsideTouchable.
				popWindowSel.setBackgroundDrawable(new ColorDrawable());
				popWindowSel.setFocusable(true);
				// Closing any popup releases the recorder or player. The next voice use creates a
				// new one.
				popWindowSel.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mRecordUtil != null){
							mRecordUtil.release() ;
							mRecordUtil = null ;
						}
					}
				});
			}else{
				popWindowSel.setContentView(view) ;
			}
			// The keyboard is hidden first so the popup is not laid out under it. The window is
			// shown at the bottom of the window that holds backButton.
			hideKeyboard() ;
			popWindowSel.showAtLocation(backButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0) ;
		}
		/**
		 * Controls the overlay shown while recording. State 1 shows the slide-up-to-cancel hint
		 * with a looping animation, and state 2 stops that animation and shows the cancel icon.
		 * isSHow false hides the overlay but keeps its space in the layout.
		 */
		private void showVoiceRecordToast(int state ,boolean isSHow){
			if(isSHow){
				voiceRecordingIconView.setVisibility(View.VISIBLE);
				switch (state) {
				case 1:
					recordingToastTextView.setText("手指上滑取消发送");
					 recordingToastIconView.setBackgroundResource(R.drawable.voice_recording_do_anim) ;
					 // The AnimationDrawable only exists once the animated background resource is
					 // set, so it is fetched after setBackgroundResource.
					 animationDraw = (AnimationDrawable) recordingToastIconView.getBackground();
		             animationDraw.setOneShot(false);  //  设置是否循环
		             if(!animationDraw.isRunning()){
		            	 animationDraw.start() ;
		             }
					break;
				// The animation is stopped and dropped so that a later state 1 gets the animated
				// background again.
				case 2:
					if(animationDraw != null){
						animationDraw.stop() ;
						animationDraw = null ;
					}
					recordingToastTextView.setText("松开手指,取消发送");
					 recordingToastIconView.setBackgroundResource(R.drawable.voice_record_cancle_icon) ;
					break;
				default:
					break;
				}
			 
			}else{
				 // INVISIBLE rather than GONE keeps the surrounding layout from shifting when the
				 // overlay disappears.
				 voiceRecordingIconView.setVisibility(View.INVISIBLE);
			}
		}
		
		
	 /**
	  * The adapter's backing list. It is appended to and sorted on the main thread through mhand
	  * and runOnUiThread; updateMeetRlyTime and getFileUpDownData also search it by local id.
	  */
	 private List<MeetingReplyLinkLocal> msgList = new ArrayList<>() ; 
	 /**
	  * Top offset of the first visible row, captured on each keyboard resize.
	  */
	 private int distace = 0 ;
	 /**
	  * True after scrollMyListViewToBottom, cleared by the next keyboard close.
	  */
	 private boolean currentIsBottom = false ;
	 
	 /**
	  * Resends a reply that failed. Type 1 is removed and posted again; replyMessageContent
	  * re-adds it through what 2 and reuses the object when its status is 3.
	  */
	 public void sendRlyMsg(final MeetingReplyLinkLocal msgReply){
		 if(msgReply != null){
			 // Replies of any type other than 1, 2 or 3 are ignored.
			 switch (msgReply.getType()) {
			case 1:
				msgList.remove(msgReply) ;
				replyMessageContent(msgReply) ;
				break;
			case 2:
				msgReply.setStatus(1) ;
				meetBaseAdapter.notifyDataSetChanged() ;
				boolean send = true ;
                // Only annexes not yet at status 2 are reset to 0 and uploaded again. For example,
                // statuses 2, 3, 2 re-upload index 1 alone, and nothing is posted from here.
                for(int i=0;i<msgReply.getMeetingAnnexs().size();i++){
                	if(msgReply.getMeetingAnnexs().get(i).getStatus() != 2){
                		send = false ;
                		msgReply.getMeetingAnnexs().get(i).setStatus(0) ;
                		FileUpdownController.getInstance(getApplication()).uploadAttach(msgReply.getMeetingAnnexs().get(i).getLocalPath(), true,msgReply , i, null);
                	}
                }
                // When every annex had already finished uploading, only the server post is
                // repeated.
                if(send){//由于网络失败，之前已经上传成功
                	replyAttach(msgReply) ;
                }
				break;
			// A voice reply re-uploads its media file unless it already reached status 2, in which
			// case only the post is repeated. A reply without media is only marked as sending.
			case 3:
				msgReply.setStatus(1) ;
				meetBaseAdapter.notifyDataSetChanged() ;
				final MediaEmailLocal mediaEmail = msgReply.getMediaEmail() ;
				if(mediaEmail != null){
					if(mediaEmail.getStatus() != 2){
						FileUpdownController.getInstance(getApplication()).uploadAttach(mediaEmail.getLocalPath(), true,msgReply , 0, null);
					}else{
						replyVoice(msgReply);
					}
				}
				break;
			default:
				break;
			}
	     }
	 }
	 /**
	     * 临时性使用 拼接附件路径
	     */
	 private StringBuffer tempStr = new StringBuffer() ;
	 /**
	     * 消息发送附件
	     */
	 public void replyAttach(final MeetingReplyLinkLocal msgReply){
		 // Posts an attachment reply to "/meetingReply/save" once its files are on the server. A
		 // null reply is only logged.
		 if(msgReply == null){
			 Log.info(tag, "语音消息为Null") ;
		 }else{
			    // The form carries the meeting id, sender email, reply type and phone type, like
			    // the text and voice posts.
			    Map<String, String> map = new HashMap<>() ;
			    map.put("meetingId", msgReply.getMeetingId()+"") ;
				map.put("email", msgReply.getEmail()) ;
				// replyContent is taken from the edit box as it is when this runs, not from the
				// reply object.
				map.put("replyContent", editView.getText().toString().trim()) ;
				map.put("type", msgReply.getType()+"") ;
				map.put("phoneType", "来自android手机") ;
				
				List<MeetingAnnexsLocal> attachs = msgReply.getMeetingAnnexs() ;
				// The shared buffer is cleared first so paths from an earlier call are not resent.
				tempStr.setLength(0);
				if(attachs != null){
					// The server names of the annexes are joined with commas in list order,
					// skipping null ones; for example, "a", "b" and "c" give "a,b,c".
					for(int i=0 ; i<attachs.size() ;i++){
						 if(attachs.get(i).getAnnexPath() != null){
							 if(i== attachs.size()-1){
								tempStr.append(attachs.get(i).getAnnexPath()) ;
							 }else{
								tempStr.append(attachs.get(i).getAnnexPath()).append(",") ;
							 }
						 }
					}
				 
					map.put("annexFile", new String(tempStr)) ;
				}
				Log.info(tag, "开始 Post 提交消息:"+new String(tempStr));
				// The result arrives in recevieReomterDate, which receives this reply object back.
				HttpController.getInstance(getApplication()).receiverPostData(tag, "/meetingReply/save", map, msgReply, this);
		 }
	 }
	 
	 /**
	     * 消息发送语音
	     */
	 public void replyVoice(final MeetingReplyLinkLocal msgReply){
		 // Posts a voice reply once its file is uploaded. annexFile is the server file name
		 // generated when the recording finished.
		 if(msgReply == null){
			 Log.info(tag, "语音消息为Null") ;
		 }else{
			    Map<String, String> map = new HashMap<>() ;
			    map.put("meetingId", msgReply.getMeetingId()+"") ;
				map.put("email", msgReply.getEmail()) ;
				// The type is always sent as "3" here, whatever the reply object holds.
				map.put("type", "3") ;
				map.put("phoneType", "来自android手机") ;
				if(msgReply.getMediaEmail() != null){
					Log.info(tag, "up load voice file path:"+msgReply.getMediaEmail().getFilePath()) ;
					map.put("annexFile", msgReply.getMediaEmail().getFilePath()) ;
				}
				HttpController.getInstance(getApplication()).receiverPostData(tag, "/meetingReply/save", map, msgReply, this);
		 }
	 }
	    /**
	     *  消息文本   
	     */
	 public void replyMessage(){
		 // Input that is empty after trimming gets a toast, and nothing is created.
		 if(editView.getText().toString().trim().contentEquals("")){
			 Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
		 }else{
			 // A new text reply starts at status 0 with type 1 and the trimmed text.
			 // replyMessageContent stores it, adds it to the list and posts it.
			 MeetingReplyLinkLocal msgReply = new MeetingReplyLinkLocal() ;
			 msgReply.setEmail(currentUser.getEmail());
			 msgReply.setMeetingId(meetDetails.getMeetingId());
			 msgReply.setStatus(0) ;
			 msgReply.setType(1);
			 msgReply.setReadState(1);
			 msgReply.setReplayContent(editView.getText().toString().trim());
			 msgReply.setPhoneType("来自android手机");
			 msgReply.setReplyTime(new Date(System.currentTimeMillis()));
			 msgReply.setLongtime(msgReply.getReplyTime().getTime());
			 
			 replyMessageContent(msgReply) ;
			 
			 editView.setText("") ;
		 }
	 }
	 
	 /**
	  * Receives the adapter's row events. selDataValue keeps the current selection on deleteView's
	  * tag, and an empty selection sets the tag to null so a delete click does nothing.
	  */
	 private OnItemClickListener listener = new OnItemClickListener() {
		
		@Override
		public void selDataValue(List<MeetingReplyLinkLocal> selDataList) {
			Log.info(tag, "selDataValue ");
			// The menu is updated from the selection count and the first selected reply.
			if(selDataList.size()>0){
				deleteView.setTag(selDataList) ;
				updateMenuBycheckBoxSel(selDataList.size(),selDataList.get(0)) ;
			}else{
				deleteView.setTag(null) ;
			}
		}
		
		@Override
		public void clickItemHead(View view, int action, int position,final    MeetingReplyLinkLocal meetRlyMsgLocal) {
			Log.info(tag, "clickItemHead action:"+action);
			// Opens the profile of the reply's linked user.
			startActivity(PersonalActivity.actionPersonalActivityIntent(MeetDetailActiviy2.this, meetRlyMsgLocal.getLinkUser().getEmail(), 2, true)) ;	
		}
		
		@Override
		public void clickItem(View view, int action, int position, final MeetingReplyLinkLocal meetRlyMsgLocal) {
			Log.info(tag, "clickItem action:"+action);
			// Action codes follow the interface's clickItem description. Action 0 opens or plays
			// the reply's content.
			switch (action) {
			case 0:
				anylizeClickAction(view, meetRlyMsgLocal) ;
				break;
			case 1:
				showMenu(true) ;
				break;
			case 2:
				// A resend is offered only when getNetworkState returns 0; any other value gets a
				// toast and returns. Confirming resends through sendRlyMsg.
				if(((MyApplication)getApplication()).getNetworkState() != 0){
					Toast.makeText(MeetDetailActiviy2.this, "目前网络不可用", Toast.LENGTH_SHORT).show();
					return ;
				}
				myDialog.setListener(new MyDialog.OnDialogCickListener() {
					@Override
					public void onConfirm(View v) {
						sendRlyMsg(meetRlyMsgLocal) ;
					}
				}) ;
				myDialog.show() ;
				myDialog.setTitle("  好桑心,未发送成功  ").setOkText("重发").setCancelText("取消") ;
				break;
			case 3:
				if(bottomMenuView.getVisibility() == View.VISIBLE){
					showMenu(false) ;
				}
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * 返回数据主要为了双方信息的即时互通 单个信息的处理 
	 */
	private Handler mhand = new Handler(){
		// Runs on the main thread. what 0 redraws, 2 appends one reply and re-sorts, 3 prepends a
		// history page, 4 scrolls to the bottom and 5 replaces the meeting's attachment list. what
		// 1, sent by getMessageMeet, has no case and falls through to default.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				meetBaseAdapter.notifyDataSetChanged() ;
				break;
			case 2://新消息加入列表并刷新UI
						MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) msg.obj ;
						msgList.add(temp) ;
						meetBaseAdapter.notifyDataSetChanged() ;
						 // Orders by longtime ascending, so the newest reply ends up last and
						 // onDestroy can take it as the latest.
						 Collections.sort(msgList, new Comparator<MeetingReplyLinkLocal>() {
								@Override
								public int compare(MeetingReplyLinkLocal lhs,
										MeetingReplyLinkLocal rhs) {
									if(lhs.getLongtime() != null){
										Long time1 = lhs.getLongtime() ;
										Long time2 = rhs.getLongtime() ;
										return time1 != null && time2 != null? (time1<=time2?-1:1):1;
									}
									return -1;
								}
						  });
						meetBaseAdapter.notifyDataSetChanged() ;
				break;
			case 3:
				// The count from before the page is added lets the view keep its place. For
				// example, 20 rows shown and 10 loaded selects position 10, the first row that was
				// already visible.
				final int firstNum = msgList.size() ;
				List<MeetingReplyLinkLocal> localHistroyMsgs = (List<MeetingReplyLinkLocal>) msg.obj ;
   			    msgList.addAll(0, localHistroyMsgs) ;
   			 Collections.sort(msgList, new Comparator<MeetingReplyLinkLocal>() {
					@Override
					public int compare(MeetingReplyLinkLocal lhs,
							MeetingReplyLinkLocal rhs) {
						if(lhs.getLongtime() != null){
							Long time1 = lhs.getLongtime() ;
							Long time2 = rhs.getLongtime() ;
							return time1 != null && time2 != null? (time1<=time2?-1:1):1;
						}
						return -1;
					}
			  });
				   meetBaseAdapter.notifyDataSetChanged() ;
   			    // On the first page, when the list was empty, no position is restored. The reply
   			    // jump below is used instead when isNeedLocation is set.
   			    if(firstNum != 0 && localHistroyMsgs.size() != 0){
   			    final int postion = msgList.size() - firstNum ;
					    listView.post(new Runnable() {
						   public void run() {
							   listView.setSelection(postion);
						   }
					  });
   			    }else if(isNeedLocation){
   			    	isNeedLocation = true ;
   			    	// The reply whose local id equals the meeting's newest reply is marked with
   			    	// setPointToMsg and scrolled to; the search stops at the first match.
   			    	for(int i=0;i<msgList.size();i++){
	   			    	if(msgList.get(i).getLocalId().intValue() == meetDetails.getMeetRlyNew().getLocalId().intValue()){
	   			    		msgList.get(i).setPointToMsg(true) ;
	   			    		 	 final int postion = i;
	   								listView.post(new Runnable() {
	   							   public void run() {
	   								 listView.setSelection(postion);
	   							   }
	   						     });
	   			    		break;
	   			    	}
   			    	}
   			    }
				break;
			case 4:
				scrollMyListViewToBottom() ;
				break;
			case 5://附件状态更新
				// A null list leaves the meeting's attachments as they were.
				List<MeetingAnnexsLocal> attahs = (List<MeetingAnnexsLocal>) msg.obj ;
				if(attahs != null){
					meetDetails.setMeetingAnnexs(attahs);
					meetBaseAdapter.notifyDataSetChanged() ;
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * true enters selection mode: it shows the bottom action menu and turns the back button into a
	 * close button. false hides the menu and resets every action to its default visible, enabled
	 * and white state. In both cases the adapter's checkboxes follow.
	 */
	private synchronized void showMenu(boolean isVisible){
			if(isVisible){
				bottomMenuView.setVisibility(View.VISIBLE) ;
				backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
			}else{
				bottomMenuView.setVisibility(View.INVISIBLE);
				
				voiceModeView.setVisibility(View.GONE) ;
				zhuanfaView.setVisibility(View.VISIBLE) ;
				zhuanfaAttachView.setVisibility(View.GONE);
				
				voiceModeView.setEnabled(true);
				voiceModeView.setTextColor(Color.WHITE) ;
				zhuanfaView.setEnabled(true);
				zhuanfaView.setTextColor(Color.WHITE) ;
				zhuanfaAttachView.setEnabled(true);
				zhuanfaAttachView.setTextColor(Color.WHITE);
				backButton.setBackgroundResource(R.drawable.button_back_sel) ;
			}
			meetBaseAdapter.setShowSel(isVisible) ;
			meetBaseAdapter.notifyDataSetChanged() ;
		}
	    
	    /**
	     * Its tag holds the list of selected replies set by selDataValue.
	     */
	    private TextView deleteView;
	    

	/**
	 * 消息发送
	 */
	public void replyMessageContent(final MeetingReplyLinkLocal msg){
		// A null message is only logged. Otherwise the store and post run on a pool thread.
		if(msg == null){
			Log.info(tag, "语音消息为Null") ;
		}else{
			// A reply with status 3 failed before: the same object is kept, stamped with a new
			// time, moved to status 1, and its stored state updated. Any other status is inserted
			// as a new local record with the edit box's current text as its content.
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					 MeetingReplyLinkLocal msgReply = msg ;
		    		RequestParams params = new RequestParams() ;
		    		params.addBodyParameter("meetingId", meetDetails.getMeetingId()+"") ;
					params.addBodyParameter("email", currentUser.getEmail()) ;
					params.addBodyParameter("type", "1") ;
					params.addBodyParameter("phoneType", "来自android手机") ;
					if(msgReply.getStatus() == 3){//又点击重新发送  不再重新生成消息对象
						params.addBodyParameter("replyContent", msgReply.getReplyContent()) ;
						msgReply.setReplyTime(new Date(System.currentTimeMillis()));
						msgReply.setLongtime(msgReply.getReplyTime().getTime());
						msgReply.setStatus(1) ;
						
						MeetLocalController.getInstance(getApplication()).updateMeetRlyMsgLdfocalNewState(msgReply, null);
					}else{//新建对象  并且本地化
						 params.addBodyParameter("replyContent", editView.getText().toString().trim()) ;
						 MeetLocalController.getInstance(getApplication()).insertMeetRlyMsgLocalNew(currentUser, msgReply, null) ;
					}
					
					// The reply is shown and scrolled to before the post, so it appears at once
					// and later updates change its status in place.
					Message message = new Message() ;
					message.what = 2 ;
					message.obj = msgReply ;
					mhand.sendMessage(message) ;
					mhand.sendEmptyMessage(4) ;
					// The post's outcome comes back to recevieReomterDate with msgReply, which
					// sets status 2 or 3.
					HttpController.getInstance(getApplication()).receiverPostDataXutils(tag,"/meetingReply/save", params, msgReply,MeetDetailActiviy2.this) ;
				}
			});
			
		}
	}
	
	private MeetingReplyLinkLocal lastRlyMeetMsg  ;
	/**
	 * Copies the server's reply id, status and times onto the list entry with the same local id,
	 * then re-sorts and redraws through checkAndShowData. The callbacks that call it may hold a
	 * different object than the one shown.
	 */
	private void updateMeetRlyTime(final MeetingReplyLinkLocal meetRlyLocal){
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
					// The search runs from the end because the replies just sent sit at the end of
					// the list; it stops at the first match.
					for(int i=msgList.size()-1 ; i>=0 ; i--){
		    			if(msgList.get(i).getLocalId().intValue() == meetRlyLocal.getLocalId().intValue()){
		    				MeetingReplyLinkLocal temp = msgList.get(i) ;
		    				temp.setReplyId(meetRlyLocal.getReplyId())  ;
		    				temp.setStatus(meetRlyLocal.getStatus());
		    				temp.setLongtime(meetRlyLocal.getLongtime());
		    				temp.setReplyTime(meetRlyLocal.getReplyTime()) ;
		    				break;
		    			}
		    		}
					// Re-sorting is needed because the server time can change the reply's
					// position.
					checkAndShowData(null) ;
			}
		});
	}
	
	
	/**
	 * Adjusts the action menu to the selection. One text reply enables copy, with the reply on its
	 * tag; one voice reply shows the speaker-mode switch instead. Any other single reply shows
	 * copy with a null tag, so tapping it does nothing.
	 */
	private void updateMenuBycheckBoxSel(int num ,MeetingReplyLinkLocal meetRlyMsgLocal){
		// A count of zero leaves the menu untouched.
		if(num == 1){
			zhuanfaView.setTag(null);
			switch (meetRlyMsgLocal.getType()) {
			case 1:
				zhuanfaView.setTag(meetRlyMsgLocal);
				voiceModeView.setVisibility(View.GONE) ;
				zhuanfaAttachView.setVisibility(View.GONE);
				zhuanfaView.setVisibility(View.VISIBLE) ;
				zhuanfaView.setEnabled(true);
				zhuanfaView.setTextColor(Color.WHITE) ;
				break;
			case 3:
				voiceModeView.setTextColor(Color.WHITE) ;
				voiceModeView.setEnabled(true);
				voiceModeView.setVisibility(View.VISIBLE) ;
				zhuanfaView.setVisibility(View.GONE);
				zhuanfaAttachView.setVisibility(View.GONE);
				break;
			default:
				voiceModeView.setVisibility(View.GONE) ;
				zhuanfaView.setVisibility(View.VISIBLE) ;
				zhuanfaAttachView.setVisibility(View.GONE);
				zhuanfaView.setEnabled(true);
				zhuanfaView.setTextColor(Color.WHITE);
				zhuanfaAttachView.setEnabled(true);
				zhuanfaAttachView.setTextColor(Color.WHITE);
				break;
			}
		}else if(num>1){
			// With several replies selected, the speaker-mode and copy actions are disabled and
			// drawn in a fixed disabled colour.
			voiceModeView.setEnabled(false);
			voiceModeView.setTextColor(0xffa3d6ea);
			
			zhuanfaView.setEnabled(false);
			zhuanfaView.setTextColor(0xffa3d6ea);
		}
	}
	
	/**
	 * Takes over the member lists from a pushed meeting update and redraws through mhand. Updates
	 * for another meeting id or a null meeting are ignored.
	 */
	private synchronized void updateMeetAndUpdateShow(MeetingLinkLocal newMeetLink,int doState){
		Log.info(tag, "更新密会成员 并更新UI");
		if(newMeetLink != null && meetDetails.getMeetingId() == newMeetLink.getMeetingId()){
			meetDetails.setUserList(newMeetLink.getUserList());
			meetDetails.setAllUsers(newMeetLink.getAllUsers());
			mhand.sendEmptyMessage(0) ;
		}
	}
	
	/**
	 * Optionally appends replies, then sorts and redraws on the UI thread. The rest of this class
	 * calls it with null only to re-sort after a reply's time or status changed.
	 */
	private synchronized void checkAndShowData(List<MeetingReplyLinkLocal> temp){
		if(temp != null)msgList.addAll(temp) ;
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    						 Collections.sort(msgList, new Comparator<MeetingReplyLinkLocal>() {
    							@Override
    							public int compare(MeetingReplyLinkLocal lhs,
    									MeetingReplyLinkLocal rhs) {
    								if(lhs.getLongtime() != null){
    									Long time1 = lhs.getLongtime() ;
    									Long time2 = rhs.getLongtime() ;
    									return time1 != null && time2 != null? (time1<=time2?-1:1):1;
    								}
    								return -1;
    							}
    						  });
    						meetBaseAdapter.notifyDataSetChanged() ;
    				 }
    			});
	}
	
	 /**
	  * Changes the route only when the current speakerphone state differs from the request, and
	  * sets the voice-call stream to its maximum volume.
	  */
	 private void setVoiceModeSpeakerPhoneOn(boolean isSpeakerphoneOn){
		 if(audioManager == null){
			 audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 }
		 // Despite the name, this is the stream's maximum volume, not its current one.
		 int curVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		  // Turning the speaker on passes through MODE_IN_CALL and ends in MODE_NORMAL.
		  if(isSpeakerphoneOn){
			  if (!audioManager.isSpeakerphoneOn()) {
				  audioManager.setMode(AudioManager.MODE_IN_CALL);
				  audioManager.setSpeakerphoneOn(true);
				  audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
				  audioManager.setMode(AudioManager.MODE_NORMAL);
			  }
		  }else{
			  // Turning it off passes through MODE_IN_CALL and leaves the manager in that mode.
			  if (audioManager.isSpeakerphoneOn()) {
				  audioManager.setMode(AudioManager.MODE_IN_CALL);
				  audioManager.setSpeakerphoneOn(false);
				  audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
			  }
		  }
		  
			
	 }
	
	/**
	 * Shared by recording and playback; onStop and the popup dismiss listener release it and set
	 * it to null, and both users create a new one when it is null.
	 */
	private RecordUtil mRecordUtil ;
	private MyDialog myDialog ;
	/**
	 * The voice bubble that last started playing; its tag's Boolean chooses the left or right
	 * icon, and it is reset to the still icon when another bubble is tapped.
	 */
	private ImageView voiceImageView ;
	
	/**
	 * Opens an attachment reply according to the file type of its first annex, or plays a voice
	 * reply.
	 */
	private void anylizeClickAction(View view ,final MeetingReplyLinkLocal meetRlyMsgLocal){
		 switch (meetRlyMsgLocal.getType()) {
		case 2:
					List<MeetingAnnexsLocal> attach  = meetRlyMsgLocal.getMeetingAnnexs();
					// An empty annex list does nothing. Type 7 opens AllPicCheckActivity2, 9
					// VideoPlayActivity, 10 ZipOnlineActivity and 12 AttachPicGalleryActivity; any
					// other type opens HtmlActivity on the URL built from the annex path.
					if(attach.size()>0){
						switch (attach.get(0).getFileType()) {
						case 7:
								startActivity(AllPicCheckActivity2.actionActivityIntent(MeetDetailActiviy2.this, meetRlyMsgLocal, true,currentUser,null,null));
							break;
						case 9:
								startActivity(VideoPlayActivity.actionIntent(MeetDetailActiviy2.this, meetRlyMsgLocal, 0));
							break;
						case 10:
							startActivity(ZipOnlineActivity.actionIntent(MeetDetailActiviy2.this, attach.get(0))) ;
							break;
						case 12:
							startActivity(AttachPicGalleryActivity.actionActivityIntent(MeetDetailActiviy2.this, meetRlyMsgLocal, null, 0));
							break;
						default:
								Log.info(tag, "文件类型:"+attach.get(0).getFileType());
								// Types without their own viewer are shown through the online path
								// from OnlinePahtUtils.post for the annex's server name.
								String htmlPath = OnlinePahtUtils.post(attach.get(0).getAnnexPath()) ; 
								startActivity(HtmlActivity.actionIntent(this,htmlPath ,attach.get(0).getAnnexName(),meetRlyMsgLocal,attach.get(0)));
							break;
						}
					}
			break;
		case 3:
						meetBaseAdapter.notifyDataSetChanged();
						// A voice reply without media does nothing beyond the redraw above.
						final MediaEmailLocal media = meetRlyMsgLocal.getMediaEmail() ;
						if(media != null ){
							if(mRecordUtil == null){
								mRecordUtil = new RecordUtil() ;
							}
							final ImageView imageView = (ImageView) view ;
						    // The previous bubble goes back to its still icon so that only one
						    // bubble animates at a time.
						    if(voiceImageView != null){
						         if((boolean)voiceImageView.getTag()){
									voiceImageView.setBackgroundResource(R.drawable.mail_voice_left_icon);
							     }else{
							    	 voiceImageView.setBackgroundResource(R.drawable.mail_voice_right_icon);
							     }
						    }
						    voiceImageView = imageView ;
							AnimationDrawable animationDraw = null ;
							if(imageView != null){
							 	if((boolean)imageView.getTag()){
							 		imageView.setBackgroundResource(R.drawable.voice_paly_left_anim);
							    }else{
							    	 imageView.setBackgroundResource(R.drawable.voice_paly_right_anim);
							    }
							 	// The animation is read from the background just set and made to
							 	// loop; RecordUtil.play is given it, and the stop callback swaps
							 	// the still icon back on the UI thread.
							 	animationDraw = (AnimationDrawable) imageView.getBackground();
							 	animationDraw.setOneShot(false);
							}
							
							// The sender's own local file is preferred. When it exists, playback
							// starts and the break leaves the switch without trying the downloaded
							// copy.
							if(media.getLocalPath() != null){
								File file = new File(media.getLocalPath()) ;
								if(file.exists()){
									mRecordUtil.play(media.getLocalPath(), animationDraw,new OnReceiveStopListener() {
										@Override
										public void onStopListener() {
											MeetDetailActiviy2.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													 if((boolean)imageView.getTag()){
													 		imageView.setBackgroundResource(R.drawable.mail_voice_left_icon);
													    }else{
													    	 imageView.setBackgroundResource(R.drawable.mail_voice_right_icon);
													    }
												}
											});
										}
									});
									// Playback has started, so the downloaded copy is not tried.
									break;
								}
							}
							// Otherwise the downloaded copy at PATH_ATTACH_MEET plus the media's
							// server file name is played. When neither file exists, only a log
							// line is written.
							if(media.getFilePath() != null){
								Log.info(tag, "local(net) path is:"+Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath()) ;
								File file = new File(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath()) ;
								if(file.exists()){
									mRecordUtil.play(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath(), animationDraw,new OnReceiveStopListener() {
										@Override
										public void onStopListener() {
											MeetDetailActiviy2.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													 if((boolean)imageView.getTag()){
													 		imageView.setBackgroundResource(R.drawable.mail_voice_left_icon);
													    }else{
													    	 imageView.setBackgroundResource(R.drawable.mail_voice_right_icon);
													    }
												}
											});
										}
									});
									break;
								}
							}
							// Reached only when neither the local file nor the downloaded copy
							// exists.
							Log.info(tag, "local path is not exist") ;
						}
				break;
		default:
			break;
		}
	}
	
	
	/**
	 * 网络请求的回调 回复提交、删除密会、退出密会
	 */
	@Override
	public void recevieReomterDate(final int code, final ResultHead<JsonObject> res,
			String message ,final Object tempOjb) {
		// Handles results from reply posts and from deleting or quitting the meeting, on a pool
		// thread.
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
			 // Code 0 is success.
			 if(code == 0){
					if(res.getMethod().contentEquals("/meetingReply/save")){ 
						Map<String, String> temp = GsonUtils.jsonToObj(res, Map.class) ;
						if(temp != null){
							Log.info(tag, "密会id "+ temp.get("timeLong"));
						}
						// The reply id comes from the response's "meetingId" value, so "57" gives
						// reply id 57; "timeLong" supplies the server's millisecond time for both
						// replyTime and longtime.
						Integer rlyId = Integer.parseInt(temp.get("meetingId")) ;
						MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) tempOjb ;
						if(rlyId != null && meetRlyLinkLocal != null){
							meetRlyLinkLocal.setReplyId(rlyId);
							meetRlyLinkLocal.setStatus(2);
							// Status 2 is written to the object, the local database and, through
							// updateMeetRlyTime, the list entry with the same local id.
							meetRlyLinkLocal.setReplyTime(new Date(Long.parseLong(temp.get("timeLong"))));
							meetRlyLinkLocal.setLongtime(Long.parseLong(temp.get("timeLong")));
							MeetLocalController.getInstance(getApplication()).updateMeetRlyMsgLocalNewState(meetRlyLinkLocal, 2, null);
							updateMeetRlyTime(meetRlyLinkLocal);
						}
						
					}else if(res.getMethod().contentEquals("/meeting/delete")){
						// tempOjb is the meeting id; the local meeting is deleted, the app is told
						// to reload meetings, and this screen closes.
						if(tempOjb!= null){
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet((int) tempOjb);
							((MyApplication)getApplication()).setNeedReloadMeet(true);
							finish();
						}
					}else if(res.getMethod().contentEquals("/meeting/quitMeeting")){
						if(tempOjb!= null){
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet((int) tempOjb);
							((MyApplication)getApplication()).setNeedReloadMeet(true);
							finish();
						}
					}
			  }else if(code == 3){
					// Code 3 is handled like success for delete and quit, so the local meeting is
					// still removed and the screen closes.
					if(res.getMethod().contentEquals("/meeting/delete")){
						if(tempOjb!= null){
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet((int) tempOjb);
							((MyApplication)getApplication()).setNeedReloadMeet(true);
							finish();
						}
					}else if(res.getMethod().contentEquals("/meeting/quitMeeting")){
						if(tempOjb!= null){
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet((int) tempOjb);
							((MyApplication)getApplication()).setNeedReloadMeet(true);
							finish();
						}
					}
				}else{
					// Any other code on a reply post marks it failed with status 3, stores that
					// state and re-sorts, so the row can offer a resend.
					if(tempOjb != null && tempOjb instanceof MeetingReplyLinkLocal){//提交失败
						MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) tempOjb ;
						meetRlyLinkLocal.setStatus(3) ;
						MeetLocalController.getInstance(getApplication()).updateMeetRlyMsgLocalNewState(meetRlyLinkLocal, 3, null);
						checkAndShowData(null) ;
					}
				}
			}
		});
	}


	/**
	 * Receives upload and download progress for any reply; objects that are not replies, and
	 * replies from other meetings, are ignored.
	 */
	@Override
	protected void getFileUpDownData(final boolean isUpload ,int status, final Serializable obj,
			Serializable curAttach, String msg, String progress) {
		super.getFileUpDownData(isUpload ,status, obj, curAttach, msg, progress);
		 if(obj instanceof MeetingReplyLinkLocal){
			 MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) obj ;
			  // Only replies belonging to the open meeting are handled.
			  if(meetRlyLinkLocal == null || meetRlyLinkLocal.getMeetingId() != meetDetails.getMeetingId()){
				  return ;
			  }
			  // With status 3 only the status of the matching list entry is updated before the
			  // redraw; other fields are left alone.
			  if(status == 3){
				   for(int i= msgList.size()-1 ; i>=0 ; i--){
		    			if(msgList.get(i).getLocalId().intValue() == meetRlyLinkLocal.getLocalId().intValue()){
		    				msgList.get(i).setStatus(meetRlyLinkLocal.getStatus());
		    				break;
		    			}
		    		}
		    		mhand.sendEmptyMessage(0) ;
			   }else{
				   // For uploads, a reply that reached status 2 gets its list entry updated and
				   // re-sorted. Type 2 replies at any other status only redraw, and type 3 replies
				   // at other statuses change nothing.
				   if(isUpload){
					   switch (meetRlyLinkLocal.getType()) {
					case 2:
							if(meetRlyLinkLocal.getStatus() == 2){
			                	updateMeetRlyTime(meetRlyLinkLocal) ;
			                }else{
			                	mhand.sendEmptyMessage(0) ;
			                }
						break;
					case 3:
							if(meetRlyLinkLocal.getStatus() == 2){
								updateMeetRlyTime(meetRlyLinkLocal) ;
							}
						break;
					}
				   }else{
					   // For downloads only attachment replies redraw; voice downloads change
					   // nothing here.
					   switch (meetRlyLinkLocal.getType()) {
						case 2:
								mhand.sendEmptyMessage(0) ;
							break;
					 }
				   }
			   }
		 }
	}


	/**
	 * Receives pushed meeting events for the current user.
	 */
	@Override
	protected void getMessageMeet(int msgType, UserLocal user, Object obj) {
		// msgType 3 is a new reply: the meeting is marked read again and, when the reply is for
		// this meeting, it is appended through what 2.
		if(msgType == 3){
				MeetLocalController.getInstance(getApplication()).updateMeetMsgReadStateBymeeting(currentUser, meetDetails);
				
				MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) obj ;
				if(temp != null){
					Log.info(tag, "收到回复的消息，更新UI:"+temp.getMeetingId());
					if(temp.getMeetingId() == meetDetails.getMeetingId()){
						// Replies whose linked user has the current user's email are skipped,
						// since replies sent from this screen were already added locally; a
						// missing linked user or current user lets the reply through.
						if(temp.getLinkUser() == null || currentUser == null || !temp.getLinkUser().getEmail().contentEquals(currentUser.getEmail())){
							   Message msg = new Message() ;
							   msg.what = 2 ;
							   msg.obj = temp ;
							   mhand.sendMessage(msg) ;
						}
					}
				}
			return ;
		}
		// 102 closes the screen, and 105 only takes over the member lists. 103 takes them over and
		// sends what 1, which mhand ignores.
		switch (msgType) {
		case 102:
			 finish();  
			 break;
		case 103:
			updateMeetAndUpdateShow((MeetingLinkLocal) obj,0) ;
			mhand.sendEmptyMessage(1) ;
			break;
		case 104:
			MeetingLinkLocal temp = (MeetingLinkLocal) obj ;
			if(temp != null){
				if(currentUser == null){
					currentUser = ((MyApplication)getApplication()).getCurrentUser() ;
				}
				// When the current user is neither in the meeting's member emails nor the
				// meeting's own email, the screen closes instead of updating.
				if(!temp.getAllUsers().contains(currentUser.getEmail()) && !currentUser.getEmail().contentEquals(temp.getEmail())){
					finish() ;
					break;
				}
			}
			updateMeetAndUpdateShow(temp,0) ;
			mhand.sendEmptyMessage(1) ;
			break;
		case 105:
			updateMeetAndUpdateShow((MeetingLinkLocal) obj,0) ;
			break;
		}
	}
	
	/**
	 * Any key pressed while the selection menu is showing closes the menu and is consumed, so the
	 * back key leaves selection mode before it can close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(bottomMenuView.getVisibility() == View.VISIBLE){
			 showMenu(false) ;
			 return true ;
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	private View saveAttachPopView ;

	 /**
	  * Dispatches by comparing the clicked view with the stored fields.
	  */
	 @Override
	 public void onClick(View v) {
		 if(v == backButton){
			 if(bottomMenuView.getVisibility() == View.VISIBLE){
				 showMenu(false) ;
			 }else{
				 finish() ;
			 }
		 }else if(v == munuButton){
			 // The menu button opens the list of all meeting members.
			 startActivity(MeetAllPersonActiviy.actionMeetAllPersonActiviyIntent(this, null, meetDetails)) ;	
		 }else if(v== topMenuLeftView){
			// Only the user whose email matches the meeting's email can open the add-members
			// screen; for anyone else the tap does nothing.
			if(currentUser.getEmail().contentEquals(meetDetails.getEmail())){
				startActivity(AddMeetPersonActivity2.actionAddMeetPersonActivityIntent(MeetDetailActiviy2.this, account, true, meetDetails)) ;
			}
		 }else if(v == topMenuRightView){
			 startActivity(YunFileActivity.actionIntent(this,meetDetails)) ;
		 }else if(v == textRlyView){
			 
		 }else if(v == photoSendView){
				// Both the picture and camera buttons open TuyaActivity, with mode 2 and mode 1.
				// Both answer as SELECT_TUYA, which onActivityResult treats the same way.
				startActivityForResult(TuyaActivity.actionIntent(this, 2), ResultCode.SELECT_TUYA) ;
		 }else if(v == takePicSendView){
			 
			    startActivityForResult(TuyaActivity.actionIntent(this, 1), ResultCode.SELECT_TUYA) ;
			 
		 }else if(v == voiceSendView){
			 selPopupWindow(2)  ;
		 }else if(v == videoSendView){
			 Intent intent = new Intent() ;
			 intent.setClass(this, TakeVideoActivity.class) ;
			 startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
		 }else if(v == fileSendView){
			 selPopupWindow(3)  ;
		 }else if(v == rlySendView){
			 replyMessage();
		 }else if(v == zhuanfaView){
			  // The tag is set only when exactly one text reply is selected; otherwise the tap
			  // does nothing.
			  MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) zhuanfaView.getTag() ;
			  if(temp != null){
				TextUtils.copyClipboard(temp.getReplyContent(),this) ;
				Toast.makeText(this, "内容已复制", Toast.LENGTH_SHORT).show();
				showMenu(false) ;
			  }
		 }else if(v == deleteView){
			  // The deletion works on a copy, so clearing the adapter's selection next cannot
			  // empty the list being deleted. Rows leave the screen first, and their local records
			  // are removed afterwards.
			  List<MeetingReplyLinkLocal> temp = new ArrayList<>() ;
			  List<MeetingReplyLinkLocal> remObj = (List<MeetingReplyLinkLocal>) deleteView.getTag() ;
			  if(remObj != null) temp.addAll(remObj) ;

			  if(temp.size()>0){
				  msgList.removeAll(temp) ;
				  meetBaseAdapter.getSelDataList().clear() ;
				  meetBaseAdapter.notifyDataSetChanged();
				  showMenu(false) ;
				  
				  MeetLocalController.getInstance(getApplication()).deleteMeetRlyMsgLocalGruop(temp);
			  }
		 }else if(v == voiceModeView){
			synchronized (this) {
				// The tag's Boolean is inverted to pick the new route.
				boolean isSpeakerphoneOn = (boolean) voiceModeView.getTag() ;
				setVoiceModeSpeakerPhoneOn(!isSpeakerphoneOn) ;
			}
		 }
	 }


	/**
	 * Main-thread handler used only to delay the refresh work by 2000 ms.
	 */
	private Handler mHandlerListview;
	 
	 
	 private ImageView voiceIconView;
	 private PopupWindow popWindowDelSel ;

	/**
	 * Accuracy changes are not used.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Switches audio routing on each proximity reading.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near, so audio goes to
		// the speaker. Any smaller reading, such as a phone held to the ear, routes it to the
		// earpiece.
		float range = event.values[0];  
		if (range == mSensor.getMaximumRange()) {  
			setVoiceModeSpeakerPhoneOn(true) ;
        } else {
        	setVoiceModeSpeakerPhoneOn(false) ;
        }  
	}
	
	
	/**
	 * Receives every page requested from MeetLocalController for this screen and passes it to the
	 * main thread through mhand's what 3.
	 */
	private MeetReplyMsg replyMsg =  new MeetReplyMsg() {
		@Override
		public void getMeetNewMsg(UserLocal user,
				List<MeetingReplyLinkLocal> replyList , String msg ,Object obj) {
			// Empty pages are dropped, and pages for another meeting are ignored by comparing the
			// meeting passed back as obj.
			if(replyList != null && replyList.size()>0){
				MeetingLinkLocal temp = (MeetingLinkLocal) obj ;
				if(temp.getMeetingId() != meetDetails.getMeetingId()){
					return ;
				}
				// The last reply of the page becomes the anchor that the next pull-to-refresh
				// pages from.
				tempLast = replyList.get(replyList.size()-1) ;
				 Message msgHand = new Message() ;
				 msgHand.what = 3 ;
				 msgHand.obj = replyList ;
				 mhand.sendMessage(msgHand) ;
			}
		}
	 };


	/**
	 * 消息 item listener interface
	 */
	public interface OnItemClickListener{
		/**
		 * Called with the adapter's current selection whenever it changes; an empty list clears
		 * the delete target.
		 */
		void selDataValue(List<MeetingReplyLinkLocal> selDataList) ;
		
		/**
		 * Called when a row's avatar is tapped; this screen opens the linked user's profile.
		 */
		void clickItemHead(View view,int action,int position, MeetingReplyLinkLocal meetRlyMsgLocal);
		/**
		 * 
		 * @param view  当前单元上具体对象
		 * @param action 具体动作  0 点击消息内容  1 展示底部菜单   2.网络异常  点击重新发送  3.隐藏底部菜单
		 * @param position  item当前列表位置
		 * @param meetRlMsgLocal  item消息
		 */
		void clickItem(View view,int action,int position, MeetingReplyLinkLocal meetRlMsgLocal) ;
	}
}
