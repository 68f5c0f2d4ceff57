/*
 * Fetches one contact's details from the server and merges the portrait and thumbnail into the
 * local LinkUser record. Each intent carries an email under extraEmailTag. onHandleIntent posts it
 * to /secret/findContacts, then looks up or creates the LinkUser keyed by the returned email. It
 * hands the result to SaveUserHandler on the application's task worker. emailsInProgress is shared
 * by all intents that the same service instance handles, and it keeps one email from being fetched
 * twice.
 */
package com.fendanix.hiibook.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.ContactSimpleModle;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取人员信息
 */
public class LinkUserUpdateService extends IntentService {
    /**
     * Emails accepted by this instance. An email leaves the list only when the request or the
     * parsing fails. After a successful hand-off it stays, so later intents for it are skipped
     * until the service is created again.
     */
    private List<String> emailsInProgress = new ArrayList<>();
    /**
     * 邮箱
     */
    public static final String extraEmailTag = "extra_email_tag";

    public LinkUserUpdateService() {
        super("LinkUserUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            String email = intent.getStringExtra(extraEmailTag);
            //邮箱不为空，而且不在处理中
            if (!TextUtils.isEmpty(email) && !emailsInProgress.contains(email)) {
                emailsInProgress.add(email);
                Log.info(LinkUserUpdateService.class.getSimpleName(), "start get email:" + email);
                HashMap<String, String> param = new HashMap<>();
                param.put("toemail", email);
                param.put("types", "detail");
                // Synchronous form post sent with the login token, where toemail plus types=detail
                // asks for that contact's details. A null result or a non-zero code falls through
                // to the removal at the end.
                ResultHead result = OKhttpController.getInstance().postFormWithTokenSync(LinkUserUpdateService.class
                        .getSimpleName(), Constant.BASE_URL, "/secret/findContacts", param);
                if (result != null) {

                    if (result.getCode() == 0) {
                        ContactSimpleModle contactDetailInfo = GsonUtils.jsonToObj(result, ContactSimpleModle.class);
                        if (contactDetailInfo != null && !TextUtils.isEmpty(contactDetailInfo.email)) {
                            Log.info(LinkUserUpdateService.class.getSimpleName(), email + "get path  email:" +
                                    contactDetailInfo.portraitPath);
                            // The lookup uses the email returned by the server, not the requested
                            // one. A miss creates a new LinkUser with only that email set.
                            LinkUser linkUser = PersonController.getInstance(MyApplication.getInstance()).getLinkUserByEmail
                                    (contactDetailInfo.email);
                            if (linkUser == null) {
                                linkUser = new LinkUser();
                                linkUser.setEmail(contactDetailInfo.email);
                            }
                            // Empty server values leave the stored portrait and thumbnail as they
                            // were, so a partial reply never blanks them.
                            if (!TextUtils.isEmpty(contactDetailInfo.portraitPath)) {
                                linkUser.setPortraitPath(contactDetailInfo.portraitPath);
                            }
                            if (!TextUtils.isEmpty(contactDetailInfo.thumbnail)) {
                                linkUser.setThumbnail(contactDetailInfo.thumbnail);
                            }
                            Log.info(LinkUserUpdateService.class.getSimpleName(), "strat save  email:" +
                                    contactDetailInfo.portraitPath);
                            SaveUserHandler saveLinkUserTask = new SaveUserHandler(linkUser, MyApplication.getInstance
                                    ());
                            MyApplication.getInstance().getTaskWorker().enqueue(saveLinkUserTask);
                            // Returning here keeps the email in emailsInProgress. The save runs
                            // later on the task worker, not on this thread.
                            return;//直接返回
                        }

                        Log.info(LinkUserUpdateService.class.getSimpleName(), "null return email:" + email);
                    }

                }

                // Reached on a null result, a non-zero code, or a parsed body without an email, so
                // a later intent can retry this email.
                emailsInProgress.remove(email);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
