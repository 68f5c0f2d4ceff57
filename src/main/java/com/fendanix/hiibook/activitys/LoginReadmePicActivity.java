/*
 * Shows a provider-specific setup help page in a zoomable WebView under a title bar whose back
 * button closes the screen. onCreate reads the "state" extra and builds the views, then loads the
 * page for that type. setupViews must run before loadHelpPage, because it assigns webView. Type 1
 * gives the QQ page, type 2 the 163 page, and any other value, including a missing extra, gives
 * the default page. Resume and pause are reported to Umeng analytics.
 */
package com.fendanix.hiibook.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.ServerAddress;

import uk.co.senab.photoview.PhotoView;

/**
 * 描述：说明页
 * Intent extras:      state, 配置类型: 1 = qq, 2 = 163, default 为默认配置
 */
public class LoginReadmePicActivity extends BaseActivity implements View.OnClickListener {


    private Button backButton;
    private Button menuButton;
    private TextView titleText;
    private WebView webView;
    private PhotoView photoView;

    /**
     * The initial 1 is always replaced in onCreate; a missing extra becomes 0, which loads the
     * default page.
     */
    private int helpPageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_readme_qq);

        // Read before the views are built, but used only once webView exists.
        helpPageType = getIntent().getIntExtra("state", 0);

        photoView = (PhotoView) findViewById(R.id.img);
        setupViews();
        loadHelpPage(helpPageType);
        setupBackListener();
    }

    /**
     * 设置 UI 元素
     */
    private void setupViews() {

        View titleLayout = findViewById(R.id.main_title);
        titleLayout.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleLayout.findViewById(R.id.back);
        titleText = (TextView) titleLayout.findViewById(R.id.title);
        menuButton = (Button) titleLayout.findViewById(R.id.menu);
        backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
        titleText.setText(getString(R.string.tip_config_desc));


        // 配置 WebView
        webView = (WebView) findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        // The wide viewport lets the page's own viewport settings decide its layout width instead
        // of fitting it to the screen.
        webSettings.setUseWideViewPort(true);

        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 3.0 才有 API
            webSettings.setDisplayZoomControls(false);
        }

    }

    /**
     * 设置监听事件
     */
    private void setupBackListener() {
        // This activity is its own click listener; onClick compares views by identity, so only the
        // back button does anything.
        backButton.setOnClickListener(this);
    }

    /**
     * 如果配置类型是有效的， 加载配置页，否则，加载默认页。
     *
     * @param type
     *            配置页类型
     */
    private void loadHelpPage(final int type) {
        // Example: state 2 loads the 163 page, while state 0 or 3 falls through to the default
        // page.
        switch (type) {
            case 1:
                webView.loadUrl(ServerAddress.of("http://mailhelp.example/help/qq.html"));
                break;
            case 2:
                webView.loadUrl(ServerAddress.of("http://mailhelp.example/help/163.html"));
                break;
            default:
                webView.loadUrl(ServerAddress.of("http://mailhelp.example/help/def.html"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's visible period to Umeng; onPause below ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
