/*
 * Shows a web page in a NorMalWebView under a title bar; the URL, title and header behaviour come
 * from intent extras built by newIntent. initViews hands downloads to other apps, cancels pages
 * with certificate errors, keeps link navigation inside the view and holds back network images
 * until a page finishes. It also sets up scripts, storage, geolocation and the user agent, then
 * loads the path only when the application reports network state 0. The hardware back key always
 * walks the page history first. The title back button does so only with the close option, which
 * also shows a close button. onPause and onResume pause and resume WebView timers and report to
 * Umeng analytics.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.TDevice;
import com.fendanix.hiibook.widgets.WebView.NorMalWebView;

public class HtmlActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Public key names; newIntent and onCreate use the same literal strings, so these values must
     * stay equal to them.
     */
    public static final String EXTRA_HTML_PATH = "htmlpath";
    public static final String EXTRA_HTML_TITLE = "htmlpathtTitle";
    public static final String EXTRA_PROGRESS_SHOW = "progress_isShow";
    public static final String EXTRA_HEADERBAR_BACK_WITH_CLOSE = "set_headerbar_back_with_close";

    private String logTag = "HtmlActivity";
    private NorMalWebView webView;

    private Button backButton;
    private TextView titleView;
    private Button menuButton;
    private String htmlTitle;
    private Toast toast;
    private String htmlPath = null;
    private boolean showProgress = true;
    private boolean pendingLoad = false;
    private boolean headerBackWithClose = false;

    /**
     * The shorter overloads default to showing progress and to a plain back button that closes the
     * page.
     */
    public static Intent newIntent(Context packageContext, String path, String title)
    {
        return newIntent (packageContext, path, title, true);
    }

    public static Intent newIntent(Context packageContext, String path, String title, boolean progress_isShow)
    {
        return newIntent (packageContext, path, title, progress_isShow, false);
    }

    public static Intent newIntent(Context packageContext, String path, String title, boolean progress_isShow, boolean setHeaderbarBackWithClose)
    {
        Intent intent = new Intent (packageContext, HtmlActivity.class);
        // A null path or title is simply not stored, so getStringExtra later returns null for it.
        if (path != null)
            intent.putExtra ("htmlpath", path);
        if (title != null)
            intent.putExtra ("htmlpathtTitle", title);
        intent.putExtra ("set_headerbar_back_with_close", setHeaderbarBackWithClose);
        intent.putExtra ("progress_isShow", progress_isShow);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_html);

        htmlTitle = getIntent().getStringExtra("htmlpathtTitle");
        htmlPath = getIntent().getStringExtra("htmlpath");
        // These defaults match the newIntent defaults when an extra is absent.
        showProgress = getIntent ().getBooleanExtra ("progress_isShow", true);
        headerBackWithClose = getIntent ().getBooleanExtra ("set_headerbar_back_with_close", false);

        initViews();
        initListeners();
    }

    @SuppressLint("NewApi")
    private void initViews()
    {
        View titleLayout = findViewById(R.id.main_title);
        titleLayout.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button)titleLayout.findViewById(R.id.back);
        titleView = (TextView)titleLayout.findViewById(R.id.title);
        menuButton = (Button) titleLayout.findViewById(R.id.menu);
        // In close mode the menu button becomes a close button; otherwise its visibility is left
        // as the layout defines it.
        if (headerBackWithClose)
        {
            menuButton.setBackgroundResource (R.drawable.button_writemail_close_sel);
            menuButton.setVisibility(View.VISIBLE);
        }

        webView = (NorMalWebView) findViewById(R.id.webView1);
        // Any download is handed off as an ACTION_VIEW intent for its URL, to whatever app handles
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // do not load pages whose certificate failed validation
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same view; returning true tells WebView the URL is
                // handled, so no browser opens.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Lifts the image block set below, so a page's text appears before its network
                // images load.
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.info(logTag, "on receive error");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                if ("about:blank".contentEquals(url))
                {

                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        WebSettings webSettings = webView.getSettings();

        // Network images stay blocked until onPageFinished lifts the block.
        webSettings.setBlockNetworkImage(true);
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is kept in a private app directory named hiibook_location.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("hiibook_location", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        // Appends " hiibook/v" and the app's version name to the default user agent, so pages can
        // identify the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " hiibook/v"
                + TDevice.getVersionName());
        Log.debug(logTag, "useragent:" + webSettings.getUserAgentString());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11 and setMixedContentMode only from API 21,
        // hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Called after the settings above, so anything it sets replaces them.
        webView.configureWebSettings();

        // Kept in a field only so onPause can cancel it.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (htmlTitle != null)
        {
            titleView.setText(htmlTitle);
        }

        Log.info(logTag, "htmlPath:" + htmlPath);
        if (htmlPath == null)
        {
            // A missing path loads an empty URL rather than a page.
            webView.loadUrl("");
        }
        else
        {
            // Only a network state of 0 leads to loading; any other value shows the network error
            // toast and leaves the view empty.
            if (((MyApplication) getApplication()).getNetworkState() == 0)
            {
                webView.loadUrl(htmlPath);
            }
            else
            {
                Toast.makeText(this, getString(R.string.tip_network_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initListeners()
    {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                // In close mode, back steps through the page history and closes only once no
                // history is left; otherwise it always closes.
                if (headerBackWithClose)
                {
                    if (webView.canGoBack ())
                    {
                        webView.goBack ();
                    }
                    else
                    {
                        if (webView != null) {
                            // Loading about:blank replaces the current page before the activity
                            // closes, so its content stops running.
                            webView.loadUrl("about:blank");
                        }
                        finish();
                    }
                }
                else {
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                    finish();
                }
                break;
            // The close button shown in close mode always ends the screen, whatever the history.
            case R.id.menu:
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
                finish();
                break;
        }
    }

    protected void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            // pauseTimers acts on all WebViews in the process, so onResume must call resumeTimers
            // or every web view stays frozen.
            webView.pauseTimers();
            webView.stopLoading();
        }
        if (toast != null)
        {
            toast.cancel();
            // Cancelled so a pending toast is not shown over another screen; the field stays null
            // afterwards.
            toast = null;
        }
        // Paired with MobclickAgent.onResume so Umeng can time the page session.
        MobclickAgent.onPause(this);
    }

    protected void onResume()
    {
        super.onResume();

        if (webView != null)
        {
            webView.resumeTimers();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        boolean handle;
        // The hardware back key walks the page history in either mode and falls back to the
        // default back handling only when no history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack ())
        {
            webView.goBack();
            handle = true;
        }
        else
        {
            handle = super.onKeyDown  (keyCode, event);
        }
        return handle;
    }
}
