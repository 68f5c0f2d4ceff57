/*
 * Lists mails whose senders are on the current user's blacklist and lets the user take a sender
 * off that list. onCreate resolves the account from the intent's uuid extra, builds the views,
 * attaches listeners, then asks MessageLocalController to load the blacklisted messages with this
 * activity as the listener. onMessagesLoaded refills the shared list on the UI thread, sorts it
 * newest first and toggles the empty view. A long press opens a popup whose button restores the
 * sender: the address is removed from the blacklist, the list is reloaded and a MailMsgUpdateEvent
 * is posted on the default EventBus.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.swipemenulistview.SwipeMenuListView;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.LaheiAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LaheiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EmailMessageListener {
    private Button                  backButton;
    private Button                  menuButton;
    private TextView                titleView;
    
    private SwipeMenuListView       listView;
    private LaheiAdapter adapter;
    private Account account;
    
    private TextView deleteView;
    private PopupWindow popupWindow;
    private View popupMenuView;
    
    private View emptyView;
    
    /**
     * The same list instance is handed to LaheiAdapter, so it is changed in place with clear and
     * addAll and never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<MailUserMessage> mailMessages = new ArrayList<>();

    /**
     * Only the account's uuid travels in the extra; with a null account the extra is left out.
     */
    public static Intent createIntent(Context context,Account account){
        Intent intent = new Intent(context,LaheiActivity.class);
        if(account!=null){
            intent.putExtra("account",account.getUuid());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lahei_page);
        String accountUuid = getIntent().getStringExtra("account");
        Preferences preferences = Preferences.getPreferences(this);
        account = preferences.getAccount(accountUuid);
        
        // initViews assigns the views and initListeners then attaches listeners
        // to them, so this order must be kept.
        initViews();

        initListeners();

        // Loading is skipped when there is no local user, so the list stays empty.
        if(userLocal!=null){
            MessageLocalController.getInstance(getApplication()).loadBlacklistMessages(userLocal,this);
        }
    }



    


    private void initViews() {

        View main_title = findViewById(R.id.main_title);
        main_title.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) main_title.findViewById(R.id.back);
        titleView = (TextView) main_title.findViewById(R.id.title);
        menuButton = (Button) main_title.findViewById(R.id.menu);

        menuButton.setBackgroundResource(R.drawable.button_meetnewmsg_clear_sel);
        titleView.setText(getString(R.string.title_reject_box));



        listView = (SwipeMenuListView)findViewById(R.id.listView1);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new LaheiAdapter(this,mailMessages);
        listView.setAdapter(adapter);
        
        emptyView = findViewById(R.id.no_data_layout);
        TextView emptyTipText = (TextView) emptyView.findViewById(R.id.text);
        emptyTipText.setText(getString(R.string.no_data_text_email_refuse));
        emptyView.setOnClickListener(null);
    }

    /**
     * 设置点击监听
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }


    /**
     * 邮件item长按menu
     */
    private void showPopupMenu(View itemView, MailUserMessage chatMailMessage) {
        // 一些初始化
        if (popupMenuView == null) {
            // The popup view and window are created on first use and then reused; each call only
            // updates the tag carrying the message and the menu's placement.
            popupMenuView = LayoutInflater.from(this).inflate(R.layout.meet_rly_delete, null);
            deleteView = (TextView) popupMenuView.findViewById(R.id.delete);
            deleteView.setText(getString(R.string.btn_recovery));
            deleteView.setOnClickListener(this);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        // The message rides on deleteView's tag so that onClick knows which sender to restore.
        deleteView.setTag(chatMailMessage);

        int[] itemLocation = new int[2];
        itemView.getLocationOnScreen(itemLocation);
        int itemViewX = itemLocation[0];
        int itemViewY = itemLocation[1];
        // The status bar height is looked up once and cached in backButton's tag for later calls.
        if (backButton.getTag() == null) {
            backButton.setTag(ScreenUtils.getStatusBarHeight(this));
        }
        int statusBarHeight = (Integer) backButton.getTag();
        int popupMenuHeight = getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_height);
        int popupMenuPadding = getResources().getDimensionPixelSize(R.dimen.email_item_pop_menu_padding);
        /*
         * itemView到标题栏底部的距离足够放下popupMenu时向上显示, 否则向下显示
         */
        if (itemViewY - backButton.getBottom() >= statusBarHeight + popupMenuHeight) {
            // For example, with itemViewY 600, a back button bottom of 100, a status bar of 50 and
            // a menu height of 120, the gap is 500, which is at least 170, so the menu opens above
            // at y 480, with x at the item's horizontal middle.
            deleteView.setBackgroundResource(R.drawable.button_email_menu_resume_up_sel);
            deleteView.setPadding(0, 0, 0, popupMenuPadding);
           // 算出关于itemView的水平居中的坐标x, 以及向上的坐标y
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, itemViewX + itemView.getWidth() / 2, itemViewY - popupMenuHeight);

        } else {
            deleteView.setBackgroundResource(R.drawable.button_email_menu_resume_down_sel);
            deleteView.setPadding(0, popupMenuPadding, 0, 0);
            // Otherwise the menu is anchored below the item, with an x offset of itemViewX plus
            // half the item width.
            popupWindow.showAsDropDown(itemView, itemViewX + itemView.getWidth() / 2, 0);
        }
    }


    /**
     * Shows the empty view when the list has no messages and hides it otherwise; it runs after
     * each reload.
     */
    private void updateEmptyView() {
        if(mailMessages.size()<=0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
       if( v == backButton){
           finish();
       }else if(v == menuButton){

       }else if (v == deleteView) {
            // Restores the sender stored by showPopupMenu, then closes the popup and logs a Umeng
            // event with a single parameter whose value is '1'.
            if (deleteView.getTag() != null) {
                MailUserMessage mailMessage = (MailUserMessage) deleteView.getTag();
                recoverMail(mailMessage);
            }
            popupWindow.dismiss();

            HashMap<String, String> params = new HashMap<>();
            params.put(getString(R.string.email_chat_thme_reply_them), "1");
            UmengUtils.logEventWithParams(this, "mainPageEmailItemDoTye", params);
        }
    }

    /**
     * 将邮件的发件人移出黑名单并刷新列表
     */
    private void recoverMail(MailUserMessage mailMessage) {

        // The removal comes before the reload so the reloaded list no longer holds this sender's
        // mails; the new list arrives later through onMessagesLoaded.
        MessageLocalController.getInstance(getApplication()).removeFromBlacklist(userLocal,mailMessage.getUser().getEmail());
        MessageLocalController.getInstance(getApplication()).loadBlacklistMessages(userLocal,this);
        MailMsgUpdateEvent event = new MailMsgUpdateEvent(mailMessage.getMailMessage(), MailMsgUpdateEvent.ACTION_MAIL_UPDATE_NO_LAHEI);
        EventBus.getDefault().post(event);

    }

    @Override
    public void onMessagesLoaded(UserLocal userLocal, final List<MailUserMessage> mailMessages) {
        // The list and the adapter are changed together on the UI thread, so the adapter sees its
        // data change there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LaheiActivity.this.mailMessages.clear();
                LaheiActivity.this.mailMessages.addAll(mailMessages);
                // The comparator puts the later time first: a message at time 2000 sorts before
                // one at 1000.
                Collections.sort(LaheiActivity.this.mailMessages, new Comparator(){
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByTime((MailUserMessage) object1,(MailUserMessage)object2);
                    }
                    // 按时间倒序
                    public int compareByTime(MailUserMessage object1, MailUserMessage object2) {
                        Long time1 = object1.getMailMessage().getTime();
                        Long time2 = object2.getMailMessage().getTime();
                        if (time1.longValue() < time2.longValue()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                LaheiActivity.this.adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }



    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions run one ahead of mailMessages indexes, so position 1 opens the first
        // message; positions outside the list are ignored.
        if((position-1)<mailMessages.size()&&(position-1)>=0){
            // Opens the chat with the message sender's email for this account, passing 0L as the
            // last argument.
            Intent intent = MailChattingActivity.getStartIntent(this,account,mailMessages.get(position-1).getUser().getEmail(),0L);
            startActivity(intent);
        }


    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same one-position offset as onItemClick; returning true consumes the long
        // press, so no item click follows it.
        if((position-1)<mailMessages.size()){
            showPopupMenu(view,mailMessages.get(position-1));
        }
        return true;
    }
}
