/*
 * Shows one of two help panels, the sort rule or the release rule, chosen by an int passed under
 * extraShowHelp. When the extra is absent, the release-rule panel is shown. The chosen mode sets
 * the header title and shows only the matching panel.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

/**
 * 发表发布帮助
 */

public class DiscoverHelpActivity extends BaseActivity
{
    public static final String extraShowHelp = "extra_show_help";

    /**
     * These are the only values the switch below handles.
     */
    public static final int modeSortRule = 0x00;
    public static final int modeReleaseRule = 0x01;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.rl_release_rule)
    RelativeLayout rlReleaseRule;
    @BindView(R.id.rl_sort_rule)
    RelativeLayout rlSortRule;

    private  int helpMode = modeReleaseRule;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_help_layout);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            helpMode = bundle.getInt(extraShowHelp,modeReleaseRule);
        }
        // A value other than the two modes matches no case, which leaves the title unset and both
        // panels at their layout visibility.
        switch (helpMode)
        {
            case modeSortRule:
                headerBar.setTitle(getString(R.string.rule_sort_title));
                rlReleaseRule.setVisibility(View.GONE);
                rlSortRule.setVisibility(View.VISIBLE);
                break;
            case  modeReleaseRule:
                headerBar.setTitle(getString(R.string.discover_help_title));
                rlReleaseRule.setVisibility(View.VISIBLE);
                rlSortRule.setVisibility(View.GONE);
                break;
        }
    }
}
