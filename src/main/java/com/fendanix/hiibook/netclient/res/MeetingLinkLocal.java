/*
 * Local storage form of a meeting record. It adds an xUtils key, a host user, a millisecond
 * timestamp, a delete flag, an unread count kept out of the table, and the newest reply.
 * transformaMeetingAnnexs converts server attachments into MeetingAnnexsLocal entries for local
 * storage.
 */
package com.fendanix.hiibook.netclient.res;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.netclient.bodys.MeetingLink;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetingLinkLocal extends MeetingLink {
	/**
	 * localId is the primary key of the local table.
	 */
	@Id
	private Long localId;
	private LinkUser hostUser;
	private Long longtime; // 时间戳本地

	private boolean isDelete = false;
	
	@Transient
	private int msgNum;
	private MeetingReplyLinkLocal meetRlyNew; // 最新一条
	
	public Long getLongtime() {
		return longtime;
	}

	public void setLongtime(Long longtime) {
		this.longtime = longtime;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	/**
	 * Returns null for null input, and otherwise a new list of the same size; each entry copies
	 * name, path, id, time and meeting id from its source.
	 */
	public List<MeetingAnnexsLocal> transformaMeetingAnnexs(List<MeetingAnnexs> temp) {
		if (temp != null) {
			List<MeetingAnnexsLocal> list = new ArrayList<MeetingAnnexsLocal>();
			for (int i = 0; i < temp.size(); i++) {
				MeetingAnnexsLocal attach = new MeetingAnnexsLocal();
				attach.setAnnexName(temp.get(i).getAnnexName());
				attach.setAnnexPath(temp.get(i).getAnnexPath());
				attach.setAnnexsId(temp.get(i).getAnnexsId());
				try {
					// The type is derived from the file name; if the lookup throws, the stack
					// trace is printed and the entry is still added without a type.
					attach.setFileType(FileTypeUtil.getFileType(attach.getAnnexName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				attach.setTime(temp.get(i).getTime());
				attach.setReplyId(temp.get(i).getReplyId());
				attach.setMeetingId(temp.get(i).getMeetingId());
				// Overwrites the reply id copied just above, so every entry built here ends with
				// replyId -1 whatever the source held.
				attach.setReplyId(-1);
				// Guards against a null time; for example, a time 1000 ms after the epoch gives
				// longtime 1000, while null leaves longtime unset.
				if (temp.get(i).getTime() != null) {
					attach.setLongtime(temp.get(i).getTime().getTime());
				}
				list.add(attach);
			}
			return list;
		} else {
			return null;
		}
	}

	public LinkUser getHostUser() {
		return hostUser;
	}

	public void setHostUser(LinkUser hostUser) {
		this.hostUser = hostUser;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public MeetingReplyLinkLocal getMeetRlyNew() {
		return meetRlyNew;
	}

	public void setMeetRlyNew(MeetingReplyLinkLocal meetRlyNew) {
		this.meetRlyNew = meetRlyNew;
	}

	
}
