/*
 * Stores a new meeting reply sent by the current user and starts its delivery. The reply is
 * inserted through MeetLocalController and announced with NewMeetLocalSendMsgEvent. After that, a
 * media file, the first annex file, or a plain reply of type 1 is handed to the matching sender.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MessageRlyPostController;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.NewMeetLocalSendMsgEvent;

import de.greenrobot.event.EventBus;

public class MeetingReplyLinkLocalNewHanlder implements BaseHandler {
	private Context context;
	private MeetingReplyLinkLocal reply;

	public MeetingReplyLinkLocalNewHanlder(MeetingReplyLinkLocal reply,
			Context context) {
		this.reply = reply;
		this.context = context;
	}

	@Override
	public void execute() {
		if (reply != null) {
			UserLocal currentUser = ((MyApplication) context).getCurrentUser();
			// Only replies whose host email equals the current user's email are handled. The
			// Context is cast to MyApplication, so it must be that instance.
			if (currentUser != null
					&& reply.getHostEmail().contentEquals(
							currentUser.getEmail())) {
				MeetLocalController.getInstance(context).insertMeetReply(currentUser,
						reply, null);
				EventBus.getDefault().post(new NewMeetLocalSendMsgEvent(reply));
				// Only one branch runs. The media file's local path is checked first, then the
				// first annex's file from checkLocalFileExist, and either one is queued with
				// FileUpdownController together with the reply.
				if (reply.getMediaEmail() != null) {
					FileUpdownController.getInstance(context).queueTask(reply.getMediaEmail().getLocalPath(), true, reply, 0, null);
				}else if (reply.getMeetingAnnexs() != null && reply.getMeetingAnnexs().size()>0) {
					FileUpdownController.getInstance(context).queueTask(
							reply.getMeetingAnnexs().get(0).checkLocalFileExist(),true, reply, 0, null);
				}
				else if (reply.getType() == 1) {
					// Type 1 replies are posted on a new thread, so execute() returns without
					// waiting. Replies of other types with no file are stored but not posted here.
					new Thread(){
						public void run() {
							super.run();
							MessageRlyPostController.getInstance(context).postMeetingReply(reply,null);
						};
					}.start();
					
					
				}
			}
		}
	}

}
