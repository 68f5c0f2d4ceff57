/*
 * Shows a static list of help entries chosen by the title passed in the intent. newIntent stores
 * the title under "title", and onCreate reads it back. initViews sets the header text and, when a
 * title is present, loadHelpItems compares it with three localized strings. A match builds four,
 * one or three title/content pairs from string resources and hands them to the adapter. Any other
 * title yields an empty list, and the back button simply finishes.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.HelpAdapter;
import com.fendanix.hiibook.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener{

    private Button backButton;
    private TextView titleView;

    private ListView listView;
    private HelpAdapter helpAdapter;

    private String title;

    private List<HelpItem> helpItems = new ArrayList<HelpItem>();

    /**
     * The "title" key must match the one onCreate reads; the title both labels the page and
     * selects the help set.
     */
    public static Intent newIntent(Context packageContext, String title) {
        Intent intent = new Intent(packageContext, HelpCenterActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_page);

        title = getIntent().getStringExtra("title");

        // initViews must run first because it assigns backButton, which
        // initListeners needs.
        initViews();
        initListeners();
    }

    private void initViews() {
        View titleLayout = findViewById(R.id.main_title);
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // title bar are consumed rather than passed to views below.
        titleLayout.setOnClickListener(null);
        titleLayout.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button)titleLayout.findViewById(R.id.back);
        titleView = (TextView)titleLayout.findViewById(R.id.title);

        // Created before loadHelpItems, which fills it through setItems.
        helpAdapter = new HelpAdapter (this);
        // Without a title no items are loaded, so the list stays empty under a fixed header text.
        if (title != null) {
            titleView.setText(title);
            loadHelpItems (title);
        }
        else {
            titleView.setText("hiibook");
        }

        listView = (ListView) findViewById(R.id.setlist);
        listView.setAdapter(helpAdapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
    }

    private void loadHelpItems (String title) {
        // Matching is by exact text against the current locale's strings, so the caller must pass
        // one of these resources verbatim. For example, getString(R.string.about_helpCenter)
        // yields a single entry.
        if (title.contentEquals (getString (R.string.about_functionDescription))) {
            HelpItem helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_core_technology));
            helpItem.setContent(getString(R.string.content_core_technology));
            helpItems.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_core_prefiect_experience));
            helpItem.setContent(getString(R.string.content_core_prefiect_experience));
            helpItems.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_secret_mettings));
            helpItem.setContent(getString(R.string.content_secret_mettings));
            helpItems.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_application_experience));
            helpItem.setContent(getString(R.string.content_application_experience));
            helpItems.add(helpItem);
        }
        else if (title.contentEquals (getString (R.string.about_helpCenter))) {
            HelpItem helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_howto_get_address_port));
            helpItem.setContent(getString(R.string.content_howto_get_address_port));
            helpItems.add(helpItem);
        }
        else if (title.contentEquals (getString (R.string.about_outTeam)))
        {
            HelpItem helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.titel_hiibook_introduce));
            helpItem.setContent(getString(R.string.content_hiibook_introduce));
            helpItems.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_we_target));
            helpItem.setContent(getString(R.string.content_title_we_target));
            helpItems.add(helpItem);

            helpItem = new HelpItem();
            helpItem.setTitle(getString(R.string.title_contact_us));
            helpItem.setContent(getString(R.string.content_contact_us));
            helpItems.add(helpItem);
        }

        // Called even when no branch matched, giving the adapter the empty list.
        helpAdapter.setItems(helpItems);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since backButton is the only view given this listener.
        if(v == backButton) {
            finish();
        }
    }
}
