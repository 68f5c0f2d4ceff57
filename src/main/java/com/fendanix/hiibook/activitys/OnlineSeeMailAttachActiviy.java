/*
 * Previews a mail attachment in a WebView by first sending the local file through
 * FileUpdownController and then loading a URL built from its path. onCreate reads the intent
 * extras, builds the views and starts onLineSee. Background callbacks hand results to handler,
 * which loads the page or shows a toast on the thread that created the activity. The menu button
 * copies the attachment into a save folder on a pool thread. onPostResult handles a server
 * existence check: a positive answer loads the preview directly, a negative one falls back to
 * onLineSee.
 */
package com.fendanix.hiibook.activitys;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlineSeeMailAttachActiviy extends Activity implements
		View.OnClickListener, HttpPostReceiverListener {
	private String tag = OnlineSeeMailAttachActiviy.class.getSimpleName();
	private WebView webView;
	private Button backButton, menuButton;
	private View jiazaiView;
	private TextView mainTitle;
	private String title;
	/**
	 * Extra keys shared by actionIntent and onCreate. EXTRA_HTMLPATH carries the attachment's
	 * local file path, which onCreate reads into localPath, not into htmlPath.
	 */
	protected static final String EXTRA_HTMLPATH = "htmlpath";
	protected static final String EXTRA_HTMLTITLE = "htmlpathtTitle";
	protected static final String EXTRA_PROGRESS_SHOW = "progress_isShow";
	protected static final String EXTRA_SERIAL_ATTACH = "serial_attach";
	private ProgressDialog progressDialog;
	/**
	 * Stays null until an upload succeeds or the existence check answers true; only then is it set
	 * and message 0 sent.
	 */
	private String htmlPath = null;
	private boolean isShowProgress = true;
	private MailAttachment mailAttach;

	/**
	 * The only public entry point. It must carry EXTRA_SERIAL_ATTACH, because onCreate and
	 * onLineSee call mailAttach.getType() directly.
	 */
	public static Intent actionIntent(Context context, MailAttachment mailAttac) {

		Intent intent = actionIntent(context, mailAttac.getPath(),
				mailAttac.getName());
		intent.putExtra(EXTRA_SERIAL_ATTACH, mailAttac);
		return intent;
	}

	private static Intent actionIntent(Context context, String htmlPaht,
			String title) {
		return actionIntent(context, htmlPaht, title, true);
	}

	/**
	 * Path and title are put only when non-null, so a missing title reads back as null in onCreate
	 * and the title view keeps its layout text.
	 */
	private static Intent actionIntent(Context context, String htmlPaht,
			String title, boolean isShowProgress) {
		Intent intent = new Intent(context, OnlineSeeMailAttachActiviy.class);
		if (htmlPaht != null) {
			intent.putExtra(EXTRA_HTMLPATH, htmlPaht);
		}

		if (title != null) {
			intent.putExtra(EXTRA_HTMLTITLE, title);
		}
		intent.putExtra(EXTRA_PROGRESS_SHOW, isShowProgress);
		return intent;
	}

	/**
	 * Message 0 loads htmlPath into the WebView and message 1 shows msg.obj as a short toast.
	 * Other what values are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.info(tag, "htmlPath:" + htmlPath);
				webView.loadUrl(htmlPath);
				break;
			case 1:
				Toast.makeText(OnlineSeeMailAttachActiviy.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	private String localPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView must run before initListener and onLineSee, since those use the
		// buttons and jiazaiView it looks up.
		setContentView(R.layout.line_html);
		title = getIntent().getStringExtra(EXTRA_HTMLTITLE);
		localPath = getIntent().getStringExtra(EXTRA_HTMLPATH);
		isShowProgress = getIntent().getBooleanExtra(EXTRA_PROGRESS_SHOW, true);
		mailAttach = (MailAttachment) getIntent().getSerializableExtra(
				EXTRA_SERIAL_ATTACH);
		initProgressDialog();
		initView();
		initListener();
		onLineSee();
	}

	private void initView() {
		View daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		menuButton.setVisibility(View.VISIBLE);

		jiazaiView = findViewById(R.id.net_jiazai);
		if (!isShowProgress) {
			jiazaiView.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		// Returning true after loading the URL itself keeps every link inside this WebView instead
		// of an outside browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.info(tag, "加载结束");
				if (isShowProgress) {
					if (jiazaiView != null) {
						jiazaiView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// about:blank is skipped because the back button loads it just before finish, and
				// the loading view should not reappear then.
				if (!"about:blank".contentEquals(url)) {
					Log.info(tag, "开始加载");
					if (isShowProgress) {
						if (jiazaiView != null) {
							jiazaiView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		});
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		// 设置可以支持缩放
		settings.setSupportZoom(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		// This second layout call replaces the SINGLE_COLUMN set above, so NARROW_COLUMNS is the
		// one in effect.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		if (title != null) {
			mainTitle.setText(title);
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("加载中...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 发送post请求
	 */
	private void postData() {
		// Converts localPath with type 3 and sends it as the "path" form field. This activity, as
		// listener, receives the reply in onPostResult.
		String md5Paht = FileUtils.getPathByType(localPath, 3);
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", md5Paht);
		Log.info(tag, "param path:" + md5Paht);
		OkHttpUtils.post(Constant.postfileExistUrl + "/file/isexists").tag(tag)
				.execute(new PostReceiverCallback("/file/isexists", map, md5Paht, this));
	}

	private void onLineSee() {
		// Only types 1 to 4 are sent for preview. Any other type hides the loading view and shows
		// a toast instead.
		switch (mailAttach.getType()) {
		case 1:
		case 2:
		case 3:
		case 4:
			FileUpdownController.getInstance(getApplication()).queueTask(
					localPath, true, localPath, 0,
					new FileUpdownController.NettyFileSendListener() {

						@Override
						public void onSuccess(Message serVerMsg, String addressKey,
								String msg, Object obj, Object curObj) {
							// The preview URL comes from the type-1 form of localPath, not from
							// the type-3 form used by postData.
							htmlPath = OnlinePahtUtils
									.post(FileUtils.getPathByType(
											localPath, 1));
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(String addressKey, final String msg,
								Object obj, Object curObj) {
							Log.info(tag, addressKey + " send fail: " + msg);
							// Runs through handler so the view change and toast happen on the
							// handler's thread rather than the listener's.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (jiazaiView != null) {
										jiazaiView.setVisibility(View.INVISIBLE);
									}
									Toast.makeText(OnlineSeeMailAttachActiviy.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onProgress(String addressKey, boolean isUpload,
								Long progress, int fileType, Object obj, Object curObj) {
							Log.info(tag, addressKey + " " + progress);
						}
					});
			break;
		default:
			if (jiazaiView != null) {
				jiazaiView.setVisibility(View.INVISIBLE);
			}
			Toast.makeText(this, "暂不支持预览该文件,请下载到本地,使用第三方软件查看", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Loading about:blank first stops the current page before the activity closes.
		if (v == backButton) {
			if (webView != null) {
				webView.loadUrl("about:blank");
			}
			finish();
		} else if (v == menuButton) {
			download();
			UmengUtils.logEvent(this, "fileDownload");
		}
	}

	/**
	 * 保存文件
	 */
	private void download() {
		// Runs off the UI thread, so the result is reported only through handler. A failed copy, a
		// missing source or a rejected name gives no message at all.
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Saves go to PATH_SAVE_FILE + "file/", created with any missing parents on first
				// use.
				String dcimPath = Constant.PATH_SAVE_FILE + "file"
						+ File.separator;
				File fileDir = new File(dcimPath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (mailAttach.getPath() != null) {
					File file = new File(mailAttach.getPath());
					// String.valueOf turns a null name into the literal file name "null".
					File target = new File(fileDir, String.valueOf(mailAttach.getName()));
					// The copy runs only if the source exists and the resolved target stays inside
					// fileDir. For example, a name like "../x" resolves outside the folder and is
					// skipped.
					if (file.exists() && isInsideDir(fileDir, target)) {
						boolean isOK = FileUtils.copyFile(mailAttach.getPath(),
								target.getPath());
						if (isOK) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "文件保存成功";
							handler.sendMessage(msg);
						}
					}
				}
			}
		});

	}

	/**
	 * Compares canonical paths with a trailing separator, so base "/s/file/" does not match a
	 * sibling such as "/s/file2/a". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The main line's FileUpdownController has no cancel: a queued upload runs to its end.
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses WebView timers process-wide and is undone by resumeTimers in
		// onResume. stopLoading halts a page still in flight.
		if (webView != null) {
			webView.pauseTimers();
			webView.stopLoading();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * 复写回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isGoBack = false;
		// Back first steps through the WebView's history and only leaves through the default
		// handling when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			isGoBack = true;
		} else {
			isGoBack = super.onKeyDown(keyCode, event);
		}
		return isGoBack;
	}

	@Override
	public void onPostResult(int code, ResultHead<JsonElement> res,
			String message,Object tempOjb) {
		// Code 0 with a true body loads the preview without uploading. False re-runs onLineSee to
		// upload. Any other code hides the loader and reports the failure.
		if (code == 0) {
			boolean isOK = GsonUtils.jsonToObj(res, boolean.class);
			if (isOK) {
				htmlPath = OnlinePahtUtils.post(FileUtils.getPathByType(
						localPath, 1));
				handler.sendEmptyMessage(0);
			} else {
				onLineSee();
			}
		} else {
			if (jiazaiView != null) {
				jiazaiView.setVisibility(View.INVISIBLE);
			}
			Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
		}

	}
}
