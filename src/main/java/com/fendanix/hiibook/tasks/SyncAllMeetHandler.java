/*
 * Stores each meeting from a full meeting sync for the given user through saveMeetingIfAbsent,
 * then posts one refresh event so meeting screens reload.
 */
package com.fendanix.hiibook.tasks;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MeetMsgController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetAllInfoEvent;
import com.fendanix.hiibook.model.MeetAllSyncModel;
import com.fendanix.hiibook.model.netclient.bodys.Meeting;

import de.greenrobot.event.EventBus;

public class SyncAllMeetHandler implements BaseHandler {
    private UserLocal userLocal;
    private MeetAllSyncModel syncModel;
    public SyncAllMeetHandler(UserLocal userLocal,MeetAllSyncModel syncModel){
        this.userLocal = userLocal;
        this.syncModel = syncModel;
    }
    @Override
    public void execute() {
        // Each Meeting is converted to a local meeting link first; the refresh event below is
        // posted once, after the whole list.
        for (Meeting meeting : syncModel.meetingList){
            MeetMsgController.getInstance().saveMeetingIfAbsent(userLocal,
                    MeetLocalController.getInstance(MyApplication.getInstance()).toMeetingLink(meeting));
        }

        EventBus.getDefault().post(new MeetAllInfoEvent(MeetAllInfoEvent.ACTION_REFRESH_ALLMEETINFO));
    }
}
