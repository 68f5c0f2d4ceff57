/*
 * Logs the current user in to the server in the background with the stored email and password,
 * then starts the follow-up work. onHandleIntent returns early when a token exists and the user is
 * already marked as logged in, and it stops the service when no password is stored. After a
 * successful /loginEmail reply it copies the returned profile onto the current user, caches the
 * token, and queues saves of the user and of a matching LinkUser. It then starts the contact
 * download, the mail theme sync and the advert fetch, and posts LoginServerEvent.
 */
package com.fendanix.hiibook.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.events.MainAdvertEvent;
import com.fendanix.hiibook.model.MainAdvertData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.services.contacts.ContactsMgrUtils;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 在后台登录服务器
 */
public class LoginServerService extends IntentService {
    /**
     * Serves as the worker thread name, the log tag and the request tag.
     */
    private static final String logTag = "LoginServerService";

    public LoginServerService() {
        super(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Nothing happens without a current user, and the intent itself is never read.
        UserLocal currentUser = MyApplication.getInstance().getCurrentUser();
        if (currentUser != null) {
            String token = OKhttpController.getInstance().getLoginToken(0);
            // Both conditions must hold. A token alone or the flag alone still leads to a new
            // login.
            if (!TextUtils.isEmpty(token) && currentUser.isLoginServer()) {
                Log.debug(LoginServerService.logTag, currentUser.getEmail() + " is already login server");
                return;
            }
            // stopSelf only ends the service early here. With a password the login below runs, and
            // IntentService stops itself once its queue is empty.
            if (TextUtils.isEmpty(currentUser.getPassword())) {//密码不存在，停止服务
                Log.debug(LoginServerService.logTag, currentUser.getEmail() + " password not exist");
                stopSelf();
            } else {
                Log.debug(LoginServerService.logTag, "execute login token request...");
                HashMap<String, String> params = new HashMap<>();
                params.put("email", currentUser.getEmail());
                params.put("phonetype", "Android");// 区分ios----ios  安卓----Android
                // The stored password is sent under the form key hope, and phonetype is fixed to
                // Android.
                params.put("hope", currentUser.getPassword());

                ResultHead result = OKhttpController.getInstance().postFormSync(LoginServerService.logTag,
                        Constant.BASE_URL, "/loginEmail", params);
                // Any failure leaves currentUser unchanged and ends without follow-up work: a null
                // result, a non-zero code, or a body that does not parse into UserLocal.
                if (result != null && result.getCode() == 0) {
                    UserLocal user = GsonUtils.jsonToObj(result, UserLocal.class);
                    if (user != null) {
                        currentUser.setLoginServer(true);
                        currentUser.setUserName(user.getUserName());
                        currentUser.setPortraitPath(user.getPortraitPath());
                        // Stores the time of this login. It is set on every successful login, not
                        // only the first.
                        currentUser.setFirstLogin(System.currentTimeMillis());
                        currentUser.setToken(user.getToken());
                        currentUser.setSignature(user.getSignature());
                        currentUser.setOpenid(user.getOpenid());
                        currentUser.setEnterprise(user.getEnterprise());
                        // Caches the token together with the time it was saved. For example, token
                        // abc saved at 1000 ms is stored as abc,1000. The key includes the email,
                        // so each account has its own entry.
                        SpCache.put("SP_CHECK_LOGIN_TOKEN_KEY" + currentUser.getEmail(),
                                currentUser.getToken() + "," + System.currentTimeMillis());
                        // The user is also saved as their own contact with role 0 and inLink true,
                        // using the name and portrait just received.
                        LinkUser myContact = new LinkUser();
                        myContact.setEmail(currentUser.getEmail());
                        myContact.setRole(0);
                        myContact.setUserName(currentUser.getUserName());
                        myContact.setInLink(true);
                        myContact.setPortraitPath(currentUser.getPortraitPath());
                        myContact.setPhoneType("Android");

                        // Both saves are queued with setWriteToDb(true) and run later on the task
                        // worker. setCurrentUser below updates the in-memory user right away.
                        SaveUserHandler saveLinkUserTask = new SaveUserHandler(myContact, MyApplication.getInstance());
                        saveLinkUserTask.setWriteToDb(true);
                        MyApplication.getInstance().getTaskWorker().enqueue(saveLinkUserTask);

                        SaveUserHandler saveUserHandler = new SaveUserHandler(currentUser, MyApplication.getInstance());
                        saveUserHandler.setWriteToDb(true);
                        MyApplication.getInstance().getTaskWorker().enqueue(saveUserHandler);
                        MyApplication.getInstance().setCurrentUser(currentUser);
                        Log.debug(LoginServerService.logTag, currentUser.getEmail() + "：login server success");
                        //登录成功下载通讯录
                        ContactsMgrUtils.requestDownload(MyApplication.getInstance());
                        // The theme sync starts only after the user and token are set, because
                        // MailThemMarkUpdateService reads the current user and posts with the
                        // token.
                        startService(new Intent(MyApplication.getInstance(),
                                MailThemMarkUpdateService.class));
                        // Subscribers receive the updated user. The advert fetch below finishes
                        // later, in its own callback.
                        EventBus.getDefault().post(new LoginServerEvent(currentUser));
                        fetchTopAdverts();//登录成功拉取广告
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取首页顶部广告
     */
    private void fetchTopAdverts() {
        // Asynchronous post with an empty certificate stream array. GsonCallback parses the reply
        // into MainAdvertData and hands it to onResponse.
        OkHttpUtils.post(Constant.BASE_URL + "/sessionTopList").tag("LoginServerService")
                .setCertificates(new InputStream[0])
                .execute(new GsonCallback<MainAdvertData>(MainAdvertData.class, MyApplication.getInstance()) {
                    @Override
                    public void onResponse(boolean isFromCache, MainAdvertData userChat, Request request, @Nullable
                    Response response) {
                        // The same advert data is stored for every local user with status 1. With
                        // no such list, nothing is stored and no refresh event is posted.
                        List<UserLocal> localUsers = PersonController.getInstance(MyApplication.getInstance())
                                .getLocalUsersByStatus(1);
                        if (localUsers == null) {
                            return;
                        }
                        for (UserLocal localUser : localUsers) {
                            // The shared object is stamped with each user's email before it is
                            // serialised, so every cached copy carries its own owner's email.
                            userChat.email = localUser.getEmail();
                            String localCachedStr = SpCache.get("SP_MAIN_TOP_ADVERT_KEY" + localUser
                                    .getEmail(), "");
                            if (TextUtils.isEmpty(localCachedStr)) {
                                SpCache.put("SP_MAIN_TOP_ADVERT_KEY" + localUser.getEmail(),
                                        GsonUtils.toJson(userChat));
                            } else {
                                MainAdvertData cacheData = GsonUtils.fromJson(localCachedStr, MainAdvertData.class);
                                // 缓存中的版本不同时才重新保存
                                if (cacheData == null || !cacheData.vernum.contentEquals(userChat.vernum)) {
                                    SpCache.put("SP_MAIN_TOP_ADVERT_KEY" + localUser.getEmail(),
                                            GsonUtils.toJson(userChat));
                                }
                            }

                        }
                        // Posted once after the loop, whether or not any entry changed.
                        EventBus.getDefault().post(new MainAdvertEvent(MainAdvertEvent.ACTION_REFRESH));
                    }

                });
    }
}
