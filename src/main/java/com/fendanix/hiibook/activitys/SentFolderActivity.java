/*
 * Shows the current user's sent mail as a sectioned, swipeable list. Locally stored outbox
 * messages come first under section "A", then messages from the account's sent folder in the local
 * mail store under section "B". Both sets are appended to the messages list given to sentAdapter,
 * and removeDuplicates drops later entries that share a uuid and a section. Tapping the footer row
 * asks MessagingController to load more of the sent folder; its callback hides the footer spinner
 * and reads the sent folder from the local store again. Swiping a row left offers to delete that
 * message from local storage and from the list.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mailstore.LocalFolder;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.SentFoldersAdapter;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.headerlist.StickyListHeadersListView;
import com.fendanix.hiibook.widgets.headerlist.swipe.SwipeActionAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SentFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeActionAdapter.SwipeActionListener {

    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.sent_listview)
    StickyListHeadersListView mSentListview;
    /**
     * The spinner and text inside the list footer; showLoading and hideLoading switch them between
     * the loading state and the idle state.
     */
    AVLoadingIndicatorView loadingView;
    TextView loadingMsgView;
    protected SwipeActionAdapter swipeAdapter;
    private SentFoldersAdapter sentAdapter;
    /**
     * Rows in display order, local rows first and then sent-folder rows. onItemClick and onSwipe
     * use a list position directly as an index here.
     */
    private List<MailMessage> messages = new ArrayList<MailMessage>();
    /**
     * These tags are set on each row and compared by removeDuplicates, so the same uuid can appear
     * once in each section.
     */
    private final String localSectionType = "A";
    private final String serverSectionType = "B";
    private UserLocal currentUser;
    private Account account;
    private boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_folder);
        // Binding must come before initViews, which uses the bound views. That method
        // also sets currentUser, which loadLocalMessages needs.
        ButterKnife.bind(this);
        initViews();
        // Runs on the UI thread during creation. The server sync runs only when the footer is
        // tapped.
        loadLocalMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    private void initViews() {
        mHeaderBar.setTitle(getString(R.string.title_send_email));
        // currentUser supplies the email used to query stored messages. account supplies the sent
        // folder name and the local store.
        currentUser = ((MyApplication) getApplication()).getCurrentUser();
        account = ((MyApplication) getApplication()).getCurrentAccount();
        View footer = getLayoutInflater().inflate(R.layout.ui_load_more_footer, null, false);
        loadingView = (AVLoadingIndicatorView) footer.findViewById(R.id.loadingView);
        loadingMsgView = (TextView) footer.findViewById(R.id.tv_loading_msg);
        // The footer is the last row of the list, and onItemClick treats it as the load-more
        // button.
        mSentListview.addFooterView(footer);
        sentAdapter = new SentFoldersAdapter(this, currentUser);
        sentAdapter.setItems(messages);
        // The swipe wrapper is attached to the inner list that StickyListHeadersListView wraps.
        // Its callbacks come back to hasActions, shouldDismiss and onSwipe in this class.
        swipeAdapter = new SwipeActionAdapter(sentAdapter, sentAdapter);
        swipeAdapter.setSwipeActionListener(this).setDimBackgrounds(true).setListView(mSentListview.getWrappedList());
        mSentListview.setAdapter(sentAdapter);
        mSentListview.setOnItemClickListener(this);
    }

    /**
     * Fills the local section first, then calls loadSentFolderMessages to append the server section.
     * The local rows stay ahead of the server rows in messages.
     */
    private void loadLocalMessages() {
        // id of the locally stored sent messages
        List<MailMessage> localData = MessageLocalController.getInstance(this).getMailMessagesInFolder(currentUser.getEmail(), MailSendController.OUTBOX_FOLDER_ID);
        // Section tags are set only after this call. Here, entries count as duplicates only if
        // they already carry equal, non-null section types from storage.
        removeDuplicates(localData);
        List<MailMessage> localLst = new ArrayList<MailMessage>();
        // A null or empty result adds nothing here, but the sent folder is still loaded
        // afterwards.
        if (localData != null && localData.size() > 0) {
            for (int i = 0; i < localData.size(); i++) {
                MailMessage msg = localData.get(i);
                msg.sectionType = localSectionType;
                msg.sectionTypeName = getString(R.string.section_type_name_local);
                localLst.add(msg);
            }
        }
        messages.addAll(localLst);
        loadSentFolderMessages();
    }

    /**
     * Removes, in place, every later entry whose uuid and sectionType are non-null and equal to
     * those of an earlier entry; the first occurrence is kept. For example, [x(A), y(A), x(A)]
     * becomes [x(A), y(A)], while x(A) and x(B) both stay. An entry with a null uuid or a null
     * sectionType is never removed. A null list is ignored, and the cost grows with the square of
     * the list size.
     */
    private void removeDuplicates(List<MailMessage> localData) {
        if (localData != null && localData.size() > 0) {
            for (int i = 0; i < localData.size(); i++) {
                for (int j = i + 1; j < localData.size(); j++) {
                    if (localData.get(i).getUuid() != null && localData.get(i).getUuid().equals(localData.get(j).getUuid()) && localData.get(i).sectionType != null && localData.get(i).sectionType.equals(localData.get(j).sectionType)) {
                        localData.remove(j);
                        // After a removal the next element shifts into slot j, so stepping back
                        // makes sure it is compared too. Without this, the second of two
                        // consecutive duplicates would be skipped.
                        j--;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is the last adapter position, so tapping it starts a sync instead of opening
        // a message. Any other position is used directly as an index into messages.
        if (parent.getCount() - 1 == position) {
            startSync();
        } else {
            MailUserMessage mailUserMessage = new MailUserMessage();
            mailUserMessage.setMailMessage(messages.get(position));
            // The detail screen receives a LinkUser that carries the current user's fields, copied
            // one by one.
            LinkUser user = new LinkUser();
            user.setUserId(currentUser.getUserId());
            user.setEmail(currentUser.getEmail());
            user.setPhone(currentUser.getPhone());
            user.setAddress(currentUser.getAddress());
            user.setPortraitPath(currentUser.getPortraitPath());
            user.setUserName(currentUser.getUserName());
            user.setPassword(currentUser.getPassword());
            user.setSex(currentUser.getSex());
            user.setComments(currentUser.getComments());
            user.setRole(currentUser.getRole());
            user.setPhoneType(currentUser.getPhoneType());
            mailUserMessage.setUser(user);
            startActivity(MaildetailsActivity.buildIntent(this, mailAccount, messages.get(position).getSender(), mailUserMessage, true));
        }
    }

    private void startSync() {
        // The spinner is shown before the request starts. It stays until a sync callback, onPause
        // or onDestroy hides it.
        showLoading();
        syncSentFolder();
    }

    /**
     * Both this method and hideLoading make their view changes through runOnUiThread, so the
     * messaging callbacks can call them as safely as the UI thread can. Each one then refreshes
     * sentAdapter.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                loadingMsgView.setText(R.string.title_jia_zai_zhong);
                sentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                loadingMsgView.setText(R.string.title_sevece_send_email);
                sentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void syncSentFolder() {
        String folderName = account.getSentFolderName();
        LogUtil.log("folderName:" + folderName);
        // The callbacks touch views only through hideLoading and runOnUiThread.
        MessagingListener messagingListener = new MessagingListener() {

            @Override
            public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
                // The spinner is hidden before the account check, so a callback for another
                // account still stops it.
                hideLoading();
                if (!account.equals(SentFolderActivity.this.account)) {
                    return;
                }
                LogUtil.log("-------synchronizeMailboxFinished------");
                LogUtil.log("folder:" + folder);
                LogUtil.log("totalMessagesInMailbox:" + totalMessagesInMailbox);
                LogUtil.log("numNewMessages:" + numNewMessages);
                LogUtil.log("-------synchronizeMailboxFinished------");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the sent folder from the local store again and appends its rows.
                        // removeDuplicates(messages) then drops rows already loaded earlier,
                        // because they share a uuid and section B.
                        loadSentFolderMessages();
                    }
                });
            }

            @Override
            public void synchronizeMailboxFailed(Account account, String folder, String message) {
                LogUtil.log("-------synchronizeMailboxFailed------");
                // A failed sync only hides the spinner; the list stays unchanged.
                hideLoading();
                if (!account.equals(SentFolderActivity.this.account)) {
                    return;
                }
            }

        };
        MessagingController controller = MessagingController.getInstance(getApplication());
        // Results come back through the listener above, not through a return value.
        controller.loadMoreMessages(account, folderName, messagingListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
    }

    /**
     * Looks up the sent folder in the account's local store and opens it read-write to read its
     * id. It then queries stored messages for the current user's email in that folder. The rows
     * are tagged as section B and appended after the existing rows, and then the whole list is
     * deduplicated. A repeat call after a sync therefore adds only rows whose uuid is not already
     * in section B. A MessagingException is printed and leaves messages unchanged. An empty result
     * skips the adapter refresh.
     */
    public void loadSentFolderMessages() {
        String folderName = account.getSentFolderName();
        LocalFolder localFolder = null;
        try {
            localFolder = account.getLocalStore().getFolder(folderName);

            localFolder.open(Folder.OPEN_MODE_RW);
            long folderId = localFolder.getId();
            List<MailMessage> localData = MessageLocalController.getInstance(this).getMailMessagesInFolder(currentUser.getEmail(), folderId);
            removeDuplicates(localData);
            if (localData != null && localData.size() > 0) {
                List<MailMessage> localLst = new ArrayList<MailMessage>();
                for (int i = 0; i < localData.size(); i++) {
                    MailMessage msg = localData.get(i);
                    msg.sectionType = serverSectionType;
                    msg.sectionTypeName = getString(R.string.section_type_name_server);
                    localLst.add(msg);
                }
                messages.addAll(localLst);
                removeDuplicates(messages);
                sentAdapter.notifyDataSetChanged();
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasActions(int position) {
        // Every position reports swipe actions; shouldDismiss decides which swipes remove a row.
        return true;
    }

    @Override
    public boolean shouldDismiss(int position, int direction) {
        // Only a normal left swipe dismisses a row, and never at position sentAdapter.getCount() -
        // 1. For example, with 5 adapter rows, a left swipe on position 4 is not dismissed.
        return position != sentAdapter.getCount() - 1 && direction == SwipeActionAdapter.DIRECTION_NORMAL_LEFT;
    }

    @Override
    public void onSwipe(int[] reverseSortedPositions, int[] actions) {
        for (int i = 0; i < reverseSortedPositions.length; i++) {
            final int lastAction = actions[i];
            final int position = reverseSortedPositions[i];
            if (position == messages.size()) {
                break;
            }
            final MailMessage message = messages.get(position);
            switch (lastAction) {
                case SwipeActionAdapter.DIRECTION_NORMAL_LEFT:
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.title_want_del))
                            .setContentText(getString(R.string.title_is_deleter))
                            .setCancelText(getString(R.string.text_cancel))
                            .setConfirmText(getString(R.string.text_confirm))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Deletes the stored copy first, then removes the row at the
                                    // position captured when the swipe happened.
                                    MessageLocalController.getInstance(getApplication()).deleteMailMessage(message);
                                    messages.remove(position);
                                    sDialog.setTitleText(getString(R.string.title_del_sussecc))
                                            .setContentText(getString(R.string.title_success_email_del))
                                            .setConfirmText(getString(R.string.text_confirm))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sentAdapter.notifyDataSetChanged();
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                }
                            })
                            .show();
                    break;
            }
            swipeAdapter.notifyDataSetChanged();
        }
    }

}
