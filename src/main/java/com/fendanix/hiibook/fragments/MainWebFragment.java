/*
 * Shows a web page inside the app whose address comes from an ad server, with a header bar for
 * back navigation and refresh. Loading is a chain of callbacks: requestPublicIp looks up the
 * device's public address, checkPermissionAndLoad asks for phone and Wi-Fi state permissions where
 * the platform needs them, and requestAdUrl sends device and network details, stores the returned
 * address in url and loads it into the WebView. The first view setup and the refresh button both
 * start that chain from the top. The WebView client keeps every navigation in the same view and
 * re-evaluates the back button after every finished page.
 */
package com.fendanix.hiibook.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.callback.BaseCallback;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.DeviceUtils;
import com.fendanix.hiibook.utils.DeviceUuidUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.NetworkStatusManager;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.WebView.NorMalWebView;

import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 内嵌页面
 */

public class MainWebFragment extends BaseFragment {
    /**
     * Set in onCreateView and released in onDestroyView; unbinding sets headerBar and webView back
     * to null.
     */
    private Unbinder          unbinder;
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.webView)
    NorMalWebView  webView;

    /**
     * Overwritten by each ad server response; the load runnable reads this field when it runs, not
     * when it is posted, so it always loads the latest stored value.
     */
    private String url = ServerAddress.of("http://find.bookapp.example");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_main_web, null);
        // Binding has to come before initViews, which uses headerBar and webView straight away.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.main_advert_txt));
        headerBar.setLeftImageResource(R.drawable.button_back_sel);
        headerBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before going back, the cache mode switches to LOAD_CACHE_ELSE_NETWORK so the
                // earlier page is served from cache when present; the mode stays set on the
                // WebView's settings for later loads too. With no history, the button just hides
                // itself.
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.goBack();
                } else {
                    headerBar.getLeftViewContainer().setVisibility(View.INVISIBLE);
                }
            }
        });
        headerBar.setRightText("刷新");
        headerBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh restarts the whole chain: a new IP lookup, the permission check, a new
                // ad request and a fresh page load.
                requestPublicIp();
            }
        });

        // Hidden at start because the WebView has no history yet; updateBackButton shows it once
        // there is some.
        headerBar.getLeftViewContainer().setVisibility(View.INVISIBLE);

        webView.configureWebSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true tells the WebView the app
                // has handled the navigation.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Network images are allowed once the page has finished loading.
                webView.getSettings().setBlockNetworkImage(false);

                // History may have grown or shrunk, so the back button is re-evaluated after each
                // finished page.
                updateBackButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if ("about:blank".contentEquals(url)) {

                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL; this is
                // skipped when the fragment has no activity.
                if (getActivity() != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Starts the first load.
        requestPublicIp();
    }

    /**
     * Asks a lookup service for the public IP and reads the body as plain text in parseResponse.
     * The progress dialog opens in onBefore and closes in onAfter, which is also where the load
     * continues.
     */
    private void requestPublicIp() {
        OkHttpUtils.get(ServerAddress.of("http://ip.chinaz.com/getip.aspx")).tag("MainWebFragment")
                .setCertificates(new InputStream[0]).execute(new BaseCallback<String>() {
            @Override
            public String parseResponse(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showProgress("正在加载...");
            }

            @Override
            public void onAfter(boolean success, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(success, result, call, response, e);
                Log.info("MainWebFragment", "get ip:" + result);
                String publicIp = NetworkStatusManager.getIpAddress(true);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        publicIp = jsonObject.getString("ip");
                    } catch (Exception ignore) {
                    }
                }
                // The chain moves on to the permission check before the dialog is dismissed; the
                // ad request itself runs asynchronously.
                checkPermissionAndLoad(publicIp);
                dismissProgress();
            }

            @Override
            public void onResponse(boolean success, String result, Request request, @Nullable Response response) {

            }
        });
    }

    /**
     * Runtime permissions exist above API 22, so READ_PHONE_STATE and ACCESS_WIFI_STATE are
     * requested only there; on older versions the ad request goes out directly. On denial a toast
     * asks for the permission and no ad request is made.
     */
    private void checkPermissionAndLoad(final String publicIp) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    requestAdUrl(publicIp);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(getActivity(), "请允许读取手机状态权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            requestAdUrl(publicIp);
        }
    }

    /**
     * Builds the ad request from device, screen and network details, then loads the address the
     * server returns.
     */
    private void requestAdUrl(String publicIp) {
        // Network type maps to a code: Wi-Fi 1, 2G 2, 3G 3, 4G 4, other mobile 100; any other type
        // keeps 0.
        int connType = 0;
        switch (NetworkStatusManager.getInstance().getNetworkType()) {
            case NetworkStatusManager.NETWORK_WIFI:
                connType = 1;
                break;
            case NetworkStatusManager.NETWORK_2G:
                connType = 2;
                break;
            case NetworkStatusManager.NETWORK_3G:
                connType = 3;
                break;
            case NetworkStatusManager.NETWORK_4G:
                connType = 4;
                break;
            case NetworkStatusManager.NETWORK_MOBILE_OTHER:
                connType = 100;
                break;
        }

        String model = Build.MODEL;
        String make = Build.MANUFACTURER;
        // Model and maker are URL-encoded as UTF-8, so a model of "Pixel 3" becomes "Pixel+3"; if
        // encoding throws, the raw values are kept.
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
            make = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
        } catch (Exception ignore) {
        }

        // The ip parameter is the value resolved in requestPublicIp; screen size and the conn code
        // are sent as decimal strings.
        OkHttpUtils.get(ServerAddress.of("https://well.bookapp.example/adver"))
                .tag("MainWebFragment")
                .params("os", "1")
                .params("osv", Build.VERSION.RELEASE)
                .params("imei", DeviceUtils.getImei(MyApplication.getInstance()))
                .params("anid", DeviceUtils.getAndroidId(MyApplication.getInstance()))
                .params("model", model)
                .params("make", make)
                .params("mac", DeviceUuidUtils.getMacAddress(MyApplication.getInstance()))
                .params("sw", String.valueOf(ScreenUtils.getScreenWidth(MyApplication.getInstance())))
                .params("sh", String.valueOf(ScreenUtils.getScreenHeight(MyApplication.getInstance())))
                .params("devicetype", "1")
                .params("ip", publicIp)
                .params("conn", String.valueOf(connType))
                .params("carrier", String.valueOf(NetworkStatusManager.getInstance().getCarrier()))
                .setCertificates(new InputStream[0])
                .execute(new GsonCallback<String>(String.class, getActivity()) {
                    @Override
                    public void onResponse(boolean success, String s, Request request, @Nullable Response response) {
                        // The response string itself is the address to load.
                        url = s;
                        Log.info("MainWebFragment", "load url:" + url);
                        // Skipped when the fragment is detached. loadUrl runs on the UI thread and
                        // is then queued on the WebView's own handler, so it reads url only when
                        // it actually runs.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(url);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onAfter(boolean success, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(success, result, call, response, e);
                    }
                });
    }

    /**
     * The back button shows only while the WebView exists and has history to go back to.
     */
    private void updateBackButton() {
        if (webView != null && webView.canGoBack()) {
            headerBar.getLeftViewContainer().setVisibility(View.VISIBLE);
        } else {
            headerBar.getLeftViewContainer().setVisibility(View.INVISIBLE);
        }
    }

    private void loadHtml(String url) {
        OkHttpUtils.get(url).tag("MainWebFragment").setCertificates(new InputStream[0]).execute(new BaseCallback<String>() {
            @Override
            public String parseResponse(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onResponse(boolean success, final String html, Request request, @Nullable Response response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onAfter(boolean success, @Nullable String html, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(success, html, call, response, e);
                Log.info("MainWebFragment", "get html:" + html);
            }
        });
    }
}
