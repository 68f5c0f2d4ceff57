/*
 * Shows a fixed help page for when the network is unavailable: a titled header, a bold heading and
 * two paragraphs. The paragraph texts are joined from several string resources and rendered as
 * HTML.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class NetHelpActivity extends BaseActivity {
	@BindView(R.id.header_bar)
	TitleHeaderBar headerBar;
	@BindView(R.id.bigTitle)
	TextView bigTitle;
	@BindView(R.id.content1)
	TextView content1;
	@BindView(R.id.content2)
	TextView content2;
	/**
	 * These strings are built during field initialization, before onCreate runs, by joining the
	 * resource strings in the order listed.
	 */
	private String wifiTitle = ResourceUtils.getString(R.string.title_wifi);
	private String needNetText=ResourceUtils.getString(R.string.title_need_net)+ResourceUtils.getString(R.string.title_set)+ResourceUtils.getString(R.string.title_need_wifi)+
			ResourceUtils.getString(R.string.title_set_font)+ResourceUtils.getString(R.string.title_start_net)+ResourceUtils.getString(R.string.title_need_data);

	private String connectWifiText=ResourceUtils.getString(R.string.title_connect_wifi)+ResourceUtils.getString(R.string.title_inspect_wifi);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_help_layout);
		ButterKnife.bind(this);
		initView();
	}


	private void initView() {
		headerBar.setTitle(getString(R.string.net_notok_page_title));
		// Bold is faked through the text paint rather than set through a typeface.
		bigTitle.getPaint().setFakeBoldText(true);
		bigTitle.setText(wifiTitle);
		// Html.fromHtml renders any markup inside the joined resources instead of showing it as
		// text.
		content1.setText(Html.fromHtml(needNetText));
		content2.setText(Html.fromHtml(connectWifiText));
	}




}
