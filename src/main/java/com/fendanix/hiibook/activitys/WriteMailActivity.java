/*
 * Runs the compose-mail screen, which can start blank, as a reply or forward of a stored message,
 * or as a share of a meeting item. The static factories pack a MailWriteRLySetting and an optional
 * MailMessage or MeetingReplyLinkLocal into an Intent. onCreate then reads them back and builds
 * the screen in a fixed order: views, then listeners, then prefilled content, then initial focus.
 * Recipients are TextView tags in an AddViewsGroup, with autocomplete results arriving through
 * uiHandler. The shared attachments list feeds the grid adapter and is changed by picker results,
 * popups and a local broadcast. On destroy the draft is saved or deleted through DraftMailHandler.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.adapters.SendMailAttachListAdapter;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.IMailSelAttachListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.MailWriteRLySetting;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.tasks.DraftMailHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.AddViewsGroup;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.widgets.richeditor.RichEditor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 写邮件界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WriteMailActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Callback shape for reporting a chosen attachment together with its position in the
	 * attachment list.
	 */
	public interface AttachListener
	{
		public void onAttachSelected(MailAttachment attachment,int attachIndex);
	}
	
	private String logTag = "WriteMailFragment";
	private View separatorTop;
	private RichEditor contentEditor; 	// 发送内容
	private EditText subjectEdit; 		// 邮件主题
	private Button backButton;
	private Button sendButton;
	private TextView titleText;
	private WebView webView;
	private TextView showReceiverText;//收件人
	private AddViewsGroup receiverGroup;// 收件人集合
	private TextView addPersonText;// 添加收件人
	private TextView attachAddText;// 添加附件
	private GridView attachGrid;
	/**
	 * Shared with attachAdapter by reference, so every add or remove here must be followed by
	 * notifyDataSetChanged. It is also what saveDraft and the send queue receive.
	 */
	private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
	private DisplayMetrics displayMetrics;
	private View separatorBottom;

	private View htmlContainer;
	
	private AutoCompleteTextView receiverInput;//输入收件人
	private Handler uiHandler;
	private UserLocal currentUser;
	private AutoEamilReceiverAdapter receiverAdapter;
	
	private View attachPopupView;
	private View previewAttachItem;
	private View deleteAttachItem;
	
	private View picPopupView;
	private PopupWindow popupWindow;
	private SendMailAttachListAdapter attachAdapter;//附件列表
	
	//// for attachments pop
	private int selectedAttachIndex = -1;
	
    private View selPicItem;
    private View takePicItem;
    private View selectAttachItem;
    
    
    private View popBackground;
    
	/**
	 * Set only when the launching Intent carried a MeetingReplyLinkLocal; it then drives the
	 * meeting branch of applyInitialContent.
	 */
	private MeetingReplyLinkLocal meetingReplyLink;
	/**
	 * Set only when the launching Intent carried a MailMessage. applyInitialContent may null it
	 * again when the setting marks the message as virtual.
	 */
	private MailMessage sourceMessage;// 源邮件 
	private Account account;
	/**
	 * Never null after readIntentExtras, which substitutes a default setting when the Intent has
	 * none.
	 */
	private MailWriteRLySetting replySetting;// 写邮件的相关配置
	
	/**
	 * Projection used for every MediaStore query in onActivityResult; only the file-path column is
	 * read.
	 */
	private String[] dataColumns = { MediaColumns.DATA };
	
	/**
	 * Guards sendMail so that a second call before finish() takes effect cannot queue the same
	 * mail twice.
	 */
	private boolean sending = false;
	
	/**
	 * Read once in initViews; a non-empty value becomes the first recipient tag.
	 */
	private String presetEmail = "";

	public static Intent createComposeIntent(Context context, Account account, String email)
	{
		MailWriteRLySetting mailSet = null;
		Intent intent = null;
		if (TextUtils.isEmpty(email))
		{
			mailSet = new MailWriteRLySetting();
			intent = createIntent(context, account, mailSet, null);
		}
		else
		{
			MailMessage mailMessage = new MailMessage();
			mailMessage.setSender(email);
			mailSet = new MailWriteRLySetting();
			mailSet.setReceiverState(1);
			mailSet.setSeriableVirtal(true);
			mailSet.setPageTitle(context.getString(R.string.tip_reply_email));
			intent = WriteMailActivity.createIntent(context, account, mailSet, mailMessage);
		}
		return intent;
	}

	/**
	 * 回复邮件
	 * 
	 * @param replyAll
	 *            是否全部回复
	 */
	public static Intent createReplyIntent(Context context, Account account, MailMessage mailMessage, boolean replyAll)
	{

		// Attachments and the quoted original are carried over. withThemState 2 makes
		// applyInitialContent prefix the subject with the reply string.
		MailWriteRLySetting mailSet = new MailWriteRLySetting();
		mailSet.setWithAttach(true);
		mailSet.setWithSourceEmail(true);
		mailSet.setWithThemState(2);
		if (replyAll)
		{
			mailSet.setPageTitle(context.getString(R.string.tv_reply_all_email));
			mailSet.setReceiverState(2);// 默认带发件人和源收件人
		}
		else
		{
			mailSet.setPageTitle(context.getString(R.string.tip_reply_email));
			mailSet.setReceiverState(1);
		}
		// replyAll only changes the page title and receiverState; state 2 adds all original
		// receivers plus the sender, while state 1 adds the sender alone.
		return WriteMailActivity.createIntent(context, account, mailSet, mailMessage);
	}

	/**
	 * 转发邮件
	 */
	public static Intent createForwardIntent(Context context, Account account, MailMessage mailMessage, boolean withAttach)
	{
		// No receiverState is set here, so recipient prefill depends on the setting's default.
		// withThemState 1 prefixes the subject with the forward string.
		MailWriteRLySetting mailSet = new MailWriteRLySetting();
		mailSet.setWithAttach(withAttach);
		mailSet.setWithSourceEmail(true);
		mailSet.setWithThemState(1);
		mailSet.setPageTitle(context.getString(R.string.tip_zhuan_fa));
		return WriteMailActivity.createIntent(context, account, mailSet, mailMessage);
	}
	
	public static Intent createMeetingForwardIntent(Context context, Account account, MeetingReplyLinkLocal meetingReply, boolean withSourceEmail)
	{
		// The meeting item is passed as the serializable extra, which readIntentExtras routes into
		// meetingReplyLink instead of sourceMessage.
		MailWriteRLySetting mailSet = new MailWriteRLySetting();
		mailSet.setWithSourceEmail(withSourceEmail);
		mailSet.setPageTitle(context.getString(R.string.tip_zhuan_fa));
		return WriteMailActivity.createIntent(context, account, mailSet, meetingReply);
	}

	// 写邮件
	public static Intent createIntent(Context context, Account account, MailWriteRLySetting writeSetting, Serializable serializable)
	{
		// Null arguments are simply left out of the Intent, and readIntentExtras tolerates a
		// missing setting or object.
		Intent intent = new Intent(context, WriteMailActivity.class);
		if (account != null)
			intent.putExtra("account", account.getUuid());
		if (writeSetting != null)
			intent.putExtra(SETTING_EXTRA_KEY, writeSetting);
		if (serializable != null)
			intent.putExtra(SERIAL_OBJ_EXTRA_KEY, serializable);
		return intent;
	}
	
	private static final String SETTING_EXTRA_KEY = "write_init_setting";
	private static final String SERIAL_OBJ_EXTRA_KEY = "write_init_serialObj";
	
	// 获取当前用户和回复对象
	private void readIntentExtras(){
		// The account is looked up from the current user's mail uuid, not from the "account" extra
		// that createIntent writes.
		currentUser = ((MyApplication)getApplication()).getCurrentUser();
		account = Preferences.getPreferences(this).getAccount(currentUser.getMailUuid());
		
		Serializable serialObj = getIntent().getSerializableExtra(SERIAL_OBJ_EXTRA_KEY);
		replySetting = (MailWriteRLySetting) getIntent().getSerializableExtra(SETTING_EXTRA_KEY);//普通写邮件类型
		if(replySetting == null){
			replySetting = new MailWriteRLySetting();
		}
		// Only the two known types are kept; any other serializable extra is ignored and the
		// screen behaves like a blank compose.
		if(serialObj!= null){
			if(serialObj instanceof MeetingReplyLinkLocal){//分享邮件类型
				meetingReplyLink = (MeetingReplyLinkLocal) serialObj;
			}else if(serialObj instanceof MailMessage){//回复/转发类型
				sourceMessage = (MailMessage) serialObj;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order below matters. displayMetrics must exist before applyInitialContent sizes the
		// attachment grid. initListeners assigns uiHandler, which the recipient TextWatcher uses.
		// applyInitialContent and focusInitialField need the views that initViews binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_mail);
		
		readIntentExtras();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


		initViews();
		initListeners();
		applyInitialContent();
		
		focusInitialField();
	}

	private void initViews() {
        
		// 设置TitleBar栏
		View titleview = findViewById(R.id.main_title);
		titleview.setBackgroundResource(R.drawable.main_title_bg);

		// 设置标题栏
		backButton = (Button) titleview.findViewById(R.id.back);
		titleText = (TextView) titleview.findViewById(R.id.title);
		sendButton = (Button) titleview.findViewById(R.id.menu);
		
		backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
		sendButton.setText(getResources().getString(R.string.meet_bottom_TextSend));
		sendButton.setVisibility(View.VISIBLE);
		
		if (replySetting != null) {
			if (TextUtils.isEmpty(replySetting.getPageTitle())) {
				titleText.setText(getString(R.string.write_email_title_text));
			} else {
				titleText.setText(getString(R.string.write_email_title_text));
			}
		} else {
			titleText.setText(getString(R.string.write_email_title_text));
		}
		
		sendProgress = (ProgressBar)titleview.findViewById(R.id.progress_noend);
		sendDescription = (TextView)titleview.findViewById(R.id.discription);
		
		//分割线1
		separatorTop = findViewById(R.id.line1);
		
		htmlContainer = findViewById(R.id.htmlContainer);

		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();

		// setDisplayZoomControls only exists from Honeycomb on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false); // 隐藏webview缩放按钮
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(false);
        
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 适应分辨率可以整个网页显示
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		/*
		 * 用WebView显示图片，可使用这个参数 设置网页布局类型： 1、LayoutAlgorithm.NARROW_COLUMNS ：
		 * 适应内容大小 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
		 */
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi; // 屏幕密度DPI
		
		// The quoted-original WebView's starting zoom percent is picked by screen density, checked
		// from the highest band down. For example, 480 dpi falls through the 650 and 520 checks
		// and matches "> 450", giving 140.
		if (densityDpi > 650) {
			webView.setInitialScale(190);
		}else if (densityDpi > 520) {
			webView.setInitialScale(160);
		}
		else if (densityDpi > 450) {
			webView.setInitialScale(140);
		}
		else if (densityDpi > 300) {
			webView.setInitialScale(25);
		}
		else {
			webView.setInitialScale(25);
		}
        

		// 收件人
		receiverGroup = (AddViewsGroup) findViewById(R.id.edit_receiver);
		// The address input is inflated separately and added as a child of the tag group, so tags
		// and the input share one flowing container.
		receiverInput = (AutoCompleteTextView)LayoutInflater.from(this).inflate(R.layout.email_name_edit,null);
		receiverAdapter = new AutoEamilReceiverAdapter(this);
		receiverInput.setAdapter(receiverAdapter);
		receiverInput.setThreshold(1);// 设置输入一个字母就开始检索
		receiverInput.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
		// The suggestion list drops down from the separator below the recipient area rather than
		// from the input itself.
		receiverInput.setDropDownAnchor(separatorTop.getId());
		receiverGroup.addView(receiverInput);
		
		//set preset email
		if(presetEmail != null&&!presetEmail.contentEquals("")){
			LinkUser user = new LinkUser();
			user.setEmail(presetEmail);
			receiverGroup.attachView(createReceiverTag(user));
		}

		showReceiverText = (TextView) findViewById(R.id.show_receiver);
		addPersonText = (TextView) findViewById(R.id.add_person);
		attachAddText = (TextView) findViewById(R.id.attachAdd);

		contentEditor = (RichEditor) findViewById(R.id.content);
		contentEditor.setEditorHeight(200);
		contentEditor.setEditorFontSize(16);
		contentEditor.setPadding(10, 10, 10, 10);
		contentEditor.setPlaceholder(getResources().getString(R.string.mailchat_send_content));
		contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the editor's HTML is written back into itself, or an empty string when
				// it has none. The recipient area then collapses to its summary text before the
				// keyboard is raised.
				if(hasFocus){
					if(contentEditor.getHtml()!=null){
						contentEditor.setHtml(contentEditor.getHtml().toString());
					} else {
						contentEditor.setHtml("");
					}
					setReceiverTagShow(false);
					showKeyboard();
				} else {
					contentEditor.setPlaceholder(getResources().getString(R.string.mailchat_send_content));
				}
			}
		});

		subjectEdit = (EditText) findViewById(R.id.subject);
		// The hint is cleared while focused and restored on blur. Focusing the subject also
		// collapses the recipient tags.
		subjectEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				if (focus) {
					subjectEdit.setHint("");
					setReceiverTagShow(false);
				} else {
					subjectEdit.setHint(getResources().getString(R.string.wirite_mail_suject_hint));
				}
			}
		});
		
		//附件列表
		attachGrid = (GridView) findViewById(R.id.grid_receivers).findViewById(R.id.grid);
		attachAdapter = new SendMailAttachListAdapter(this, attachments);
		// Taps on grid cells go to attachClickListener, which records selectedAttachIndex for the
		// preview and delete actions.
		attachAdapter.setAttachListener(attachClickListener);
		attachGrid.setAdapter(attachAdapter);
		
		separatorBottom = findViewById(R.id.line3);
	}
	
	private void initListeners() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		showReceiverText.setOnClickListener(this);// 显示收件人全部地址
		attachAddText.setOnClickListener(this);// gridview添加弹出popupwindow
		addPersonText.setOnClickListener(this);// 添加收件人

		receiverInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				receiverInput.setText(receiverAdapter.getUsers().get(position).getEmail()+ " ");
			}
		});
		
		
		receiverGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping anywhere in the tag group moves focus to the address input and forces
				// the soft keyboard open.
				receiverInput.performClick();
				receiverInput.requestFocus();
				receiverInput.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) receiverInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(receiverInput,InputMethodManager.SHOW_FORCED);
			}
		});
		
		receiverInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is handled on key-up. Non-empty text is validated by
				// EmailUtils.checkEmail, where a non-null result is the error message to toast.
				// Valid text becomes a tag and the input is cleared.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					String email = receiverInput.getText().toString().trim();
					if(email.length() > 0){
						String error = EmailUtils.checkEmail(email);
						if(error != null){
							Toast.makeText(WriteMailActivity.this, error, Toast.LENGTH_SHORT).show();
						}else{
							LinkUser user = new LinkUser();
							user.setEmail(email);
							TextView tag = createReceiverTag(user);
							receiverGroup.attachView(tag);
							receiverInput.setText("");
						}
					}
				}else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
						&& receiverInput.getText().toString().trim().length() == 0) {
					// Delete on an empty input removes a tag from the group by passing null to
					// detachView. Returning true here and in the Enter case consumes the event,
					// while every other key returns false so normal editing still works.
					Log.info(logTag, "del item");
					receiverGroup.detachView(null);
				}else{
					return false;
				}
				return true;
			}
		});
		
		receiverInput.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) {
				// Any space in the text, together with non-blank content, commits the whole
				// trimmed text as one address. Clearing the input re-enters this method with empty
				// text, which then goes to the handler branch below.
				if(arg0.toString().lastIndexOf(" ") != -1&&arg0.toString().trim().length() > 0){
					String error = EmailUtils.checkEmail(arg0.toString().trim());
					if(error != null){
						Toast.makeText(WriteMailActivity.this, error, Toast.LENGTH_SHORT).show();
					}else{
						LinkUser user = new LinkUser();
						user.setEmail(arg0.toString().trim());
						TextView tag = createReceiverTag(user);
						receiverGroup.attachView(tag);
						receiverInput.setText("");
					}
				}else{
					// Empty text posts a what-0 message with a null list, which clears and hides
					// the suggestions. Non-empty text starts a contact search that is given
					// uiHandler.
					if(arg0.toString().trim().contentEquals("")){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = null;
						uiHandler.sendMessage(msg);
					}else{
						MessageLocalController.getInstance(getApplication()).searchLinkUsers(arg0.toString().toString(), uiHandler,0);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		receiverInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus leaves a valid address, a trailing space is appended, and the
				// TextWatcher then commits it as a tag. Invalid text is left in the input.
				if(!hasFocus&&EmailUtils.checkEmail(receiverInput.getText().toString().trim()) == null){
					receiverInput.setText(receiverInput.getText().toString().trim() + " ");
				}
			}
		});
			// This must be assigned before any text change reaches the watcher above.
			// initListeners runs before applyInitialContent, so prefilled content cannot reach a
			// null handler.
			uiHandler =  new Handler(Looper.getMainLooper()){

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case 0:
						// Case 0 expects obj to be a List of LinkUser or null. A list replaces the
						// adapter's contents and opens the dropdown; null empties the adapter and
						// closes it. The dropdown is only touched while the input is on screen.
						List<LinkUser> users = (List<LinkUser>) msg.obj;
						if(users != null){
							receiverAdapter.getUsers().clear();
							receiverAdapter.getUsers().addAll(users);
							receiverAdapter.notifyDataSetChanged();
							if(receiverInput.isShown())
								receiverInput.showDropDown();
							
						}else{
							receiverAdapter.getUsers().clear();
							receiverAdapter.notifyDataSetChanged();
							if(receiverInput.isShown())
								receiverInput.dismissDropDown();
						}
						break;
					default:
						break;
					}
				}
				
			};
		
	}
	

	//配置邮件内容
	private void applyInitialContent() {
		// The reply/forward branch only runs when a MailMessage came in. The meeting branch only
		// runs when it did not and a meeting item did.
		if(sourceMessage!= null){
			if(replySetting.isWithSourceEmail()){
				//回复/转发上一封邮件
				String quotedText = MailSendController.getInstance(getApplication()).buildQuotedContent(sourceMessage, "", false, null,currentUser);
				webView.loadDataWithBaseURL("", quotedText, "text/html", "utf-8", null);
			}
			if (replySetting.getWithThemState() == 1) {// 转发
				subjectEdit.setText(getString(R.string.tv_fwd) + sourceMessage.getTitle());
			} else if (replySetting.getWithThemState() == 2) {// 回复
				subjectEdit.setText(getString(R.string.tv_reply) + sourceMessage.getTitle());
			}

			// receiverState 2 adds every comma-separated original receiver and then the sender,
			// unless the sender is already present.
			if (replySetting.getReceiverState() == 2) {// 回复全部 
				//收件人
				String receivers = sourceMessage.getReceiver();
				if(!TextUtils.isEmpty(receivers)){
					// Each piece is used as-is, without trimming, and empty pieces from doubled
					// commas are skipped.
					String[] strings = receivers.split(",");
					if(strings != null){
						for(int i=0;i<strings.length;i++){
							if(!TextUtils.isEmpty(strings[i])){
								LinkUser user = new LinkUser();
								user.setEmail(strings[i]);
								TextView tag = createReceiverTag(user);
								receiverGroup.attachView(tag);
							}
						}
						if(!receivers.contains(sourceMessage.getSender())){
							LinkUser user = new LinkUser();
							user.setEmail(sourceMessage.getSender());
							TextView tag = createReceiverTag(user);
							receiverGroup.attachView(tag);
						}
						// After prefilling many recipients, the collapsed summary text is shown
						// instead of the tag group.
						setReceiverTagShow(false);
					}
				}

			} else if (replySetting.getReceiverState() == 1) {// 回复作者(只有来件人)
				String receiver = sourceMessage.getSender();
				if(!TextUtils.isEmpty(receiver)){
					LinkUser user = new LinkUser();
					user.setEmail(receiver);
					TextView tag = createReceiverTag(user);
					receiverGroup.attachView(tag);
				} 
			}
			
			//附件
			if (replySetting.isWithAttach()) {
				try {
					// Only stored attachments of the source message whose local file still exists
					// are carried over.
					List<MailAttachment> list = ((MyApplication)getApplication()).getCurrentDbUtils().findAll(Selector.from(MailAttachment.class).where("emailId", "=", sourceMessage.getId()));
					if(list!= null){
						for(MailAttachment attach:list){
							if(FileUtils.fileExists(attach.checkLocalFileExist()))
								attachments.add(attach);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			} 
			
			// For the virtual message built by createComposeIntent, clearing sourceMessage makes
			// sendMail treat the mail as new and quote nothing.
			if(replySetting.isSeriableVirtal())
				sourceMessage = null;
			
			// A draft being reopened is un-marked for deletion. A non-empty draft attachment list
			// replaces any attachments loaded above, rather than adding to them.
			MailUserMessage draftMsg = replySetting.getDraftMailMsg();
			if(draftMsg != null){
				replySetting.getDraftMailMsg().getMailMessage().setDelete(false);
				if(!TextUtils.isEmpty(draftMsg.getMailMessage().getContent())){
					contentEditor.setHtml(draftMsg.getMailMessage().getContent());
				}
				if(draftMsg.getAttachs()!= null&&draftMsg.getAttachs().size() > 0){
					attachments.clear();
					attachments.addAll(draftMsg.getAttachs());
				}
			}
		}else if (meetingReplyLink != null){
			// Type 1 copies the reply content into the editor. Type 3 attaches the shared media
			// file, and every other type attaches only the first meeting annex.
			switch(meetingReplyLink.getType()){
			case 1://原文转发
				contentEditor.setHtml(meetingReplyLink.getReplyContent());
				break;
			case 3://多媒体分享
				if(meetingReplyLink.getMediaEmail()!= null){
					String path = meetingReplyLink.getMediaEmail().getTargetPathHashCodePath();
					// The hash-code target path is preferred. If it is set but missing, the local
					// path is tried instead, and if that is missing too, the break leaves the
					// switch without adding an attachment.
					if(!TextUtils.isEmpty(path)&&!new File(path).exists()){
						path = meetingReplyLink.getMediaEmail().getLocalPath();
						if(!new File(path).exists()){
							break;
						}
					}
					MailAttachment attach = new MailAttachment();
					attach.setPath(path);
					// The name keeps the leading slash: "/dir/clip.mp4" gives "/clip.mp4".
					attach.setName(path.substring(path.lastIndexOf("/")));
					attach.setEmail(currentUser.getEmail());
					attach.setType(8);
					attachments.add(attach);
				}
				break;
			default:
				if(meetingReplyLink.getMeetingAnnexs()!= null&&meetingReplyLink.getMeetingAnnexs().size() > 0){
					String path = meetingReplyLink.getMeetingAnnexs().get(0).getTargetPathHashCodePath();
					if(!TextUtils.isEmpty(path)&&!new File(path).exists()){
						path = meetingReplyLink.getMeetingAnnexs().get(0).getLocalPath();
						if(!new File(path).exists()){
							break;
						}
					}
					MailAttachment attach = new MailAttachment();
					attach.setPath(path);
					attach.setName(path.substring(path.lastIndexOf("/")));
					attach.setEmail(currentUser.getEmail());
					attach.setType(FileTypeUtil.getFileType(path));
					attachments.add(attach);
				}
				break;
			}
			// Meeting shares never show the quoted-original WebView.
			htmlContainer.setVisibility(View.GONE);
		}
		// The count passed is 0 because every attachment has already been added at this point.
		updateAttachGrid(0);
		attachAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * A view cached by the group from an earlier removal is reused when available. Only freshly
	 * inflated tags get black text and this activity as click listener. The label prefers the
	 * user's name over the email, and the LinkUser itself is stored as the view's tag.
	 */
	private TextView createReceiverTag(LinkUser user){
		TextView tag = (TextView)receiverGroup.getCacheDelView();
		if(tag == null){
			tag = (TextView)LayoutInflater.from(this).inflate(R.layout.email_name_title, null);
			tag.setTextColor(Color.BLACK);
			tag.setOnClickListener(this);
		}
		if (user.getUserName()!= null &&!user.getUserName().contentEquals("")) {
			tag.setText(user.getUserName());
		}else{
			tag.setText(user.getEmail());
		}
		tag.setTag(user);
		return tag;
	}
	
	
	
	/**
	 * When the title text contains the reply string, the body editor gets focus and the keyboard.
	 * Otherwise a simulated tap on the summary text expands the recipient tags for entry.
	 */
	private void focusInitialField() {
		if(titleText.getText().toString().contains(getResources().getString(R.string.email_detial_reply_text))){
			contentEditor.focusEditor();
			contentEditor.resumeTimers();
			showKeyboard();
		}else{
			showReceiverText.performClick();
		}
	}

	/**
	 * The send listener is registered here and removed in onPause, so send failures are only
	 * toasted while this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MailSendController.getInstance(getApplication()).addSendListener(sendListener);
	}
	
	/**
	 * Each return to the foreground also asks the local controller to check the outbox for mail
	 * waiting to be sent for the current user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 以下注册 于删除附件 之后改变UI显示
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.way.fileDelete");
		filter.addAction("com.way.emailSendState");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mailReceiver);  // 每次回到前台都会注册，先去掉上次的，免得一次删除收到两遍
		LocalBroadcastManager.getInstance(this).registerReceiver(mailReceiver, filter);
		
		//检测是否有待发送的邮件
		MessageLocalController.getInstance(getApplication()).checkOutboxSending(currentUser);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MailSendController.getInstance(getApplication()).removeSendListener(sendListener);
	}

	/**
	 * Unregistering the receiver before saveDraft means no late delete broadcast can change
	 * attachments while the draft is being written.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mailReceiver);
		saveDraft();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Checked by the camera branch of onActivityResult; an existing file at this path is used
	 * ahead of any returned URI.
	 */
	private String picturePath = "";
	/**
	 * The camera result is handled first. The other branches need a non-null data Intent and
	 * dispatch on requestCode to photo pick, doodle, recipient pick or attachment pick. Each image
	 * branch calls updateAttachGrid(1) before adding, because the grid is sized from the current
	 * count plus the pending addition.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == ResultCode.SELECT_CAMER)
		{// 拍照，相机回调
			Uri uri = null;
			//综合处理拍照图片加入 和 选中图片加入附件
			if(new File(picturePath).exists()){
				// Once the file is attached the method returns, so the URI fallback below is
				// skipped.
				String path = picturePath;
				Log.info(logTag,"take pic end:" + path + " " +path.substring(path.lastIndexOf("/")+1));
				
				MailAttachment attach = new MailAttachment();
				attach.setPath(path);
				attach.setName(path.substring(path.lastIndexOf("/")));
				attach.setEmail(currentUser.getEmail());
				attach.setType(7);
				
				updateAttachGrid(1);
				attachments.add(attach);
				attachAdapter.notifyDataSetChanged();
				return;
			}
			
			// Without a file at picturePath, the image path is resolved from the URI that the
			// camera returned; without a URI the user is told and nothing is added.
			if (uri == null)
			{
				if (data != null)
				{
					uri = data.getData();
				}
				if (uri == null)
				{
					Toast.makeText(this, "get img uri failed", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Only the first row's file path is read from the cursor.
			Cursor cursor = getContentResolver().query(uri, dataColumns, null, null, null);
			if (cursor != null)
			{
				int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				cursor.moveToFirst();
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				
			Log.info(logTag,"take pic end:" + imagePath + " " +imagePath.substring(imagePath.lastIndexOf("/")+1));
				
				MailAttachment attach = new MailAttachment();
				attach.setPath(imagePath);
				attach.setName(imagePath.substring(imagePath.lastIndexOf("/")));
				attach.setEmail(currentUser.getEmail());
				attach.setType(7);
				
				updateAttachGrid(1);
				attachments.add(attach);
				attachAdapter.notifyDataSetChanged();
			}
		}
		// The camera branch above does not return on every path, so the data branches below are
		// checked even after it.
		if(data != null)
		{
			if (requestCode == ResultCode.SELECT_PHOTO)
			{// 选取图片
				Uri uri  = data.getData();
				Cursor cursor = getContentResolver().query(uri, dataColumns, null, null, null);
				
				if (cursor != null) {
					String imgPath = null;
					
			        if(cursor.moveToFirst()) {
			        	 imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
			        }
					// When the direct query yields no path, the picked URI is treated as a
					// document URI. The part after the colon in its document id is used as a row
					// _ID in the external images table; the split requires that colon.
					if (imgPath == null) {
						
						String wholeID = Utils.getDocumentId(uri);
						String id = wholeID.split(":")[1];
						String[] column = { MediaColumns.DATA };     
						String sel = MediaColumns._ID + "=?";
						cursor =  getContentResolver().
					            query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					                                  column, sel, new String[]{ id }, null); 
						int columnIndex = cursor.getColumnIndex(column[0]);
						if(cursor.moveToFirst()) {
					    	imgPath = cursor.getString(columnIndex);
					    }  
					}
			        cursor.close();
		        
			        if(imgPath == null){
			        	Toast.makeText(this, getString(R.string.tip_get_imger), Toast.LENGTH_SHORT).show();
			        } else {
			        	MailAttachment attach = new MailAttachment();
						attach.setPath(imgPath);
						attach.setName(imgPath.substring(imgPath.lastIndexOf("/")+1));
						attach.setEmail(currentUser.getEmail());
						attach.setType(7);
						updateAttachGrid(1);
						attachments.add(attach);
						attachAdapter.notifyDataSetChanged();
			        }
				}
			}else if(requestCode == ResultCode.SELECT_TUYA){
				//涂鸦图片
				Bundle bundle = data.getExtras();
				// The doodle screen returns its output file path under "selCamera". A missing file
				// is reported and nothing is added.
				String path = bundle.getString("selCamera");
				File file = new File(path);
				if(!file.exists()){
					Toast.makeText(this, getString(R.string.tip_files_not_exist), Toast.LENGTH_SHORT).show();
					return;
				}
				MailAttachment attach = new MailAttachment();
				attach.setPath(path);
				attach.setName(path.substring(path.lastIndexOf("/")+1));
				attach.setEmail(currentUser.getEmail());
				attach.setType(7);
				updateAttachGrid(1);
				attachments.add(attach);
				attachAdapter.notifyDataSetChanged();
			}else if(requestCode == ResultCode.SELECT_LINKMAN){
				//添加收件人
				Bundle bundle = data.getExtras();
				// The recipient picker returns a JSON array of LinkUser under "selReceiver", which
				// addReceivers turns into tags.
				String str = bundle.getString("selReceiver");
				addReceivers(str);
			}else if (requestCode == ResultCode.SELECT_ATTACH){
				//有选择附件结果回调
				Bundle bundle = data.getExtras();
				String str = bundle.getString("selAttach");
				// The picked attachments arrive as JSON; the grid is widened by the full list size
				// before the whole list is appended.
				List<MailAttachment> list = GsonUtils.getListMailAttachment(str);
				if(list != null){
					updateAttachGrid(list.size());
					attachments.addAll(list);
					attachAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Grid width is 69 dp per cell times the expected count, with one column per attachment, so
	 * the strip scrolls sideways rather than wrapping. For example, 2 existing plus 1 pending at
	 * density 2.0 gives 3 columns and a width of 414 px. A total of zero hides the grid.
	 */
	private void updateAttachGrid(int addCount){
		int size = attachments.size() + addCount;
		if(size <= 0){
			attachGrid.setVisibility(View.GONE);
		}else{
			attachGrid.setVisibility(View.VISIBLE);
		}
		
		float density = displayMetrics.density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (69 * size * density), LinearLayout.LayoutParams.WRAP_CONTENT);
		attachGrid.setLayoutParams(params);
		attachGrid.setColumnWidth((int) (69 * density));
		attachGrid.setNumColumns(size);
	}
	
	//收件人 加入tag
	public void addReceivers(String receiver){
		// Null input or an unparseable list adds nothing. Otherwise every user becomes a tag, and
		// the summary line is refreshed from the group's full data.
		if(receiver != null){
			List<LinkUser> users = GsonUtils.jsonToList(receiver, LinkUser.class);
			if(users != null){
				for(int i=0;i<users.size();i++){
					TextView tag = createReceiverTag(users.get(i));
					receiverGroup.attachView(tag);
				}
				showReceiverText.setText(receiverGroup.getAllData());
			}
		}
	}
	
	/**
	 * These belong to the title bar and are set in initViews. mailReceiver shows or hides them
	 * according to send-state broadcasts.
	 */
	private ProgressBar sendProgress;
	private TextView sendDescription;
	/**
	 * Only failure is reported. The callback may arrive off the main thread, so the toast is
	 * posted through runOnUiThread.
	 */
	private MessagingListener sendListener = new MessagingListener()
	{
		@Override
		public void sendPendingMessagesStarted(Account account)
		{
			
		}

		@Override
		public void sendPendingMessagesCompleted(Account account)
		{
		}

		@Override
		public void sendPendingMessagesFailed(Account account)
		{
			WriteMailActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(WriteMailActivity.this, getString(R.string.tip_send_email_failed), Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	/**
	 * Two local actions are handled. A delete removes the attachment at the given index,
	 * defaulting to 0, when that index is in range; the grid column count is not recomputed. A
	 * send-state of 1 for the current user's address shows the progress bar and text, and any
	 * other state hides them.
	 */
	private BroadcastReceiver mailReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().contains("com.way.fileDelete"))
			{
				int index = intent.getIntExtra("attachIndex", 0);
				if (index < attachments.size())
				{
					attachments.remove(index);
					attachAdapter.notifyDataSetChanged();
				}
			}else if(intent.getAction().contains("com.way.emailSendState")){
				int state = intent.getIntExtra("state", 0);
				String sender = intent.getStringExtra("sender");
				if(currentUser != null&&sendProgress!=null){
					if(state==1){
						if(sender.contentEquals(currentUser.getEmail())){
							sendProgress.setVisibility(View.VISIBLE);
							sendDescription.setVisibility(View.VISIBLE);
						}
					}else{
						if(sender.contentEquals(currentUser.getEmail())){
							sendProgress.setVisibility(View.GONE);
							sendDescription.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Nothing happens without at least one recipient. The source message content is quoted only
	 * when the setting asks for it, and the queued message is linked to the source message only in
	 * that case. The activity then requests the send, logs the event through Tongji and finishes.
	 */
	private void sendMail() {
		if(receiverGroup.getAllData().toString().trim().contentEquals("")){
			Toast.makeText(this, getString(R.string.tip_select_email_person), Toast.LENGTH_SHORT).show();
		} else if(!sending){
			sending = true;
			String sourceEMail = "";
			if(replySetting.isWithSourceEmail()){
				if(sourceMessage != null){
					sourceEMail = sourceMessage.getContent();
				}
				MailSendController.getInstance(getApplication()).queueSendParamData(account,currentUser, attachments, subjectEdit.getText().toString().trim(), contentEditor.getHtml().toString().trim(), sourceEMail, receiverGroup.getAllData(), sourceMessage,null);
			} else {
				MailSendController.getInstance(getApplication()).queueSendParamData(account,currentUser, attachments, subjectEdit.getText().toString().trim(), contentEditor.getHtml().toString().trim(), "", receiverGroup.getAllData(), null,null);
			}
			
			MailSendController.getInstance(getApplication()).sendMailWithMessage(account, currentUser, null, getString(R.string.tv_copy_test), getString(R.string.tv_copy_contact), null, "user1@mail.example", "user2@mail.example,user1@mail.example", "user3@mail.example", null, null);
			Tongji.uploadEmailLog(currentUser.getEmail(), receiverGroup.getAllData(), titleText.getText().toString());
			finish();
		}
	}

	/**
	 * The final instanceof branch catches recipient tags, whose click listener is this activity.
	 * Every named TextView and Button must therefore be tested before it, or a click on one would
	 * be treated as removing a tag.
	 */
	@Override
	public void onClick(View view)
	{


		if (view == receiverGroup) {
		// 收件人 显示全部收件人地址
		} else if (view == showReceiverText) {
			setReceiverTagShow(true);
		} else if (view == backButton) {
			hideKeyboard();
			finish();

		} else if (view == attachAddText) {
			// 点击添加附件(拍照图片 || 相关附件)
			showAttachPopup(1);
			// 添加收件人
		} else if (view == addPersonText) {
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_linkman_type_tag", LinkmanSearchFragment.LinkManType.defaut);
			openActivityForResult(AddReceiverActivity.class, ResultCode.SELECT_LINKMAN,bundle);
			//发送邮件
		} else if (view == sendButton) {
			// Marking an existing draft for deletion makes saveDraft, which runs from onDestroy,
			// enqueue its removal instead of saving it again.
			hideKeyboard();
			if (replySetting != null) {
				if (replySetting.getDraftMailMsg() != null) {
					// 发件，删除草稿
					replySetting.getDraftMailMsg().getMailMessage().setDelete(true);
				}
			}
			openActivity(WriteEmailActivity.class);
		} else if (view == selPicItem){
			
			// Both picture items open TuyaActivity, differing only in the mode argument, and
			// return through the SELECT_TUYA branch of onActivityResult.
			startActivityForResult(TuyaActivity.createIntent(this, 2,false,TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
			popupWindow.dismiss();
			
		} else if (view == takePicItem){
			startActivityForResult(TuyaActivity.createIntent(this, 1,false,TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
			popupWindow.dismiss();
			
		} else if (view == selectAttachItem){
			//打开附件选择界面
			startActivityForResult(AddAttachActivity.createIntent(this,null), ResultCode.SELECT_ATTACH);
			
		} else if(view == previewAttachItem){
			//预览附件
			MailUserMessage mailUser = new MailUserMessage();
			List<MailAttachment> attachmentsList = new ArrayList<MailAttachment>();
			// This relies on selectedAttachIndex having been set by attachClickListener; preview
			// shows just that one attachment.
			attachmentsList.add(attachments.get(selectedAttachIndex));
			mailUser.setAttachs(attachmentsList);
			startActivity(AttachPicGalleryActivity.createIntent(this,mailUser,null,0));
		} else if(view == deleteAttachItem){
			//删除附件
			attachments.remove(selectedAttachIndex);
			// After the removal the index is reset to -1, the adapter is refreshed and the grid is
			// resized to the new count.
			selectedAttachIndex = -1;
			attachAdapter.notifyDataSetChanged();
			updateAttachGrid(0);
			//dismiss popwindow
			popupWindow.dismiss();
		} else if(view == popBackground){
			//dismiss popwindow
			popupWindow.dismiss();
		} else if (view instanceof TextView) {
			// Tapping a tag removes that tag from the recipient group.
			receiverGroup.detachView(view);
		}
	}
	
	/**
	 * Type 1 is the add-attachment menu and type 2 the preview/delete menu for the selected
	 * attachment. Each view is inflated and wired once, then reused. A single PopupWindow is
	 * shared, and on later calls only its content view is swapped.
	 */
	private void showAttachPopup(int type){
		View popview = null;
		hideKeyboard();
		switch (type) {
		case 1:
			//第一层pop，添加各种附件
			if (picPopupView == null) {
				picPopupView = LayoutInflater.from(this).inflate(R.layout.mail_chat_pop_pic1, null);
				TextView title = (TextView)picPopupView.findViewById(R.id.title);
				title.setText(R.string.tv_add_email);
				picPopupView.setOnClickListener(null);
				picPopupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//dismiss popwindow
						popupWindow.dismiss();
					}
				});
				
				selPicItem = picPopupView.findViewById(R.id.selPic);
				takePicItem = picPopupView.findViewById(R.id.takePic);
				if(takePicItem!=null){
					((ImageView)takePicItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_takepic_sel);
					((TextView)takePicItem.findViewById(R.id.textView1)).setText(getString(R.string.tv_photograph));
				}
				selectAttachItem = picPopupView.findViewById(R.id.takeVideo);
				if(selectAttachItem!= null){
					((ImageView)selectAttachItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_sel);
					((TextView)selectAttachItem.findViewById(R.id.textView1)).setText(R.string.tv_email_select);
				}
				selPicItem.setOnClickListener(this);
				takePicItem.setOnClickListener(this);
				selectAttachItem.setOnClickListener(this);
			}
			popview = picPopupView;
			break;
		case 2:
			//附件编辑pop,预览 删除
			if (attachPopupView == null) {
				attachPopupView = LayoutInflater.from(this).inflate(R.layout.mail_send_pop_editattach, null);
				attachPopupView.setOnClickListener(null);
				attachPopupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//dismiss popwindow
						popupWindow.dismiss();
					}
				});
				previewAttachItem = attachPopupView.findViewById(R.id.seeAttach);
				if(previewAttachItem!= null){
					((ImageView)previewAttachItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_preview_sel);
					((TextView)previewAttachItem.findViewById(R.id.textView1)).setText(R.string.tv_preview);
				}
				deleteAttachItem = attachPopupView.findViewById(R.id.deleteAttach);
				if(deleteAttachItem!= null){
					((ImageView)deleteAttachItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_delete_sel);
					((TextView)deleteAttachItem.findViewById(R.id.textView1)).setText(getString(R.string.tv_del));
				}
				previewAttachItem.setOnClickListener(this);
				deleteAttachItem.setOnClickListener(this);
			}
			popview = attachPopupView;
			break;
		default:
			break;
		}
		if(popupWindow == null){
			popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			// Outside touches are enabled and a background drawable is set, so a tap outside the
			// content dismisses the popup; the pop_bg handlers also dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setFocusable(true);
		}else{
			popupWindow.setContentView(popview);
		}
		// The popup is anchored to the subject field's window, at the bottom centre, and fills the
		// screen.
		popupWindow.showAtLocation(subjectEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
	}

	
	/**
	 * Only a screen opened from a draft writes anything here, and there are three outcomes. A
	 * draft already marked deleted is passed on as is. One with blank content and no attachments
	 * is marked deleted and passed on. Otherwise the draft is refreshed with the current body,
	 * sender, time and attachments, and enqueued for saving.
	 */
	private void saveDraft()
	{
		if (replySetting != null)
		{
			MailUserMessage draftMsg = replySetting.getDraftMailMsg();
			if(draftMsg != null){
				if(draftMsg.getMailMessage().isDelete()){
					((MyApplication)getApplication()).getTaskWorker().enqueue(new DraftMailHandler(draftMsg));
				}else{
					String content = "";
					if(contentEditor.getHtml()!=null)
						content = contentEditor.getHtml().toString().trim();
					// A subject alone does not keep a draft; only body text or an attachment does.
					if(TextUtils.isEmpty(content)&&attachments.size()==0){
						//草稿为空处理
						draftMsg.getMailMessage().setDelete(true);
						((MyApplication)getApplication()).getTaskWorker().enqueue(new DraftMailHandler(draftMsg));
					}else{
						draftMsg.getMailMessage().setReadState(1);
						draftMsg.getMailMessage().setDelete(false);
						draftMsg.getMailMessage().setContent(content);
						draftMsg.getMailMessage().setPreviewContent(content);
						draftMsg.getMailMessage().setSender(currentUser.getEmail());
						draftMsg.getMailMessage().setEmail(currentUser.getEmail());
						draftMsg.getMailMessage().setTime(System.currentTimeMillis());
						if(attachments.size() > 0){
							draftMsg.getMailMessage().setHasAttach(true);
							// The live attachments list is handed to the draft, and its JSON form
							// is stored in msgReserve alongside it.
							draftMsg.setAttachs(attachments);
							draftMsg.getMailMessage().setMsgReserve(GsonUtils.toJson(draftMsg.getAttachs()));
						}else{
							draftMsg.getMailMessage().setHasAttach(false);
							draftMsg.setAttachs(null);
						}
						((MyApplication)getApplication()).getTaskWorker().enqueue(new DraftMailHandler(draftMsg));
					}
				}
			}
		}
	}

	

	// 设置显示/隐藏集合 和 全部人员数据获取
	private synchronized void setReceiverTagShow(boolean flag) {
		// true shows the editable tag group and re-anchors the separator below it, then simulates
		// a tap so the address input gets focus and the keyboard. false hides the group, fills the
		// summary text with all addresses and anchors the separator below that text.
		Log.info(logTag, "setReceiverTagShow:"+flag);
		if (flag) {
			receiverGroup.setVisibility(View.VISIBLE);
			showReceiverText.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separatorTop.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.edit_receiver);
			separatorTop.setLayoutParams(params);
			
			receiverGroup.performClick();
		} else {
			receiverGroup.setVisibility(View.INVISIBLE);
			showReceiverText.setText(receiverGroup.getAllData());
			showReceiverText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)separatorTop.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.show_receiver);
			separatorTop.setLayoutParams(params);
		}
	}	
	
	/**
	 * Records the tapped position for later preview or delete actions. Type 12 attachments open
	 * alone in the picture gallery; every other type opens the gesture viewer over the whole list,
	 * starting at the tapped index.
	 */
	private IMailSelAttachListener attachClickListener = new IMailSelAttachListener() {
		
		@Override
		public void onAttachSelected(MailAttachment attach, int attachIndex) {
			selectedAttachIndex = attachIndex;
			switch(attachments.get(selectedAttachIndex).getType()){
			case 12://不分类照片显示方式
				startActivity(AttachPicGalleryActivity.createIntent(WriteMailActivity.this,attachments.get(selectedAttachIndex),null,0));
				break;
			default:
				startActivity(GestureAcitvity.createIntent(WriteMailActivity.this, (Serializable)attachments, false,attachIndex));
				break;
			}
		}
	};
}
