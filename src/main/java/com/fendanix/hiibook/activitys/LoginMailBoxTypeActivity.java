/*
 * Lets the user pick a mail provider from a three-column grid, then opens LogMailActivity with the
 * chosen MailType. onCreate reads the title-bar flag and binds the views, and it may forward
 * straight to LogMailActivity when the caller asked for a dialog. It then fills the grid from
 * LogController's list and, on a first install, starts the guide screen for a result. A guide
 * result whose code equals the request code closes this screen as well. The nested adapter maps
 * each MailType's type code to an icon and falls back to the generic icon.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.model.MailType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginMailBoxTypeActivity extends BaseActivity {
    /**
     * Provider codes compared with MailType.type in the adapter's icon map; all eleven codes, 1 to
     * 11, have their own icon there.
     */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_163 = 2;
    public static final int TYPE_126 = 3;
    public static final int TYPE_OUTLOOK = 4;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_XINNET = 6;
    public static final int TYPE_138 = 7;
    public static final int TYPE_QQ_ENTERPRISE = 8;
    public static final int TYPE_EMCLOUD = 9;
    public static final int TYPE_CNDNS = 10;
    public static final int TYPE_WO = 11;

    public static final String EXTRA_TYPE_KEY = "TYPE";
    public static final String EXTRA_SHOW_TITLEBAR = "extra_show_titlebar";

    /**
     * Serves both as the guide's request code and as the result code that means "close this
     * screen", see onActivityResult.
     */
    private final int guideRequestCode = 11;

    @BindView(R.id.header_bar)
    View headerBar;
    @BindView(R.id.title_bar_back)
    Button titleBarBack;
    @BindView(R.id.title_bar_title)
    TextView titleBarTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private boolean showTitleBar = false;

    /**
     * Shared with the adapter as its data; the click listener indexes it by position, so it must
     * stay the same list instance after setupMailTypeList runs.
     */
    private List<MailType> mailTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent, which hides the back button.
        showTitleBar = getIntent().getBooleanExtra(EXTRA_SHOW_TITLEBAR, false);
        useDefaultStatusBar = true;
        setContentView(R.layout.activity_mail_box_type);
        ButterKnife.bind(this);

        // Runs after binding but before the list is built, so this screen still finishes its setup
        // beneath the screen it launches.
        openLogMailIfRequested();

        titleBarTitle.setText(getString(R.string.account_list_item_add));

        if (showTitleBar) {
            titleBarBack.setVisibility(View.VISIBLE);
            titleBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space, so the rest of the title bar stays
            // where it was.
            titleBarBack.setVisibility(View.INVISIBLE);
        }
        setupMailTypeList();

        // The preference defaults to true, so every launch counts as a first login until something
        // stores isFirstInstall as false; nothing in this class stores it.
        if (isFirstLogin()) {
            startActivityForResult(GuideActivty.createIntent(this), guideRequestCode);
        }
    }

    private void setupMailTypeList() {
        // A null list leaves the grid empty instead of failing.
        List<MailType> types = LogController.getInstance(MyApplication.getInstance()).getMailTypes();
        if (types != null)
            mailTypes.addAll(types);

        final MailTypeAdapter adapter = new MailTypeAdapter(R.layout.recyleview_item_email_type, mailTypes);
        // Three columns: for example, eleven types fill three full rows and put two items in a
        // fourth row.
        rvList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rvList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The position indexes mailTypes, the same list the adapter shows.
                bundle.putParcelable("EXTRA_MAILTYPE_DATA", mailTypes.get(position));
                openActivity(LogMailActivity.class, bundle);
            }
        });
    }

    private boolean isFirstLogin() {
        return this.getSharedPreferences("hiibook_first_login", MODE_PRIVATE).getBoolean("isFirstInstall", true);
    }

    private void openLogMailIfRequested() {
        // Both extras are passed on unchanged; email is null when the caller did not set it.
        boolean showDialog = getIntent().getBooleanExtra("showDialog", false);
        String email = getIntent().getStringExtra("email");
        if (showDialog) {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LogMailActivity.class);
            intent.putExtra("showDialog", showDialog);
            intent.putExtra("email", email);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the guide request is handled. A result code of 11 from the guide finishes this
        // screen; any other code, such as RESULT_OK (-1) or RESULT_CANCELED (0), keeps it open.
        if (requestCode == guideRequestCode) {
            if (resultCode == guideRequestCode)
                finish();
        }
    }

    /**
     * Grid adapter that shows each MailType's title and the icon for its type code.
     */
    class MailTypeAdapter extends BaseQuickAdapter<MailType, BaseViewHolder> {
        private HashMap<Integer, Integer> iconResByType = new HashMap<>();

        public MailTypeAdapter(@LayoutRes int layoutResId, @Nullable List<MailType> data) {
            super(layoutResId, data);

            iconResByType.put(TYPE_QQ_ENTERPRISE, R.drawable.icon_qqqiye_mail);
            iconResByType.put(TYPE_EMCLOUD, R.drawable.icon_emcloud_email);
            iconResByType.put(TYPE_138, R.drawable.icon_138_mail);
            iconResByType.put(TYPE_CNDNS, R.drawable.icon_cndns_mail);
            iconResByType.put(TYPE_163, R.drawable.icon_163_mail);
            iconResByType.put(TYPE_126, R.drawable.icon_126_mail);
            iconResByType.put(TYPE_XINNET, R.drawable.icon_xinnet);
            iconResByType.put(TYPE_QQ, R.drawable.icon_qq_mail);
            iconResByType.put(TYPE_OUTLOOK, R.drawable.icon_outlook_mail);
            iconResByType.put(TYPE_OTHER, R.drawable.icon_other_email);
            iconResByType.put(TYPE_WO, R.drawable.icon_wo_mail);
        }

        @Override
        protected void convert(BaseViewHolder helper, MailType item) {
            bindMailType(helper, item);
        }

        protected void bindMailType(BaseViewHolder helper, MailType item) {
            helper.setText(R.id.des_tv, item.title);

            // Example: type 3 finds the 126 icon, while a code with no entry, such as 12, gets
            // null and falls back to the generic icon.
            Integer res = iconResByType.get(item.type);
            helper.setImageResource(R.id.icon_img, res == null ? R.drawable.icon_other_email : res);
        }
    }
}
