/*
 * Shows the members of one mail label (theme) for a MailUserMessage passed in the Intent, and
 * keeps that list current. onCreate builds the list, starts GetThemeInfoTask and registers on the
 * EventBus. The task sorts the label's members by the first letter of their email, refreshes the
 * theme bean, and then asks the server for the label's remark name. Afterwards it posts
 * EmailThemeModifyEvent so that other screens update. linkUsers is shared by the task, both event
 * handlers and the adapter. The task's changes to it reach the UI through the Handler, and the
 * event handler's changes through runOnUiThread.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.custom.swipemenulistview.SwipeMenuListView;
import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.EmailThemeInfoAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.events.EmailThemeModifyEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件标签详情
 *
 */
public class MailThemeInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MailThemeInfoActivity";
    private Button backButton;
    private SwipeMenuListView listView;
    private EmailThemeInfoAdapter adapter;
    /**
     * Extra key under which createIntent stores the Serializable MailUserMessage, and onCreate
     * reads it back.
     */
    protected static final String EXTRA_MAIL_MESSAGE = "meetlinklocal";
    private MailUserMessage mailMessage;
    private List<LinkUser> linkUsers = new ArrayList<LinkUser>();
    private Handler handler = new Handler();

    public static Intent createIntent(Context context, Account account, MailUserMessage
            mailMessage) {
        Intent i = new Intent(context, MailThemeInfoActivity.class);

        if (account != null) {
            i.putExtra("account", account.getUuid());
        }
        if (mailMessage != null) {
            i.putExtra(EXTRA_MAIL_MESSAGE, mailMessage);
        }

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_theme_info_layout);
        // The message can be null when the Intent was built without one, and loadThemeInfo then
        // starts no task.
        mailMessage = (MailUserMessage) getIntent().getSerializableExtra
                (EXTRA_MAIL_MESSAGE);

        initViews();
        initListeners();
        loadThemeInfo();
        // Registration is undone in onDestroy, which keeps the two subscriber methods from being
        // called after the activity is destroyed.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is moved down by two before linkUsers is indexed. For example,
        // position 2 opens linkUsers[0], and positions that land below 0 or past the end do
        // nothing.
        i = i - 2;
        if (i < linkUsers.size() && i >= 0) {
            Intent it = PersonalActivity.createIntent(this, linkUsers.get(i).getEmail(),
                    PersonalActivity.MODE_CONTACT,
                    true);
            startActivity(it);
        }
    }

    private void initViews() {
        View title = findViewById(R.id.main_title);
        title.setOnClickListener(null);
        title.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) title.findViewById(R.id.back);
        adapter = new EmailThemeInfoAdapter(this, linkUsers);
        adapter.setMailUserMessage(mailMessage);
        listView = (SwipeMenuListView) findViewById(R.id.meetInfo);
        // The footer is a plain 80-pixel TextView added as a non-selectable footer. It only adds
        // space below the last member.
        TextView footer = new TextView(this);
        footer.setHeight(80);
        footer.setWidth(10);
        listView.addFooterView(footer, null, false);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.getmHeaderView().setBackgroundResource(R.drawable.main_title_bg);

    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 后台加载标签成员及名称
     */
    private void loadThemeInfo() {
        // Without a message there is no theme UUID to look up, so the list stays empty.
        if (mailMessage != null)
            new GetThemeInfoTask().execute();
    }

    class GetThemeInfoTask extends SafeTask<String, Integer, Boolean> {
        /**
         * Set in the background when members were found or the remark name differs. onPostExecute
         * reads it to decide whether to broadcast the message.
         */
        private boolean changed = false;

        @Override
        protected Boolean doInBackground(String... objs) throws Exception {
            // userLocal comes from the base class. The members are looked up by that user and by
            // the theme UUID of the wrapped mail message.
            List<LinkUser> themeMemberUser = MailThemeController.getInstance(getApplication())
                    .findThemeMembers(userLocal,
                    mailMessage.getMailMessage().getThemeUUid());
            if (themeMemberUser != null && themeMemberUser.size() > 0) {
                // Members are ordered only by the upper-cased first character of their email.
                // compare returns -1 when the left initial is smaller and 1 otherwise, so "bob@x"
                // against "Alice@y" gives 1 (B > A).
                Collections.sort(themeMemberUser, new Comparator() {
                    @Override
                    public int compare(Object o, Object t1) {
                        return this.compareByInitial((LinkUser) o, (LinkUser) t1);
                    }

                    public int compareByInitial(LinkUser lhs, LinkUser rhs) {
                        char h1 = Character.toUpperCase(lhs.getEmail().charAt(0));
                        char h2 = Character.toUpperCase(rhs.getEmail().charAt(0));
                        if (h1 <= h2 && h1 != h2)
                            return -1;
                        return 1;
                    }
                });
                changed = true;//任务成员已有改变
                mailMessage.setThemePersons(themeMemberUser);
            }
            MailThemeBean mailThemeBean = MailThemeController.getDefaultInstance().findThemeBean
                    (userLocal.getEmail(),
                    mailMessage.getMailMessage().getThemeUUid());
            // The remark names are compared only when the member lookup found nobody, and only
            // when both the old bean and the new bean exist.
            if (!changed) {
                MailThemeBean oldMailThemebean = mailMessage.getMailThemeBean();
                if (oldMailThemebean != null && mailThemeBean != null) {
                    String remarkName = oldMailThemebean.getThemMark();
                    String newRemarkName = mailThemeBean.getThemMark();
                    if (!StringUtils.equals(remarkName, newRemarkName)) {
                        changed = true;//任务名称已有改变
                    }
                }
            }
            mailMessage.setMailThemeBean(mailThemeBean);
            // This list update is posted to the handler created with the activity, because
            // doInBackground runs off the UI thread. If no members were found, linkUsers is
            // refilled from the persons the message already held.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    linkUsers.clear();
                    linkUsers.addAll(mailMessage.getThemePersons());
                    adapter.notifyDataSetChanged();
                }
            });
            if (mailThemeBean != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tid", mailThemeBean.getThemeUUid());
                // Synchronous form POST with the login token to Constant.baseUrl plus
                // "/secret/findThemeByTid", sending the theme UUID as "tid".
                ResultHead<JsonElement> resultHead = OKhttpController.getInstance().postFormWithTokenSync(TAG,
                        Constant
                        .baseUrl, "" +
                        "/secret/findThemeByTid", params);
                // A result code of 0 is treated as success. Any other code skips the remote update
                // and still returns true.
                if (resultHead.getCode() == 0) {
                    JsonElement body = resultHead.getBody();
                    if (body != null) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        if (jsonObject != null) {
                            String manageEmail = jsonObject.get("email").getAsString();
                            String remarkName = jsonObject.get("rname").getAsString();
                            String tid = jsonObject.get("tid").getAsString();
                            // The remark name is stored only when the server returns a non-empty
                            // one. It is then saved locally with the bean's UUID, name and host
                            // email and broadcast as an EmailThemeModifyEvent built from the bean.
                            if (!TextUtils.isEmpty(remarkName)) {
                                mailThemeBean.setThemeMark(remarkName);
                                MailThemeController.getDefaultInstance().saveThemeMark(mailThemeBean
                                        .getThemeUUid(), mailThemeBean.getThmeName(),
                                        mailThemeBean.getThemMark(), mailThemeBean.getHostEmail());
                                EventBus.getDefault().post(new EmailThemeModifyEvent(mailThemeBean));
                            }
                            Log.debug(TAG, tid + "  " + manageEmail + " " + remarkName);
                        }

                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean, Exception e) throws Exception {
            super.onPostExecute(aBoolean, e);
            adapter.notifyDataSetChanged();
            if (changed) {//更新任务内容页面
                EventBus.getDefault().post(new EmailThemeModifyEvent(mailMessage));
            }
        }
    }

    /**
     * Runs on a background thread. It copies the portrait, thumbnail, user name and mark name into
     * the first member whose email matches, then asks the UI thread to redraw.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent evt) {
        if (evt.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {// 更新
            if (evt.linkUser != null) {
                for (int i = 0; i < linkUsers.size(); i++) {
                    if (linkUsers.get(i).getEmail().contentEquals(evt.linkUser.getEmail())) {
                        linkUsers.get(i).setPortraitPath(evt.linkUser.getPortraitPath());
                        linkUsers.get(i).setThumbnail(evt.linkUser.getThumbnail());
                        linkUsers.get(i).setUserName(evt.linkUser.getUserName());
                        linkUsers.get(i).setMarkName(evt.linkUser.getMarkName());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            }
        }
    }

    /**
     * For mark-modification events, the event's theme bean replaces the one in mailMessage, and
     * the adapter is given the message again before it redraws.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventEmailThemeModifyEvent(EmailThemeModifyEvent evt) {
        if (evt.action == EmailThemeModifyEvent.action_modify_mark) {// 更新
            mailMessage.setMailThemeBean(evt.mailThemeBean);
            adapter.setMailUserMessage(mailMessage);
            adapter.notifyDataSetChanged();
        }
    }
}
