/*
 * Lets the user add an account: they type an email, with autocomplete from stored addresses and
 * "@"-prefixed domain suffixes, and a password, then confirm. The input is checked, a progress
 * dialog is shown and an AccountVerifier is started with verifyListener. Results come back as
 * integer codes posted to a main-looper handler, which rewrites the dialog as success or error.
 * Cancelling the dialog, pressing back or destroying the activity calls accountVerifier.a() and
 * passes it cancelListener, so a late success is shown as cancelled. attemptRegister sets the
 * shared email field, which onSuccess and getEmailProvider later read.
 */
package com.fendanix.hiibook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.a.EmailSuggestionAdapter;
import com.fendanix.hiibook.b.AccountVerifier;
import com.fendanix.hiibook.b.AccountVerifyListener;
import com.fendanix.hiibook.b.ApiClient;
import com.fendanix.hiibook.entitys.BigData;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.g.Logger;
import com.fendanix.hiibook.g.StateManager;
import com.fendanix.hiibook.views.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加新账号界面
 *
 */
public class AddNewAccountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Button backButton;
	private Button registerButton;
	private TextView titleView;
	
	private EditText passwordEdit;
	
	AutoCompleteTextView emailEdit;
	View progressView;
	ImageView clearButton;
	private ImageView togglePasswordView;
	
	/**
	 * Set by attemptRegister from the trimmed input; email is also lower-cased there, and that
	 * form is what gets saved and classified by provider.
	 */
	String email, password;
	
	EmailSuggestionAdapter emailAdapter;
	private AccountVerifier accountVerifier;
	private ProgressDialog progressDialog;
	private LoadingDialog loginDialog;
	private TextView progressTitle;
	private TextView progressMessage;
	private ImageView progressIcon;
	private final String tag = "AddNewAccountActivity";
	private final int maxResults = 10;
	
	/**
	 * Pool that updateSuggestions draws from: stored addresses first, then BigData.AUTO_EMAILS.
	 * Entries starting with "@" are treated as domain suffixes, others as whole addresses.
	 */
	List<String> emailSuggestions = new ArrayList<String>();
	
	/**
	 * Bound to the main looper, so whichever thread sends a result code, the dialog views are only
	 * changed on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is a verification result code. Success keeps the spinner layout with a new
			// title; every other code switches the dialog to the error layout.
			switch(msg.what){
			case AccountVerifier.VERIFY_SUCCESS:
				showProgress("登陆成功", "");
				break;
			case AccountVerifier.VERIFY_USER_CANCELED:
				showProgressError("登录失败", "登录已被取消");
				break;
			case AccountVerifier.VERIFY_USERPWD_ERR://用户名密码错误
			case AccountVerifier.VERIFY_ERR_USER:
				// The raw code is appended so the user can report which failure occurred.
				showProgressError("登录失败", "登录失败错误代码:" + msg.what);
				break;
			case AccountVerifier.VERIFY_LOCKED:
				showProgressError("登录失败", "账号被锁定");
				break;
			case AccountVerifier.VERIFY_ERR_CONN:
				showProgressError("登录失败", "网络错误");
				break;
			case AccountVerifier.VERIFY_ERR_MESSAGE:
			case AccountVerifier.VERIFY_ERR_ILLEGAL:
			case AccountVerifier.VERIFY_ERR_IO:
			default:
				// Codes not matched above also land here, so onError may forward any integer
				// without crashing the switch.
				showProgressError("登录失败", "登录失败代码:" + msg.what);
				break;
			}
		}
	};

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, AddNewAccountActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_new_account);
		// The callback gets this activity before any views are looked up.
		StateManager.a().a(new com.fendanix.hiibook.activitys.AddAccountStateCallback(this));
		// Views must be found before setListeners attaches handlers to them; the dialog is built
		// in between so any click can already show it.
		initViews();
		initProgressDialog();
		setListeners();
	}
	
	private void initViews(){
		View titleView = findViewById(R.id.layout_title);
		backButton = (Button)titleView.findViewById(R.id.button_common_back);
		this.titleView = (TextView)titleView.findViewById(R.id.text_common_title);
		registerButton = (Button)titleView.findViewById(R.id.button_common_common);
		emailAdapter = new EmailSuggestionAdapter(this);
		emailEdit = (AutoCompleteTextView)findViewById(R.id.edit_email);
	    emailEdit.setAdapter(emailAdapter);
	    emailEdit.setDropDownBackgroundResource(R.drawable.aa_popup_style_bg);
	    // A threshold of 1 opens the dropdown after the first typed character.
	    emailEdit.setThreshold(1);
	    passwordEdit = (EditText)findViewById(R.id.edit_password);
	    titleView.setBackgroundResource(R.drawable.sec_lavender);
	    backButton.setBackgroundResource(R.drawable.back);
	    this.titleView.setText(getResources().getString(R.string.add_new_account));
	    registerButton.setBackgroundResource(R.drawable.aa_commoninfo_ok);
	    registerButton.setVisibility(View.VISIBLE);
	    clearButton = (ImageView)findViewById(R.id.clear_input_email);
	    togglePasswordView = (ImageView)findViewById(R.id.icon_toggle_password);
	}
	
	private void setListeners(){
		togglePasswordView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		titleView.setOnClickListener(null);
		   emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean fousable) {
				// Gaining focus always shows the clear button; losing focus hides it only when the
				// field is empty, so filled text stays clearable.
				if(fousable){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					if(emailEdit.getText().length()==0){
						clearButton.setVisibility(View.GONE);
					}
				}
				
			} 
		   });
		   emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
			        // Suggestions are merged into the adapter on every change, before the clear
			        // button is toggled by the new length.
			        updateSuggestions(s.toString()); 
			        if(s.toString().length()>0){
					    clearButton.setVisibility(View.VISIBLE);
			        }else{
					    clearButton.setVisibility(View.GONE);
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
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressView = LayoutInflater.from(this).inflate(
				R.layout.sign_in_progress_dialog, null);
		progressView.setTag(3);
		progressTitle = (TextView) progressView
				.findViewById(R.id.text_common_title);
		progressMessage = (TextView) progressView
				.findViewById(R.id.dialog_textview);
		// The message line stays hidden until showProgressError fills it.
		progressMessage.setVisibility(View.INVISIBLE);
		progressIcon = (ImageView) progressView
				.findViewById(R.id.loading_imageview);
		// Fires when the dialog is cancelled, e.g. by a touch outside once showProgressError
		// allows that. The verifier gets a() and then cancelListener through the same setter that
		// received verifyListener.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (accountVerifier != null) {
					accountVerifier.a();
					accountVerifier.a(cancelListener);
				}
			}
		});
	}
	/**
	 * Appends without clearing, so a second call duplicates every entry. The AUTO_EMAILS loop sits
	 * inside the try, so if findAll throws, neither stored nor built-in entries are added.
	 */
	public void loadEmailSuggestions(){
		try{
			 final List<EmailRemberBean> resultEmails = ((MyApplication) getApplication()).getCurrentDbUtils().findAll(
					    Selector.from(EmailRemberBean.class));
			if(resultEmails != null && resultEmails.size() > 0){
				for(int i = 0; i < resultEmails.size() ; i++){
					emailSuggestions.add(resultEmails.get(i).getEmail());
				}
			}
			for(int i=0; i < BigData.AUTO_EMAILS.length; i++){
				emailSuggestions.add(BigData.AUTO_EMAILS[i]);
			}
		}catch(DbException e){
			e.printStackTrace();
		}
	}
	
	final void showLoginDialog() {
		// The progress dialog is closed first so the two dialogs never stack. The LoadingDialog is
		// created once with its listener and then reused.
		dismissProgressDialog();
		if (loginDialog == null) {
			loginDialog = new LoadingDialog(this, R.style.dialog);
			loginDialog.a(new com.fendanix.hiibook.activitys.AddAccountDialogListener(this));
		}
		loginDialog.show();
	}
	
	/**
	 * Error look: outside touches may now dismiss, the spinner is hidden and the left-aligned
	 * message is shown. The title is set but GONE, so only the message is visible.
	 */
	private void showProgressError(String title, String info) {
		progressDialog.setCanceledOnTouchOutside(true);
		progressMessage.setVisibility(View.VISIBLE);
		progressIcon.setVisibility(View.INVISIBLE);
		progressTitle.setVisibility(View.GONE);
		progressTitle.setText(title);
		progressMessage.setGravity(Gravity.LEFT);
		progressMessage.setText(info);
	}
	
	/**
	 * Resets everything showProgressError changed, including clearing any old message and blocking
	 * outside-touch cancel while work runs.
	 */
	private void showProgress(String title, String info) {
		progressDialog.setCanceledOnTouchOutside(false);
		progressTitle.setText(title);
		progressView.setTag(3);
		progressTitle.setVisibility(View.VISIBLE);
		progressMessage.setText("");
		progressMessage.setVisibility(View.INVISIBLE);
		progressIcon.setVisibility(View.VISIBLE);
		progressIcon.setImageResource(R.drawable.loading);
	}
	
	/**
	 * The content view is set on every call, after show(), so the custom layout replaces the
	 * default progress content.
	 */
	private void showProgressDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressView.setTag(3);
		progressDialog.setContentView(progressView);
	}
	
	/**
	 * Validates again with the lower-cased email. Any previous verifier is aborted and handed
	 * cancelListener before a new one is built, so an older attempt cannot report success for this
	 * one.
	 */
	private void attemptRegister(){
		email = emailEdit.getText().toString().trim().toLowerCase();
		password = passwordEdit.getText().toString().trim(); 
		String error = AccountVerifier.a(getApplication()).a(email, password);
	     if (error != null) {
               Toast.makeText(AddNewAccountActivity.this, error, Toast.LENGTH_SHORT).show();
	     } else {
	    	 if(((MyApplication) getApplication()).getNetworkState() != 0){
   				Toast.makeText(this, "当前网络不可用" , Toast.LENGTH_SHORT).show();
   				return;
   			}
			if (accountVerifier != null) {
				accountVerifier.a();
				accountVerifier.a(cancelListener);
			}
			accountVerifier = new AccountVerifier(getApplication());
			accountVerifier.a(verifyListener);
			accountVerifier.b(email, password);
	      }
	}
	
   /**
    * Sends the email and content, tagged source "Android", to the "/loginErrLog" endpoint through
    * ApiClient; tag is passed as the first argument.
    */
   final void logLoginError(final String email, final String content) {
		Logger.a(tag, "提交失败email:" + email);
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("email", email);
		requestMap.put("source", "Android");
		requestMap.put("content", content);
		ApiClient.a(getApplication()).b(tag, "/loginErrLog", requestMap, email,
				null);
	}
	
	final void dismissProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * onSuccess stores the email in the adapter and the database. A DbException there is only
	 * printed, so VERIFY_SUCCESS is still posted.
	 */
	private AccountVerifyListener verifyListener = new AccountVerifyListener() {
		@Override
		public void onSuccess(String userId, Bundle user) {
			Logger.a(tag, "密码校验通过,Userid:"+ userId);
			try{
			emailAdapter.b(email);
			((MyApplication) getApplication()).getCurrentDbUtils().saveOrUpdate(new EmailRemberBean(email));
			}catch(DbException e){
			    e.printStackTrace();
			}
			handler.sendEmptyMessage(AccountVerifier.VERIFY_SUCCESS);
		}

		@Override
		public void onError(String email, int errType, String errMsg, int err_in_error) {
			// err_in_error becomes msg.what, so the handler switch decides the text shown.
			handler.sendEmptyMessage(err_in_error);	
		}

		@Override
		public void startService(boolean web) {
			
		}
	};
	
	/**
	 * Installed only on aborted verifiers: a success becomes VERIFY_USER_CANCELED, and errors are
	 * dropped so nothing else reaches the dialog.
	 */
	private AccountVerifyListener cancelListener = new AccountVerifyListener() {
		@Override
		public void onSuccess(String userId, Bundle user) {
			handler.sendEmptyMessage(AccountVerifier.VERIFY_USER_CANCELED);
		}

		@Override
		public void onError(String email, int errType, String errMsg, int err_in_error) {
			 
		}
		@Override
		public void startService(boolean web) {
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back aborts an in-flight verification, then normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && accountVerifier != null) {
			accountVerifier.a();
			accountVerifier.a(cancelListener);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same abort as the back key, so no verifier keeps reporting to a destroyed activity.
		if (accountVerifier != null) {
			accountVerifier.a();
			accountVerifier.a(cancelListener);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == backButton){
			d();
			finish();
		}else if(v == registerButton){
	      // This check uses the trimmed but not lower-cased email; attemptRegister repeats it with
	      // the lower-cased form.
	      String checkingEmail = emailEdit.getText().toString().trim();
	      String password = passwordEdit.getText().toString().trim();
	      String error = AccountVerifier.a(getApplication()).a(checkingEmail, password);
	       if (error != null) {
	            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	       } else {
	    	     d();
			     showProgressDialog();
			     showProgress("全新时代 即将开启", null);
			     attemptRegister();      
	        }
		}else if(v == clearButton){
			emailEdit.setText("");
		}else if(v == togglePasswordView) {
			int toggleIcon = R.drawable.aa_pw_watch;
			// The tag holds whether the password is visible. A null tag on the first click counts
			// as hidden, so the first click reveals it.
			if (togglePasswordView.getTag() != null
					&& (Boolean) togglePasswordView.getTag()) {
				togglePasswordView.setTag(false);
				passwordEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				toggleIcon = R.drawable.aa_pw_watch;
			
			} else {
				togglePasswordView.setTag(true);
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				toggleIcon = R.drawable.aa_pw_watch_hover;
			}
			togglePasswordView.setImageResource(toggleIcon);
			// Changing the transformation method moves the cursor, so it is put back at the end of
			// the text.
			CharSequence text = passwordEdit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	private void updateSuggestions(String inputTxt) {
		if (inputTxt.length() > 0) {
			for (int i = 0; i < emailSuggestions.size(); i++) {
				if (inputTxt.contains("@")) {
					// Text after the first "@". If the input ends with "@", this is empty and
					// every suffix entry matches, since any string contains "".
					String domain = inputTxt.substring(
							inputTxt.indexOf("@") + 1, inputTxt.length());
					if (emailSuggestions.get(i).contains(domain)
							&& emailSuggestions.get(i).startsWith("@")) {
						String letters = inputTxt.substring(0,
								inputTxt.indexOf("@"));
						String result = letters + emailSuggestions.get(i);
						if (!emailAdapter.a().contains(result))
							emailAdapter.a().add(result);
					}
				} else {
					if (emailSuggestions.get(i).contains(inputTxt)) {
						String bestSuggestion = emailSuggestions.get(i);
						// Remove and then insert at index 0 moves a matching whole address to the
						// top without duplicating it. A matching suffix entry is removed but not
						// reinserted.
						emailAdapter.a().remove(bestSuggestion);
						if (!emailSuggestions.get(i).startsWith("@")) {
							emailAdapter.a().add(0,bestSuggestion);
						}
					}
					if (emailSuggestions.get(i).startsWith("@")) {
						// Every suffix entry is appended to the raw input, e.g. "ann" +
						// "@126.com", whether or not it matched above.
						String result = inputTxt + emailSuggestions.get(i);
						if (!emailAdapter.a().contains(result))
							emailAdapter.a().add(result);
					}
				}
			}
		}
	}

	@Override
	protected void a(int messageId, UserLocal user, Object msgObj) {
		
	}
	
	// 1: qq.com, 2: 126.com / 163.com, 0: other providers
	final int getEmailProvider() {
		if(email != null){
			if(email.endsWith("qq.com")){
			    return 1;
			}else if(email.endsWith("126.com") || 
			        email.endsWith("163.com")){
				return 2;
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}
}
