/*
 * Fetches a remote configuration JSON, turns selected keys into UpdateVersionTable rows, and reads
 * stored rows back by type. checkLocalVersions posts to the configJsonByName endpoint. On a
 * non-empty body it builds rows for the win-link, Android version and android_qz keys, and flags
 * the win-link row by comparing it with the stored row. It then queues the list on the
 * application's task worker inside a DbUpdateObjHandler. getUpdateVersionTable looks up a single
 * row by type. Both methods cast the singleton's first context to MyApplication.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.UpdateVersionTable;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocalVerController {
    /**
     * Row type keys, which are also the JSON field names read from the response.
     */
    public static final String START_PAGE_STATUS = "startPage_status";
    public static final String WIN_LINK_STATUS = "winLink_status";
    public static final String ANDROID_VERSION = "android_version";
    private final static String TAG = "UpdateLocalVerController";

    public static final String ANDROID_QZ = "android_qz";
    public static final String START_PAGE_STATUS_ALT = "startPage_status";

    private static UpdateLocalVerController instance;
    /**
     * Context from the first getInstance call. It must be the MyApplication instance, because
     * database and task-worker access both cast it.
     */
    private Context context;

    private boolean initialized = true;

    private UpdateLocalVerController(Context context) {
        this.context = context;
    }

    public static UpdateLocalVerController getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateLocalVerController(context);
        }
        return instance;
    }

    public void checkLocalVersions() {
        OkHttpUtils.post(Constant.BASE_URL + "/configJsonByName")
                .tag("UpdateLocalVerController").setCertificates(new InputStream[0]).
                execute(new GsonCallback<String>(String.class
                        , context) {
                    @Override
                    public void onResponse(boolean isSuccess, String object, Request request, @Nullable Response response) {
                        String errCode = object;
                        if (!TextUtils.isEmpty(errCode)) {
                            try {
                                List<UpdateVersionTable> updateVersionTableList = new ArrayList<>();
                                JSONObject jsonObject = new JSONObject(errCode);
                                UpdateVersionTable winLink = new UpdateVersionTable();
                                winLink.setType(WIN_LINK_STATUS);
                                // optString yields an empty string for a missing key instead of
                                // throwing, so each row is built even when the response lacks that
                                // field.
                                winLink.setNewVersion(jsonObject.optString(WIN_LINK_STATUS));
                                UpdateVersionTable winLinkSave = ((MyApplication) context).getCurrentDbUtils().
                                        findFirst(Selector.from(UpdateVersionTable.class).where(
                                                "type", "=", winLink.getType()));
                                // The row is flagged when no row is stored, the stored row is
                                // still flagged, or the version string differs. For example,
                                // stored "3" and received "4" sets the flag; stored "3" unflagged
                                // and received "3" leaves the entity's default.
                                if (winLinkSave == null || winLinkSave.isNeedUpdate() ||
                                        !winLink.getNewVersion().
                                                equals(winLinkSave.getNewVersion())) {
                                    winLink.setNeedUpdate(true);
                                }
                                updateVersionTableList.add(winLink);
                                // The Android version and android_qz rows are queued with only
                                // type and version set; no comparison with stored rows is made for
                                // them.
                                UpdateVersionTable android = new UpdateVersionTable();
                                android.setType(ANDROID_VERSION);
                                android.setNewVersion(jsonObject.optString(ANDROID_VERSION));
                                updateVersionTableList.add(android);

                                UpdateVersionTable qz = new UpdateVersionTable();
                                qz.setType(ANDROID_QZ);
                                qz.setNewVersion(jsonObject.optString(ANDROID_QZ));
                                updateVersionTableList.add(qz);

                                // The list travels as msg.obj of a Message with what 1, inside a
                                // DbUpdateObj of message type 1015. The stored-row lookup above
                                // therefore runs before this list is queued for the task worker.
                                DbUpdateObj dbUpdateObj = new DbUpdateObj();
                                dbUpdateObj.setMsgType(1015);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = updateVersionTableList;
                                dbUpdateObj.setMsg(msg);
                                ((MyApplication) context).getTaskWorker().enqueue(new DbUpdateObjHandler(context, dbUpdateObj));

                                UpdateVersionTable startPage = new UpdateVersionTable();
                                startPage.setType(START_PAGE_STATUS_ALT);
                                startPage.setNewVersion(jsonObject.optString(START_PAGE_STATUS));
                                UpdateVersionTable startPageSave = ((MyApplication) context).getCurrentDbUtils().
                                        findFirst(Selector.from(UpdateVersionTable.class).where(
                                                "type", "=", winLink.getType()));
                                if (startPageSave == null || startPageSave.isNeedUpdate() ||
                                        !startPage.getNewVersion().
                                                equals(startPageSave.getNewVersion())) {
                                    startPage.setNeedUpdate(true);
                                }
                            } catch (JSONException e) {
                                // Errors are only printed. A failure in the lookup after the
                                // enqueue leaves the already queued list in place.
                                e.printStackTrace();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the first row stored for the type, or null when none exists or the query throws.
     */
    public UpdateVersionTable getUpdateVersionTable(String type) {
        UpdateVersionTable updateVersionTable = null;
        try {
            updateVersionTable = ((MyApplication) context).getCurrentDbUtils().
                    findFirst(Selector.from(UpdateVersionTable.class).where(
                            "type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return updateVersionTable;
    }
}
