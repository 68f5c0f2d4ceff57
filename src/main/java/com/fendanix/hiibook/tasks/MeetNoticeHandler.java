/*
 * Updates the read state of meeting notifications for one user through MeetNotcieController. The
 * action chosen at construction decides the path. The all-read action calls markAsRead for the
 * meeting. Any other action stamps each given notification with a read state and the user's email,
 * and then saveNewNotifications stores them.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.fendanix.hiibook.controller.MeetNotcieController;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public class MeetNoticeHandler implements BaseHandler {

	public static final String ACTION_SET_ALL_READ = "action_setAllRead";
	public static final String ACTION_SET_DATA_READ = "action_setdataRead";
	public static final String ACTION_SET_DATA_UN_READ = "action_setdataUnRead";

	private Context context;

	private int meetId;
	private UserLocal userLocal;
	private List<MeetNotification> notifications;
	private String action = "";

	public MeetNoticeHandler(Context context, UserLocal userLocal,
			int meetId, List<MeetNotification> notifications) {
		this.context = context;
		this.userLocal = userLocal;
		this.meetId = meetId;
		this.notifications = notifications;
		// The shorter constructor always uses the data-read action.
		action = ACTION_SET_DATA_READ;
	}

	public MeetNoticeHandler(Context context, UserLocal userLocal,
			int meetId, List<MeetNotification> notifications, String action) {
		this.context = context;
		this.userLocal = userLocal;
		this.meetId = meetId;
		this.notifications = notifications;
		this.action = action;
	}

	@Override
	public void execute() {
		// Actions are compared with ==, so only the constant strings themselves match. The
		// data-read action sets read state 1, and every other action sets read state 2, including
		// ACTION_SET_DATA_UN_READ.
		if (action == ACTION_SET_ALL_READ) {
			MeetNotcieController.getInstance(context).markAsRead(
					userLocal,meetId);
		} else {
			if (action == ACTION_SET_DATA_READ) {
				if (notifications != null) {
					for (MeetNotification meetNotification : notifications) {
						meetNotification.setReadState(1);
						meetNotification.setEmail(userLocal.getEmail());
					}
				}
			}else {
				 if (notifications != null) {
					 for (MeetNotification meetNotification : notifications) {
						meetNotification.setReadState(2);
						meetNotification.setEmail(userLocal.getEmail());
					}
				 }
			}
			// Runs on both the read and unread paths, even when notifications is null.
			MeetNotcieController.getInstance(context)
					.saveNewNotifications(userLocal, meetId, notifications);
		}
	}

}
