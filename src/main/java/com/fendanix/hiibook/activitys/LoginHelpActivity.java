/*
 * Shows a help menu with four tappable rows, one for each mail provider group, and opens
 * WebViewActivity with the help page for the row tapped. onCreate inflates the layout and binds
 * the fields through ButterKnife, whose binding routes each row's click to onViewClick.
 * onViewClick puts a page address and a title into a Bundle under the two public keys, and passes
 * the Bundle to openActivity.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class LoginHelpActivity extends BaseActivity {

    /**
     * Bundle keys under which onViewClick passes the page address and the page title to the opened
     * activity.
     */
    public static final String HELP_WEB_URL_KEY = "HELP_WEB_URL";
    public static final String HELP_WEB_TITLE_KEY = "HELP_WEB_TITLE";

    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;

    @BindView(R.id.view_qq_tip)
    RelativeLayout mViewQqTip;
    @BindView(R.id.view_163_tip)
    RelativeLayout mView163Tip;
    @BindView(R.id.view_126_tip)
    RelativeLayout mView126Tip;
    @BindView(R.id.view_others_tip)
    RelativeLayout mViewOthersTip;

    /**
     * Each address is resolved once, at construction, through ServerAddress.of; the last one
     * serves the "others" row.
     */
    private final String qqHelpUrl = ServerAddress.of("http://mailhelp.example/help/qq.html");
    private final String mail163HelpUrl = ServerAddress.of("http://mailhelp.example/help/163.html");
    private final String mail126HelpUrl = ServerAddress.of("http://mailhelp.example/help/126.html");
    private final String defaultHelpUrl = ServerAddress.of("http://mailhelp.example/help/def.html");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginhelp_layout);
        // Binding must follow setContentView so the bound ids exist; mHeaderBar is null until
        // then.
        ButterKnife.bind(this);

        mHeaderBar.setTitle(getString(R.string.title_login_help));
    }

    @OnClick({R.id.view_qq_tip, R.id.view_163_tip, R.id.view_126_tip, R.id.view_others_tip})
    public void onViewClick(View view) {
        Bundle bundle = new Bundle();
        // Only the four ids listed in @OnClick route here; any other id would leave the bundle
        // empty but still open the web view activity.
        switch (view.getId()) {
            case R.id.view_qq_tip:
                bundle.putString(HELP_WEB_URL_KEY, qqHelpUrl);
                bundle.putString(HELP_WEB_TITLE_KEY, getString(R.string.help_qq));
                break;
            case R.id.view_163_tip:
                bundle.putString(HELP_WEB_URL_KEY, mail163HelpUrl);
                bundle.putString(HELP_WEB_TITLE_KEY, getString(R.string.help_163));
                break;
            case R.id.view_126_tip:
                bundle.putString(HELP_WEB_URL_KEY, mail126HelpUrl);
                bundle.putString(HELP_WEB_TITLE_KEY, getString(R.string.help_126));
                break;
            case R.id.view_others_tip:
                bundle.putString(HELP_WEB_URL_KEY, defaultHelpUrl);
                bundle.putString(HELP_WEB_TITLE_KEY, getString(R.string.help_others));
                break;
        }
        openActivity(WebViewActivity.class, bundle);
    }
}
