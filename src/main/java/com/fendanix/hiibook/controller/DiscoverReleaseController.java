/*
 * Keeps an account's pending discover posts in a local table, tracks each post's send status and
 * performs the send. sendRelease moves a post through SENDING and then to SENT or FAILED. Each
 * change is written through updateReleaseBean, which deletes the row once the post is SENT and
 * saves it otherwise. Each change is also announced with a DiscoverNewReleseEvent on the default
 * EventBus. The count methods report how many stored posts are failed, sending or stored in total,
 * and startSendService launches DiscoverSendService.
 */
package com.fendanix.hiibook.controller;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;
import com.fendanix.hiibook.events.DiscoverNewReleseEvent;
import com.fendanix.hiibook.model.DiscoveryFile;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.model.request.DiscoverReleseRequest;
import com.fendanix.hiibook.services.DiscoverSendService;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscoverReleaseController {
    /**
     * Values of the stored status column; rows reaching SENT are deleted rather than kept.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_FAILED = 3;

    private final String TAG = "DiscoverReleaseController";
    private static DiscoverReleaseController instance = null;

    private DiscoverReleaseController() {

    }

    public static DiscoverReleaseController getInstance() {
        if (instance == null) {
            instance = new DiscoverReleaseController();
        }
        return instance;
    }

    /**
     * saveBindingId writes the new row's id back onto the bean, so the returned bean can later be
     * updated or deleted by id; a null return means the insert failed.
     */
    public DiscoverReadyReleaseBean saveReleaseBean(String email, DiscoverReadyReleaseBean readyReleaseBean) {
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        DiscoverReadyReleaseBean beanRet = readyReleaseBean;
        try {
            dbUtilsByEmail.saveBindingId(beanRet);
        } catch (DbException e) {
            beanRet = null;
            e.printStackTrace();
        }
        return beanRet;
    }

    public void deleteReleaseBean(String email, DiscoverReadyReleaseBean readyReleaseBean) {
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        try {
            // Deletes by id alone, so the bean must already carry its stored id.
            dbUtilsByEmail.delete(DiscoverReadyReleaseBean.class, WhereBuilder.b("id", "=", readyReleaseBean.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateReleaseBean(String email, DiscoverReadyReleaseBean readyReleaseBean) {
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        try {
            // A sent post is removed from the table; any other status inserts or updates the row.
            switch (readyReleaseBean.getStatus()) {
                case STATUS_SENT: {
                    dbUtilsByEmail.delete(DiscoverReadyReleaseBean.class, WhereBuilder.b("id", "=", readyReleaseBean.getId()));
                }
                break;
                default: {
                    dbUtilsByEmail.saveOrUpdate(readyReleaseBean);

                }

            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<DiscoverReadyReleaseBean> getReleaseBeans(String email) {
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        List<DiscoverReadyReleaseBean> retList = null;
        try {
            retList = dbUtilsByEmail.findAll(Selector.from(DiscoverReadyReleaseBean.class));
            if (retList != null) {
                for (DiscoverReadyReleaseBean bean : retList) {
                    // The post is kept as JSON in data and is parsed into a DiscoveryPost on every
                    // read.
                    bean.setDiscoveryPost(GsonUtils.fromJson(bean.getData(), DiscoveryPost.class));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            retList = null;
        }
        return retList;
    }

    /**
     * A failed count query gives 0.
     */
    public long countFailedReleases(String email) {
        long retCount = 0;
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        try {
            retCount = dbUtilsByEmail.count(Selector.from(DiscoverReadyReleaseBean.class).where("status", "=", STATUS_FAILED));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return retCount;
    }

    public long countSendingReleases(String email) {
        long retCount = 0;
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        try {
            retCount = dbUtilsByEmail.count(Selector.from(DiscoverReadyReleaseBean.class).where("status", "=", STATUS_SENDING));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return retCount;
    }

    public long countAllReleases(String email) {
        long retCount = 0;
        DbUtils dbUtilsByEmail = MyApplication.getInstance().getDbUtilsByEmail(email);
        try {
            retCount = dbUtilsByEmail.count(Selector.from(DiscoverReadyReleaseBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return retCount;
    }

    public void sendRelease(String email, DiscoverReadyReleaseBean readyReleaseBean) {
        // SENDING is saved and announced before any upload, so listeners can show the post as in
        // progress.
        readyReleaseBean.setStatus(STATUS_SENDING);
        updateReleaseBean(email, readyReleaseBean);
        EventBus.getDefault().post(new DiscoverNewReleseEvent(readyReleaseBean));
        ArrayList<DiscoveryFile> retFileList = new ArrayList<>();
        // Uploads the post's files first; the request is built and sent only if uploadBatchSync
        // reports success.
        boolean uploadBatchSync = FileUpdownController.getInstance(MyApplication.getInstance()).uploadBatchSync((ArrayList<DiscoveryFile>) readyReleaseBean.getDiscoveryPost().getFileList(), retFileList, null);
        if (uploadBatchSync) {
            ResultHead<JsonElement> resultHead = null;
            // The stored requestData JSON is rebuilt into the request and given the stored post's
            // file list before it is posted to /secret/publicPost.
            DiscoverReleseRequest discoverReleseRequest = GsonUtils.fromJson(readyReleaseBean.getRequestData(), DiscoverReleseRequest.class);
            discoverReleseRequest.setFileList(readyReleaseBean.getDiscoveryPost().getFileList());
            try {
                resultHead = OKhttpController.getInstance().postJsonSync(TAG, Constant.BASE_URL, "/secret/publicPost", GsonUtils.toJson(discoverReleseRequest));
                // Only a non-null result with code 0 counts as success, and SENT then deletes the
                // stored row.
                if (resultHead != null && resultHead.getCode() == 0) {
                    readyReleaseBean.setStatus(STATUS_SENT);
                    updateReleaseBean(email, readyReleaseBean);
                    EventBus.getDefault().post(new DiscoverNewReleseEvent(readyReleaseBean));

                } else {
                    readyReleaseBean.setStatus(STATUS_FAILED);
                    updateReleaseBean(email, readyReleaseBean);
                    EventBus.getDefault().post(new DiscoverNewReleseEvent(readyReleaseBean));
                }
            } catch (Exception e) {
                readyReleaseBean.setStatus(STATUS_FAILED);
                updateReleaseBean(email, readyReleaseBean);
                EventBus.getDefault().post(new DiscoverNewReleseEvent(readyReleaseBean));
            }


        } else {
            // A failed upload never sends the request and also ends in FAILED.
            Log.error(TAG, "upload fail ");
            readyReleaseBean.setStatus(STATUS_FAILED);
            updateReleaseBean(email, readyReleaseBean);
            EventBus.getDefault().post(new DiscoverNewReleseEvent(readyReleaseBean));
        }
    }

    public void startSendService() {
        // Uses the application as the Context for starting DiscoverSendService.
        Intent intent = new Intent(MyApplication.getInstance(), DiscoverSendService.class);
        MyApplication.getInstance().startService(intent);
    }
}
