/*
 * Syncs the current user's mail theme marks from the server once per service instance, then stops.
 * onCreate starts GetAllThemeMarkTask. Its background step sends the last cached version as vernum
 * to /secret/findEmailThemeList. When the reply reports an update, it saves each listed mark and
 * caches the new version. onPostExecute then calls stopSelf on the main thread. The version is
 * kept in ACache under the user's email plus emailThemeVersion, so each account tracks its own.
 */
package com.fendanix.hiibook.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.ThemeMarkUpdateModel;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.cache.ACache;

import java.util.HashMap;

public class MailThemMarkUpdateService extends Service {
    private final String logTag = "MailThemMarkUpdateService";
    private final String versionKey = "emailThemeVersion";
    /**
     * Holds the version read from ACache during the latest sync.
     */
    private String currentVersion = "";

    public MailThemMarkUpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started from onCreate rather than onStartCommand, so repeated startService calls while
        // the service lives do not start another sync.
        new GetAllThemeMarkTask().execute();
    }

    class GetAllThemeMarkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return syncThemeMarks(params);
        }

        @Override
        protected void onPostExecute(String s) {
            finishSync(s);
        }

        protected String syncThemeMarks(String... params) {

            UserLocal user = MyApplication.getInstance().getCurrentUser();
            if (user != null) {
                final String email = user.getEmail();

//              拉取数据时向后台传递当前版本号字段vernum,后台根据版本号返回相关数据
                currentVersion = ACache.get(MyApplication.getInstance()).getAsString(email + versionKey);
                HashMap<String, String> formParams = new HashMap<>();
                formParams.put("vernum", currentVersion);
                // Posted with the login token and the tag LoginServerService. Without a current
                // user no request is made and the service simply stops.
                ResultHead<JsonElement> result = OKhttpController.getInstance().postFormWithTokenSync("LoginServerService",
                        Constant.BASE_URL, "/secret/findEmailThemeList", formParams);
                if (result != null && result.getCode() == 0) {
                    JsonElement jsonElement = result.getBody();
                    if (jsonElement != null) {
                        JsonObject body = jsonElement.getAsJsonObject();
                        if (body != null) {
                            int update = body.get("isupdate").getAsInt();
                            if (update == 0) {//如果不需要更新，直接退出
                                Log.debug(logTag, versionKey+" 不用更新");
                            } else {
                                // The new version comes from the reply. It is cached only after
                                // every list item below has been saved.
                                String version = body.get("vernum").getAsString();
                                JsonArray jsonArray = body.get("list").getAsJsonArray();
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Log.debug(logTag, jsonArray.get(i).toString());
                                        ThemeMarkUpdateModel markUpdateModel = GsonUtils.fromJson(jsonArray.get
                                                (i).toString(), ThemeMarkUpdateModel.class);
                                        // Each mark is saved for this email with its tid and
                                        // rname, and an empty second argument.
                                        MailThemeController.getDefaultInstance().saveThemeMark(markUpdateModel.tid,
                                                "", markUpdateModel.rname, email);
                                    }
                                }
                                Log.debug(logTag, version + "  " + body.get("list").toString());
                                // The next sync sends this value as vernum.
                                ACache.get(MyApplication.getInstance()).put(email + versionKey, version);
                            }

                        }
                    }
                }

            }
            return null;
        }

        /**
         * Runs on the main thread after the background step, whatever that step found, so each
         * instance stops after one sync.
         */
        protected void finishSync(String s) {
            super.onPostExecute(s);
            stopSelf();
        }
    }

}
