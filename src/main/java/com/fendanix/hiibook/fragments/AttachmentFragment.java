/*
 * Shows the current user's mail attachments in a paged list, filtered by one of five tabs.
 * Choosing a tab (selectTab) restyles the tabs and calls reloadAttachments, which resets paging
 * and asks AttachController for page 0. Pulling up asks for the next page, and onAttachmentsLoaded
 * appends each returned batch. The list's pullRefreshEnd flag marks whether a request is in
 * flight: it is cleared before each load-more request and set again when a batch is appended. A
 * data-set observer keeps the empty-state view in step with the list, and an EventBus subscription
 * reloads the All tab when the account changes.
 */
package com.fendanix.hiibook.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.adapters.AttachAdapter;
import com.fendanix.hiibook.controller.AttachController;
import com.fendanix.hiibook.controller.listener.AttachLocalgetListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AttachmentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,AttachLocalgetListener {

    private static final String paramKey1 = "param1";
    private static final String paramKey2 = "param2";

    protected UserLocal localUser;

    private View titleBar;
    private Button backButton;
    private TextView titleView;

    private TextView allTab;
    private TextView fileTab;
    private TextView imageTab;
    private TextView audioTab;
    private TextView tuyaTab;

    private XListView listView;
    private AttachAdapter adapter;

    private Account account;
    private View noDataLayout;

    private Handler handler;
    private String tag = "AttachActivity";

    /**
     * Index of the last page requested. It is reset to 0 on reload and increased before each
     * load-more request, so after a reload and two load-mores, pages 0, 1 and 2 have been asked
     * for.
     */
    private int page = 0;
    private int total = 0;
    /**
     * Type code of the selected tab, which is also sent to the controller; onAttachmentsLoaded
     * drops any result whose type differs from it.
     */
    private int attachType = 1; // 所有附件

    /**
     * Backing list shared with AttachAdapter; it is cleared on reload and grown only on the UI
     * thread.
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();


    MyApplication app = null;

    /**
     * Re-evaluates the empty-state view each time the adapter reports a change, including the
     * notify that follows a reload's clear.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Handler binds to the thread running onCreateView, which is the main thread, so the
        // runnables that onAttachmentsLoaded posts run there.
        handler = new Handler();
        View layout = inflater.inflate(R.layout.attach, null);

        account = Preferences.getPreferences(getActivity()).getDefaultAccount();

        app = (MyApplication) getActivity().getApplication();
        localUser = app.getCurrentUser();

        // initViews ends with selectTab(1), so the first load of the All tab is requested here,
        // before the tab and list listeners are attached.
        initViews(layout);
        initListeners();

        // Paired with the unregister in onDestroyView, so the fragment receives AccountChangeEvent
        // only while its view exists.
        EventBus.getDefault().register(this);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            // Detaches the observer registered in initViews, so the adapter no longer calls back
            // into this fragment once its view is gone.
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        EventBus.getDefault().unregister(this);
    }

    public static AttachmentFragment newInstance(String param1, MainMailChildThemeFragment.OnListViewScollListener onListViewScollListener) {
        AttachmentFragment fragment = new AttachmentFragment();

        Bundle args = new Bundle();
        args.putString(paramKey1, param1);
        args.putString(paramKey2, param1);
        fragment.setArguments(args);

        return fragment;
    }

    private void initViews(View layout) {
        titleBar = layout.findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        backButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.text_accessory);

        allTab = (TextView) layout.findViewById(R.id.menu_all);
        fileTab = (TextView) layout.findViewById(R.id.menu_file);
        imageTab = (TextView) layout.findViewById(R.id.menu_image);
        audioTab = (TextView) layout.findViewById(R.id.menu_audio);
        tuyaTab = (TextView) layout.findViewById(R.id.menu_tuya);
        audioTab.setText(getString(R.string.attahc_menu_audio_video));

        noDataLayout = layout.findViewById(R.id.no_data_layout);
        noDataLayout.setOnClickListener(null);
        ((TextView) noDataLayout.findViewById(R.id.text)).setText(getResources().getString(R.string.attatch_file_nodata_text));

        listView = (XListView) layout.findViewById(R.id.listView1);
        // The adapter reads the same list object that reloads and loaded batches modify, so every
        // change to attachments must be followed by notifyDataSetChanged.
        adapter = new AttachAdapter(getActivity(), attachments);
        // Pull-to-load-more is on and pull-to-refresh is off, which is why onRefresh has no body.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        adapter.registerDataSetObserver(adapterObserver);
        selectTab(1);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        tuyaTab.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Guards against overlapping requests: the flag is cleared here and set again only
                // when a batch is appended, so repeated pulls while a page is in flight do
                // nothing.
                if (listView.isPullRefreshEnd()) {
                    listView.setPullRefreshEnd(false);
                    page++;
                    AttachController.getInstance(app).loadAttachmentsByType(localUser,page, attachType,1,
                            AttachmentFragment.this);
                }
            }
        });
    }

    private void updateEmptyView() {
        if (noDataLayout != null) {
            // Shows the empty-state layout only when no attachment is loaded, and does nothing if
            // initViews has not set the layout yet.
            if (attachments.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().finish();
        } else if (v == allTab) {
            selectTab(1);
        } else if (v == fileTab) {
            selectTab(2);
        } else if (v == imageTab) {
            selectTab(3);
        } else if (v == audioTab) {
            selectTab(4);
        } else if (v == tuyaTab) {
            selectTab(5);
        }
    }

    /**
     * Starts the list over for the given type. Paging and the list are reset, pull-to-load is
     * re-enabled after any earlier end of data, and the in-flight flag is set so the next
     * load-more is allowed; then page 0 is requested.
     */
    private void reloadAttachments(int attachType) {
        page = 0;
        total = 0;
        this.attachType = attachType;
        attachments.clear();
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnd(true);
        listView.setPullLoadEnable(true);
        AttachController.getInstance(app).loadAttachmentsByType(localUser,page, this.attachType,1, this);
    }

    /**
     * Highlights the chosen tab in blue at a larger size (18, or 20 for the fifth tab) and greys
     * the others at 16, then reloads with the same index as the attachment type. For example,
     * selectTab(3) colours imageTab and requests page 0 of type 3. An index outside 1 to 5 styles
     * the All tab but still passes that index to reloadAttachments.
     */
    private void selectTab(int index) {
        switch (index) {
            case 1:
                allTab.setTextColor(0xFF00A2E8);
                fileTab.setTextColor(0xFF777777);
                imageTab.setTextColor(0xFF777777);
                audioTab.setTextColor(0xFF777777);
                tuyaTab.setTextColor(0xFF777777);
                allTab.setTextSize(18);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 2:
                allTab.setTextColor(0xFF777777);
                fileTab.setTextColor(0xFF00A2E8);
                imageTab.setTextColor(0xFF777777);
                audioTab.setTextColor(0xFF777777);
                tuyaTab.setTextColor(0xFF777777);
                allTab.setTextSize(16);
                fileTab.setTextSize(18);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 3:
                allTab.setTextColor(0xFF777777);
                fileTab.setTextColor(0xFF777777);
                imageTab.setTextColor(0xFF00A2E8);
                audioTab.setTextColor(0xFF777777);
                tuyaTab.setTextColor(0xFF777777);
                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(18);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
            case 4:
                allTab.setTextColor(0xFF777777);
                fileTab.setTextColor(0xFF777777);
                imageTab.setTextColor(0xFF777777);
                audioTab.setTextColor(0xFF00A2E8);
                tuyaTab.setTextColor(0xFF777777);
                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(18);
                tuyaTab.setTextSize(16);
                break;
            case 5:
                allTab.setTextColor(0xFF777777);
                fileTab.setTextColor(0xFF777777);
                imageTab.setTextColor(0xFF777777);
                audioTab.setTextColor(0xFF777777);
                tuyaTab.setTextColor(0xFF00A2E8);
                allTab.setTextSize(16);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(20);
                break;
            default:
                allTab.setTextColor(0xFF00A2E8);
                fileTab.setTextColor(0xFF777777);
                imageTab.setTextColor(0xFF777777);
                audioTab.setTextColor(0xFF777777);
                tuyaTab.setTextColor(0xFF777777);
                allTab.setTextSize(18);
                fileTab.setTextSize(16);
                imageTab.setTextSize(16);
                audioTab.setTextSize(16);
                tuyaTab.setTextSize(16);
                break;
        }

        reloadAttachments(index);
    }


    @Override
    public void onAttachmentsLoaded(UserLocal user, int page, int total, int type, int flag, Object e) {
        // Results for a type other than the selected tab, such as a batch that arrives after the
        // user switched tabs, are discarded.
        if (this.attachType != type) {
            return;
        }

        this.total = total;

        // Ends the load-more indicator on the main thread. A null or empty batch means there is
        // nothing more, so pull-to-load is switched off until the next reload.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.stopLoadMore();
                if (e == null || ((List) e).size() == 0) {
                    listView.setPullLoadEnable(false);
                }
            }
        }, 0);

        // When e is null the in-flight flag stays cleared, so no further page is requested until
        // reloadAttachments sets it again.
        if (e != null) {
            final List<MailAttachment> list = (List<MailAttachment>) e;
            // Appends on the UI thread, because an adapter's list may change only there.
            // pullRefreshEnd is set afterwards so the next pull can request the following page.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    attachments.addAll(list);
                    adapter.notifyDataSetChanged();
                    listView.setPullRefreshEnd(true);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of attachment indexes: position 1 maps to attachments[0],
        // and position 0 or any position past the list is ignored.
        if (position - 1 >= 0 && position - 1 < attachments.size()) {
            try {
                // Looks up the mail that carries the attachment by its email id in the local
                // database.
                MailMessage mailMessage = ((MyApplication) getActivity().getApplication())
                        .getCurrentDbUtils().findById(MailMessage.class, attachments.get(position - 1).getEmailId());
                if (mailMessage != null) {
                    // If this account sent the mail, the chat opens with its recipient, otherwise
                    // with its sender; a mail not found shows a toast instead.
                    if (mailMessage.getSender().contentEquals(account.getEmail())) {
                        startActivity(MailChattingActivity.getStartIntent(getActivity(), account,
                                mailMessage.getToPerson(), mailMessage.getId()));
                    } else {
                        startActivity(MailChattingActivity.getStartIntent(getActivity(), account,
                                mailMessage.getSender(), mailMessage.getId()));
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tip_email_have_not_delete), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (DbException e) {
                // A database error is only printed, and the click then has no effect.
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread. For any action other than deleting the current user, it
     * switches user and account and reloads the All tab, so later loads and item clicks use the
     * new account.
     */
    @Subscribe( threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event) {
        if (event != null) {
            if (event.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
                localUser = event.getUserLocal();
                account = event.getAccount();
                selectTab(1);
            }
        }
    }

}
