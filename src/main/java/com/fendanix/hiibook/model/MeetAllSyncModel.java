/*
 * Pairs a list of meetings with a list of local meeting-user records; both start null.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.model.netclient.bodys.Meeting;

import java.util.List;

public class MeetAllSyncModel {
    public List<Meeting> meetingList;
    public List<MeetingUserLocal> meetingUserList;
}
