package com.fendanix.hiibook.services;

import android.app.IntentService;
import android.content.Intent;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.Log;

import java.util.List;

/**
 * Sends the current user's stored discover posts in the background. Every start sends, one after
 * the other, each post still in the table: new ones and ones that failed before (a sent post is
 * deleted from the table by the controller). Starts queue up, so a post is never sent by two runs
 * at once.
 */
public class DiscoverSendService extends IntentService {
    private final String TAG = "DiscoverSendService";

    public DiscoverSendService() {
        super("DiscoverSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            Log.info(TAG, "no current user, nothing to send");
            return;
        }
        DiscoverReleaseController controller = DiscoverReleaseController.getInstance();
        List<DiscoverReadyReleaseBean> beans = controller.getReleaseBeans(user.getEmail());
        if (beans == null) {
            return;
        }
        for (DiscoverReadyReleaseBean bean : beans) {
            Log.info(TAG, "send post " + bean.getId() + " status " + bean.getStatus());
            controller.sendRelease(user.getEmail(), bean);
        }
    }
}
