/*
 * Shows a web page in a WebView under a title bar with a loading indicator and, when it is given
 * an attachment, offers a button that saves that attachment. The static actionIntent overloads
 * store the URL, title, progress flag and the optional message and attachment as extras, and
 * onCreate reads them back before building the screen. The save button runs download() on a pool
 * thread. It copies an existing local or cached file into the save folder, or else queues a
 * network download, and reports each outcome as a toast through handler. The lifecycle callbacks
 * pause and resume WebView timers and Umeng session tracking.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;

public class OnlineSeeMeetAttachActiviy extends Activity implements android.view.View.OnClickListener{

	private String tag = "HtmlActivity" ;
	 /**
	  * Extra keys shared by the actionIntent builders and onCreate; both sides must use the same
	  * constants.
	  */
	 protected static final String EXTRA_HTMLPATH = "htmlpath" ;
	 protected static final String EXTRA_HTMLTITLE = "htmlpathtTitle" ;
	 protected static final String EXTRA_PROGRESS_SHOW = "progress_isShow" ;
	 protected static final String EXTRA_SERIAL_MSG = "download_msg" ;
	 protected static final String EXTRA_SERIAL_ATTACH = "download_attach" ;
	 private String htmlPath = null ;
	 private Button backButton ,menuButton;
	 private TextView mainTitle;
	 private WebView webView ;
	 private  ProgressDialog  progressDialog;
	 private   String title ;
	 private boolean isShowProgress = true ;
	 private View jiazaiView ;
	 /**
	  * Chooses which of the two WebSettings branches initView applies.
	  */
	 private boolean isSupertZoom = true ;
	 /**
	  * Holds either a MeetingReplyLinkLocal or a MailUserMessage; its runtime type decides how
	  * download() casts attacgSerial.
	  */
	 private Serializable msgSerial  ;
	 private Serializable attacgSerial ;
	 
	 /**
	  * Built as a field while the activity is constructed on the main thread, so handleMessage
	  * runs there and can show toasts for work posted from pool threads. Only what 0 with a String
	  * obj is handled; other codes are ignored.
	  */
	 private Handler handler = new Handler(){
	    	public void handleMessage(android.os.Message msg) {
	    		super.handleMessage(msg);
	    		switch (msg.what) {
	    		case 0:
	    			Toast.makeText(OnlineSeeMeetAttachActiviy.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	    			break ;
	    		default:
	    			break;
	    		} 
	    	};
	    };

	    
	/**
	 * Same as the four-argument form with the loading indicator enabled.
	 */
	public static Intent actionIntent(Context context , String htmlPaht ,String title ){  
		return actionIntent(context, htmlPaht, title, true) ;
	}
	
	 
	/**
	 * A null path or title is left out of the intent, so onCreate reads null for it; the progress
	 * flag is always written.
	 */
	public static  Intent actionIntent(Context context , String htmlPaht ,String title ,boolean isShowProgress ){ 
		  Intent intent = new Intent(context , OnlineSeeMeetAttachActiviy.class) ;
		  if(htmlPaht != null){
			  intent.putExtra(EXTRA_HTMLPATH, htmlPaht) ; 
		  }
		  if(title != null){
			  intent.putExtra(EXTRA_HTMLTITLE, title) ;
		  }
		  intent.putExtra(EXTRA_PROGRESS_SHOW, isShowProgress)  ;
        return intent ;
	} 
	
	/**
	 * The message and attachment are added only as a pair, so the activity sees both or neither;
	 * the loading indicator defaults to shown.
	 */
	public static  Intent actionIntent(Context context , String htmlPaht ,String title ,Serializable objMsg ,Serializable objAttach ){ 
		 Intent intent = actionIntent(context, htmlPaht, title) ;
		
		  if(objMsg != null&&objAttach != null){
		   intent.putExtra(EXTRA_SERIAL_MSG, objMsg) ;
		   intent.putExtra(EXTRA_SERIAL_ATTACH, objAttach) ;
		  } 
        return intent ;
	} 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_html);
		title = getIntent().getStringExtra(EXTRA_HTMLTITLE) ;
		htmlPath = getIntent().getStringExtra(EXTRA_HTMLPATH) ;
		// Defaults to true when the intent was built without the flag.
		isShowProgress = getIntent().getBooleanExtra(EXTRA_PROGRESS_SHOW, true) ;
	 
		 msgSerial =getIntent().getSerializableExtra(EXTRA_SERIAL_MSG) ;
		 attacgSerial =getIntent().getSerializableExtra(EXTRA_SERIAL_ATTACH) ;
		
		  
		// Order matters: initView reads the serial extras to decide whether to show the save
		// button, and initListener needs the buttons that initView looks up.
		initProgressDialog() ;
		initView() ;
		initListener() ;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(webView !=null){
			// pauseTimers pauses timers for every WebView in the process, not only this one, so
			// onResume must resume them; stopLoading halts any load still in progress.
			webView.pauseTimers();  
	        webView.stopLoading();    
		}
		MobclickAgent.onPause(this);  
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webView!=null){
			webView.resumeTimers(); 
		}
		MobclickAgent.onResume(this);  
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		View daohangView = findViewById(R.id.main_title) ;
		daohangView.setBackgroundResource(R.drawable.main_title_bg) ;
		backButton =(Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title) ;
		menuButton = (Button)daohangView.findViewById(R.id.menu) ;
		// The save button is shown only when both extras arrived; otherwise it keeps its
		// visibility from the layout.
		if(msgSerial != null&&attacgSerial != null){
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
			menuButton.setVisibility(View.VISIBLE);
		}
		jiazaiView =findViewById(R.id.net_jiazai);
		// With progress disabled the indicator is hidden from the start, and the client callbacks
		// below leave it alone because they check isShowProgress.
		if(!isShowProgress){
			jiazaiView.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView1) ;
		webView.setWebViewClient(new WebViewClient(){
			// Loads every link inside this WebView and returns true, so navigation never leaves
			// the activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.info(tag, "加载结束") ;
				if(isShowProgress&&jiazaiView !=null){
					jiazaiView.setVisibility(View.INVISIBLE) ;
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				 // about:blank is what the back button loads just before finish, so it does not
				 // show the indicator.
				 if("about:blank".contentEquals(url)){
	            	 
	             }else{
	 				Log.info(tag, "开始加载") ;
					if(isShowProgress&&jiazaiView !=null){
						jiazaiView.setVisibility(View.VISIBLE) ;
					}
	             }
				
			}
		});
		
		WebSettings webSettings =webView.getSettings() ;
		webSettings.setDomStorageEnabled(true);
		// Both branches enable JavaScript, wide viewport and zoom. In the second branch the layout
		// algorithm is set twice, so NARROW_COLUMNS is the one that takes effect.
		if(isSupertZoom){
			webSettings.setUseWideViewPort(true); 
			webSettings.setJavaScriptEnabled(true);  
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);  
		}else{
			 webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			 webSettings.setJavaScriptEnabled(true);
			 webSettings.setUseWideViewPort(true); 
			 webSettings.setLoadWithOverviewMode(true);
			 webSettings.setSupportZoom(true); 
			 webSettings.setBuiltInZoomControls(true); 
			 webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}
		Log.info(tag, "htmlPath:" + htmlPath) ; 
		 
		Log.info(tag, "加密后 htmlPath:" + htmlPath) ; 
		// A null path loads an empty URL. Otherwise the page loads only when getNetworkState()
		// returns 0; any other value shows the no-network toast and hides the indicator.
		if(htmlPath == null){
			webView.loadUrl("") ;
		}else 
		if(((MyApplication)getApplication()).getNetworkState() == 0){
		webView.loadUrl(htmlPath);}else{
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_LONG).show() ;
			jiazaiView.setVisibility(View.GONE) ;
		}
           
		// With no title extra, the title view keeps the text from the layout.
		if(title !=null){
			mainTitle.setText(title) ;
		}
	}
	
	private void initProgressDialog(){
		progressDialog = new ProgressDialog(this) ;
		progressDialog.setTitle("加载中...") ;
		progressDialog.setCanceledOnTouchOutside(false) ;
	
	}
	
	
	private void initListener(){
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v== backButton){
		    if(webView != null){
		    	// Replacing the page with about:blank stops the current page's content before the
		    	// activity finishes.
		    	webView.loadUrl("about:blank");
		    }
			finish();
		}else if(v ==menuButton){
			// Downloads only when both extras are present, matching the condition that showed the
			// button.
			if(msgSerial != null&&attacgSerial != null){
				download() ;
				UmengUtils.logEvent(this, "fileDownload");
			}
			
		}
	}
	
	/**
	 * Runs on a pool thread, so every result is posted to handler as what 0 and shown as a toast on
	 * the main thread. Sources are tried in order: the local copy, then the cached copy under
	 * Constant.PATH_ATTACH_MEET, then a network request.
	 */
	private void download(){
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
					// attacgSerial is cast to the attachment type that matches msgSerial, so a
					// mismatched pair throws on the pool thread. If msgSerial is neither type,
					// nothing happens.
					if(msgSerial   instanceof MeetingReplyLinkLocal ){
						MeetingReplyLinkLocal meetReplyLink  = (MeetingReplyLinkLocal)msgSerial ;
						MeetingAnnexsLocal attach = (MeetingAnnexsLocal)attacgSerial  ;

						// Save folder is Constant.PATH_SAVE_FILE + "file" + separator, created if
						// missing; the mkdirs result is not checked.
						String dcimPath  = new StringBuilder().append(Constant.PATH_SAVE_FILE).append("file").append(File.separator).toString();
						File dir = new File(dcimPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}

						// Source one is the local copy. Once it exists the method returns after
						// trying to copy, so a rejected name or a failed copy ends quietly with no
						// toast and no further source.
						if(attach.getLocalPath() != null) {
							File file = new File(attach.getLocalPath());
							if(file.exists()) {
								String savePath = resolveSavePath(dcimPath, attach.getAnnexName());
								// resolveSavePath returns null for names that escape the save
								// folder, and the && then skips the copy.
								boolean isOK = savePath != null && FileUtils.copyFile(attach.getLocalPath(), savePath);
								if(isOK){
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "文件保存成功";
									handler.sendMessage(msg);
								}
								return;
							}

						}

						if(attach.getAnnexPath() != null) {
							// Source two is the cached copy at PATH_ATTACH_MEET + annexPath, with
							// the same copy-then-return rule.
							File file = new File(new StringBuilder().append(Constant.PATH_ATTACH_MEET).append(attach.getAnnexPath()).toString());
							if(file.exists()) {
								String savePath = resolveSavePath(dcimPath, attach.getAnnexName());
								boolean isOK = savePath != null && FileUtils.copyFile(new StringBuilder().append(Constant.PATH_ATTACH_MEET).append(attach.getAnnexPath()).toString(), savePath);
								if(isOK){
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "文件保存成功";
									handler.sendMessage(msg);
								}
								return;
							}

						}

						// Source three is the network. A nonzero network state is treated as
						// offline and only produces a toast.
						if(((MyApplication)getApplication()).getNetworkState() !=0){
							Message msg = new Message();
							msg.what =0 ;
							msg.obj = "当前网络不可用";
							handler.sendMessage(msg);
						}else{
							Long  id ;
							// Status 1 is treated as already downloading; any other status queues
							// a new download.
							if(attach.getStatus() != 1){
								//开始下载
								Message msg = new Message();
								msg.what =0 ;
								msg.obj = "开始下载";
								handler.sendMessage(msg);
								id =attach.getLocalId() ;
								// Index of this attachment in the meeting's list, found by
								// matching localId; it stays 0 when no entry matches. Example:
								// list ids 5, 9, 12 and attachment id 9 give index 1.
								int currentIndex = 0 ;
								for(int i = 0;i<meetReplyLink.getMeetingAnnexs().size();i++){
									if(meetReplyLink.getMeetingAnnexs().get(i).getLocalId().equals(id)){
										currentIndex =i ;
										break;
									}
								}
								// The controller receives the server path, the owning meeting and
								// the index. No completion toast is posted from here.
								FileUpdownController.getInstance(getApplication()).queueTask(attach.getAnnexPath(), false, meetReplyLink,currentIndex, null);
							}else{
								//正在下载
								Message msg = new Message();
								msg.what =0 ;
								msg.obj = "正在现在下载";
								handler.sendMessage(msg);
							}
						}
					}else if(msgSerial   instanceof MailUserMessage ){
						
						// The mail branch mirrors the meeting branch, using getPath,
						// getServerPaht, getId and getAttachs in place of the meeting getters.
						MailUserMessage mailUserMessage  = (MailUserMessage)msgSerial ;
						MailAttachment attach = (MailAttachment)attacgSerial  ;
						
						String dcimPath  = new StringBuilder().append(Constant.PATH_SAVE_FILE).append("file").append(File.separator).toString();
						File dir = new File(dcimPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						
						if(attach.getPath() != null) {
							File file = new File(attach.getPath());
							if(file.exists()) {
								String savePath = resolveSavePath(dcimPath, attach.getName());
								boolean isOK = savePath != null && FileUtils.copyFile(attach.getPath(), savePath);
								if(isOK){
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "文件保存成功";
									handler.sendMessage(msg);
								}
								return;
							}
							
						}
						
						if(attach.getServerPaht() != null) {
							// Cached mail attachments are also looked up under PATH_ATTACH_MEET.
							File file = new File(new StringBuilder().append(Constant.PATH_ATTACH_MEET).append(attach.getServerPaht()).toString());
							if(file.exists()) {
								String savePath = resolveSavePath(dcimPath, attach.getName());
								boolean isOK = savePath != null && FileUtils.copyFile(new StringBuilder().append(Constant.PATH_ATTACH_MEET).append(attach.getServerPaht()).toString(), savePath);
								if(isOK){
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "文件保存成功";
									handler.sendMessage(msg);
								}
								return;
							}
							
						}
						
						if(((MyApplication)getApplication()).getNetworkState() !=0){
							Message msg = new Message();
							msg.what =0 ;
							msg.obj = "当前网络不可用";
							handler.sendMessage(msg);
						}else{
							Long  id ;
							if(attach.getStatus() != 1){
								//开始下载
								Message msg = new Message();
								msg.what =0 ;
								msg.obj = "开始下载";
								handler.sendMessage(msg);
								id =attach.getId() ;
								int currentIndex = 0 ;
								for(int i = 0;i<mailUserMessage.getAttachs().size();i++){
									if(mailUserMessage.getAttachs().get(i).getId().equals(id)){
										currentIndex =i ;
										break;
									}
								}
								FileUpdownController.getInstance(getApplication()).queueTask(attach.getServerPaht(), false, mailUserMessage,currentIndex, null);
							}else{
								//正在下载
								Message msg = new Message();
								msg.what =0 ;
								msg.obj = "正在现在下载";
								handler.sendMessage(msg);
							}
						}
						
					}
			}
		});
	}
	
	
	/**
	 * Appends name to dirPath and returns the result only when its canonical form lies strictly
	 * inside the canonical folder. Example: folder /sd/app/file/ and name a.pdf give
	 * /sd/app/file/a.pdf. The name ../x resolves to /sd/app/x, and an empty name resolves to the
	 * folder itself; both return null. An IOException also returns null.
	 */
	private static String resolveSavePath(String dirPath, String name) {
		String path = new StringBuilder().append(dirPath).append(name).toString();
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling such as /sd/app/file2 from passing as a
			// prefix match.
			if (!target.startsWith(base + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key first walks the WebView history; only when there is no history does the
		// default handling finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
	        webView.goBack();  
	        return true;  
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * Uses reflection to replace WebView's private mZoomButtonsController with a new controller
	  * whose zoom controls are hidden. If the field does not exist on the running platform, or
	  * view is not a WebView, the exception is printed and nothing changes.
	  */
	 @SuppressLint("NewApi")
	public void setZoomControlGone(View  view ) {  
	        Field mZoomButtonsControllerField;  
	        try {  
	            mZoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");  
	            mZoomButtonsControllerField.setAccessible(true);  
	            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);  
	            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);  
	            try {  
	                mZoomButtonsControllerField.set(view, mZoomButtonsController);  
	            } catch (IllegalArgumentException e) {  
	                e.printStackTrace();  
	            } catch (IllegalAccessException e) {  
	                e.printStackTrace();  
	            }  
	        } catch (SecurityException e) {  
	            e.printStackTrace();  
	        } catch (NoSuchFieldException e) {  
	            e.printStackTrace();  
	        }  
	    }  
}
