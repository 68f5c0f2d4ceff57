/*
 * Hosts a shop web page in a WebView and connects it to native WeChat Pay, Alipay and WeChat
 * sharing. After each page load, a bundled asset script and bridge registrations are injected, and
 * page scripts call the JsDone object exposed as "wd", whose calls are posted onto the main-thread
 * handler. Alipay payment and share-image loading run on background threads and return their
 * results as handler messages. The outcome is then passed back to the page through
 * LHiibookJSBridge and, for Alipay, posted to the server. WeChat Pay results and a late openid
 * arrive as EventBus events.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.enums.ShareEnum;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.events.WXrequteEvent;
import com.fendanix.hiibook.model.ShopShareModel;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.payclient.alipay.PayResult;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.FileCopyUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.WebView.ProgressWebView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopWebViewActivity extends BaseActivity {
	private final String logTag = "ShopWebViewActivity";

	@BindView(R.id.header_bar)
	TitleHeaderBar headerBar;

	/**
	 * Intent extra key holding the page URL; onCreate finishes the activity when it is missing or
	 * empty.
	 */
	public static final String EXTRA_HTML_URL = "extral_html_url";

	@BindView(R.id.webView)
	ProgressWebView mWebView;

	private String url;

	/**
	 * Run after every page load so the page's bridge knows it is inside the Android client.
	 */
	private final String userAgentScript = "LHiibookJSBridge.regirst(\"user_agent\", \"android\");";
	/**
	 * Message codes that tell the handler which worker-thread result it has received.
	 */
	private static final int ALIPAY_WHAT = 1;
	private static final int SHARE_WHAT = 2;

	/**
	 * Created in onCreate on the main thread, so its messages and posted runnables run on the UI
	 * thread; JS-bridge calls come in on a WebView thread and pass through it before touching
	 * views or SDKs.
	 */
	private Handler handler;

	private IWXAPI wxApi;

	// Alipay order data kept for reporting the payment status
	private String appId;
	/**
	 * Assigned together in payAliMethod's posted runnable before the payment thread starts, so
	 * every later report sends the same order; a newer pay request replaces them.
	 */
	private String orderInfo;
	private String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_web_view);
		// Registration happens before the empty-URL check, so onDestroy can unregister even when
		// the activity finishes early.
		readIntentExtras();
		EventBus.getDefault().register(this);
		// With no URL there is nothing to show, so the activity closes before any view is bound.
		if(TextUtils.isEmpty(url)){
			Log.info(logTag, "url is null");
			finish();
			return;
		}

		// Registers the app with the WeChat SDK so that startWxPay can send payment requests
		// through wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Binding must come before initViews, which uses headerBar and mWebView.
		ButterKnife.bind(this);
		// The handler must exist before initViews loads the page, because bridge calls from the
		// page post to it.
		initHandler();

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SHARE_WHAT:
						// The model comes from shareFromJson's worker thread and already carries
						// the loaded bitmap.
						ShopShareModel shareModel = (ShopShareModel) msg.obj;
						if(shareModel!=null) {
							// The tag set by triggerShare records which menu item started the
							// share; wxCircle shares to Moments, and any other value or a missing
							// tag shares to a WeChat chat.
							Object shareObj = shareMenuView.getTag();
							if(shareObj!=null && shareObj == ShareEnum.wxCircle){
								ShareController.shareWebToWeixinCircle(currentActivity, shareModel.title, shareModel.description, shareModel.url, shareModel.bitmap, new UMShareListener() {
									@Override
									public void onStart(SHARE_MEDIA media) {
									}

									@Override
									public void onResult(SHARE_MEDIA media) {
									}

									@Override
									public void onError(SHARE_MEDIA media, Throwable throwable) {
									}

									@Override
									public void onCancel(SHARE_MEDIA media) {
									}
								});
							}else {
								ShareController.shareWebToWeixinWithThumb(currentActivity, shareModel.title, shareModel.description, shareModel.url, shareModel.bitmap, new UMShareListener() {
									@Override
									public void onStart(SHARE_MEDIA media) {
									}

									@Override
									public void onResult(SHARE_MEDIA media) {
									}

									@Override
									public void onError(SHARE_MEDIA media, Throwable throwable) {
									}

									@Override
									public void onCancel(SHARE_MEDIA media) {
									}
								});
							}
						}
						break;
					case ALIPAY_WHAT:
						// obj is the result map from PayTask.payV2, sent by startAlipayPay.
						PayResult payResult = new PayResult((Map<String, String>) msg.obj);
						String resultInf = payResult.getResult();

						Log.info(logTag, "alipay result:"+resultInf);
						if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
							// The page is told the outcome first, and then the server gets the
							// same status ("1" here, "-1" below) for the order saved by
							// payAliMethod.
							notifyPayFinish("1", resultInf);
							reportAlipayOrder("1");
							// 判断resultStatus 为9000则代表支付成功
							Toast.makeText(currentActivity, getString(R.string.tip_pay_success), Toast.LENGTH_SHORT).show();
						} else {
							// 判断resultStatus 为非9000则代表可能支付失败
							notifyPayFinish("-1", resultInf);
							reportAlipayOrder("-1");
							Toast.makeText(currentActivity, getString(R.string.tip_payment_failure), Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		};
	}
	/**
	 * Only the URL extra is read; without an intent, url stays null and onCreate finishes.
	 */
	private void readIntentExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(EXTRA_HTML_URL);
		}
	}


	private void initViews() {
		headerBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow steps back through page history first and closes the activity
				// only once history is empty.
				if (!goBackIfPossible()) {
					finish();
				}
			}
		});
		headerBar.setRightImageClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 1 is the only popup type that showSharePopup builds.
				showSharePopup(1);
			}
		});
		headerBar.setRightImageResource(R.drawable.share_zhandian_icon);
		headerBar.getRightImageView().setPadding(0, 0, dipToPx(10), 0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Appends the app name and version to the default agent, so the shop server can recognise
		// the in-app browser.
		String userAgent = webSettings.getUserAgentString() + " hiibook/"+ MyApplication.getInstance().getVersionName();
		webSettings.setUserAgentString(userAgent);
		Log.debug(logTag, "userAgent:" + userAgent);

		// The name "wd" matches the 'wd.payMethod' and 'wd.payAliMethod' handlers registered in
		// onPageFinished.
		mWebView.addJavascriptInterface(new JsDone(), "wd");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWebView.adjustInitialScale(dm);

		// Read once here and injected again after every page load, because a newly loaded page
		// loses scripts injected earlier.
		final String playScript = FileCopyUtils.readAssetText(this, "LHiibookPlay2.js");

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.debug(logTag, "url:" + url+" oppenid:"+userLocal.getOpenid());
				// The asset script runs first; the following lines then call LHiibookJSBridge to
				// register the user agent and both pay handlers and to hand over the openid.
				mWebView.loadUrl("javascript:" + playScript);
				mWebView.loadUrl("javascript:"+userAgentScript);
				mWebView.loadUrl("javascript:"+"LHiibookJSBridge.regirst('hiibook_paymethod','wd.payMethod');");
				mWebView.loadUrl("javascript:"+"LHiibookJSBridge.regirst('hiibook_alipaymethod','wd.payAliMethod');");
				sendOpenidToJs();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WeChat pay links are never loaded in place, even though they match no host.
				String scheme = "weixin://wap/pay?";
				// Only the shop's own pages (the host it was opened on) stay here with the bridge; others go out
				if(!url.startsWith(scheme) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ShopWebViewActivity.this.url).getHost())){
					view.loadUrl(url);
				}else{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}

				// Returning true in both branches means the WebView never follows a link on its
				// own.
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	/**
	 * With no openid yet, LoginServerService is started and onEventLoginServerEvent calls back
	 * here later; otherwise the openid is passed into the page at once.
	 */
	private void sendOpenidToJs(){
		final String openidScript;
		if(TextUtils.isEmpty(userLocal.getOpenid())){
			startService(new Intent(MyApplication.getInstance(), LoginServerService.class));
		}else {
			openidScript = "LHiibookJSBridge.openid('" + userLocal.getOpenid() + "');";
			mWebView.loadUrl("javascript:" + openidScript);
		}
	}
	final class JsDone {

		@JavascriptInterface
		public void payMethod(final String appId, final String partnerId, final String prepayId, final String packageValue, final String nonceStr, final String timeStamp, final String sign) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					startWxPay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
				}
			});
		}

		@JavascriptInterface
		public void payAliMethod(final String _appId, final String _orderInfo, final String timestamp) {
			Log.info(logTag,_orderInfo);
			Log.info(logTag, _appId+" "+timestamp);

			handler.post(new Runnable() {
				@Override
				public void run() {
					// The order fields are stored on the main thread, where the Alipay result is
					// later handled and reported.
					appId = _appId;
					orderInfo = _orderInfo;
					ShopWebViewActivity.this.timestamp = timestamp;
					startAlipayPay(_orderInfo);
					// Status "0" is reported as soon as the payment thread starts; the handler
					// later reports "1" or "-1" for the same order.
					reportAlipayOrder("0");
				}
			});

		}

		/**
		 * Receives share content as JSON from the page; shareFromJson does the parsing and image
		 * loading.
		 */
		@JavascriptInterface
		public void _invokTriggleShare(final String json) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					shareFromJson(json);
				}
			});
		}
	}

	/**
	 * Records the chosen target on the menu view's tag for the SHARE_WHAT handler, then calls the
	 * page script that starts the share.
	 */
	private void triggerShare(ShareEnum shareEnum){
		if(shareMenuView!=null){
			shareMenuView.setTag(shareEnum);
		}
		mWebView.loadUrl("javascript:_triggleLHiibookShare()");
	}

	/**
	 * Parsing and the synchronous image load run on a new thread, away from the UI thread; sharing
	 * goes ahead only if both succeed, and otherwise only a log line is written.
	 */
	private void shareFromJson(final String json){
		Log.debug(logTag, "share content ："+json);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ShopShareModel shareModel = GsonUtils.fromJson(json, ShopShareModel.class);
				if(shareModel!=null){
					Bitmap bitmap = ImageLoadProxy.loadBitmapSync(shareModel.img);
					if(bitmap!=null) {
						Log.debug(logTag, "img：" + bitmap.getWidth());
						shareModel.bitmap = bitmap;
						Message msg = new Message();
						msg.what = SHARE_WHAT;
						msg.obj = shareModel;
						handler.sendMessage(msg);
					}else{
						Log.debug(logTag, "bitmap is mull："+shareModel.img);
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Posts the stored order fields with the given status; the empty response handler means a
	 * failed report does not affect the page.
	 */
	private void reportAlipayOrder(final String payStatus){
		OkHttpUtils
				.post(Constant.BASE_URL +"/secret/saveAlipayOrderInformation")//
				.tag(logTag)//
				.params("openid", userLocal.getOpenid())//
				.params("pay_status", payStatus)//
				.params("order_info", orderInfo)//
				.params("app_id", appId)//
				.params("timestamp", timestamp)//
				.setCertificates(new InputStream[]{})
				.execute(new GsonCallback<String>(String.class, MyApplication.getInstance()) {
					@Override
					public void onResponse(boolean fromCache, String t, Request request, @Nullable Response response) {

					}

				});
	}

	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on its own thread and its result map
	 * returns as an ALIPAY_WHAT message.
	 */
	private void startAlipayPay(final String orderInfo){
		Log.info(logTag,"alipay orderInfo:"+orderInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(currentActivity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.debug(logTag, result.toString());
				Message msg = new Message();
				msg.what = ALIPAY_WHAT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	/**
	 * Copies the page's values unchanged into a WeChat PayReq and sends it; the result comes back
	 * later through onEventWXrequteEvent.
	 */
	private void startWxPay(String appId,String partnerId,String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
		Log.info(logTag,appId+" "+partnerId+" "+prepayId+" "+packageValue+" "+nonceStr+" "+timeStamp+" "+sign+" ");
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.packageValue = packageValue;
		request.sign = sign;
		request.extData = "app data";

		wxApi.sendReq(request);
	}

	/**
	 * Wraps the code and message in a JSON object and passes its string form as a single-quoted
	 * argument to LHiibookJSBridge.pay_finish; for example, code "1" gives a JSON object with code
	 * "1" and the message.
	 */
	private void notifyPayFinish(String code, String message){
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("message ", message);
			String result = json.toString();
			Log.debug(logTag, "pay finish:" + result);
			final String payFinishScript = "LHiibookJSBridge.pay_finish('" + result + "');";
			mWebView.loadUrl("javascript:" + payFinishScript);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the header back arrow and the hardware back key; returns whether a page step back
	 * happened.
	 */
	private boolean goBackIfPossible() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Built on the first share tap and reused afterwards; its tag carries the chosen ShareEnum to
	 * the SHARE_WHAT handler.
	 */
	private View shareMenuView;
	private View wxItemView;
	private View circleItemView;
	private void showSharePopup(int type) {
		View contentView = null;
		switch(type){
			case 1:
				// The view and its listeners are built only once; later calls reuse them.
				if(shareMenuView==null) {
					LayoutInflater mInflater = LayoutInflater.from(this);
					shareMenuView = mInflater.inflate(R.layout.mail_chat_pop_pic1, null);
					((TextView)shareMenuView.findViewById(R.id.title)).setText(getString(R.string.mail_detail_shareTo_text));
					View cancleButton = shareMenuView.findViewById(R.id.bottmo_cancle);
					cancleButton.setVisibility(View.VISIBLE);
					cancleButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sharePopup.dismiss();
						}
					});
					shareMenuView.setOnClickListener(null);
					shareMenuView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sharePopup.dismiss();
						}
					});

					wxItemView = shareMenuView.findViewById(R.id.selPic);
					((ImageView) wxItemView.findViewById(R.id.imageView1)).setImageResource(R.drawable.share_wx);
					((TextView) wxItemView.findViewById(R.id.textView1)).setText(getString(R.string.mail_detail_shareTo_WX_text));

					circleItemView = shareMenuView.findViewById(R.id.takePic);
					((ImageView) circleItemView.findViewById(R.id.imageView1)).setImageResource(R.drawable.share_wxcircle_icon);
					((TextView) circleItemView.findViewById(R.id.textView1)).setText(getString(R.string.mail_detail_shareTo_WXCIRCLE_text));

					// Only two targets are offered, so the third item is hidden.
					shareMenuView.findViewById(R.id.takeVideo).setVisibility(View.GONE);

					wxItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sharePopup.dismiss();
							triggerShare(ShareEnum.wx);
						}
					});
					circleItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sharePopup.dismiss();
							triggerShare(ShareEnum.wxCircle);
						}
					});
				}
				contentView = shareMenuView;
				break;
		}

		// The popup is created once; later calls only swap in the content view before showing it
		// again.
		if(sharePopup == null){
			sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			sharePopup.setFocusable(false);
			sharePopup.setOutsideTouchable(true);
			sharePopup.setBackgroundDrawable(new ColorDrawable());
			sharePopup.setFocusable(true);
		}else{
			sharePopup.setContentView(contentView);
		}
		sharePopup.showAtLocation(headerBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private PopupWindow sharePopup;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when the page can go back; otherwise the default handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && goBackIfPossible()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Delivered on the main thread after WeChat returns a payment result; the numeric errCode
	 * becomes the code string, for example 0 becomes "0".
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventWXrequteEvent(WXrequteEvent event) {
		notifyPayFinish(""+event.baseReq.errCode, event.baseReq.errStr);
	}

	/**
	 * Answers the LoginServerService started in sendOpenidToJs: stores the refreshed user, then
	 * retries handing the openid to the page.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventLoginServerEvent(LoginServerEvent event) {
		userLocal = event.userLocal;
		sendOpenidToJs();
	}
}
