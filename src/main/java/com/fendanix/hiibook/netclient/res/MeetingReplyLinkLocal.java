/*
 * Local storage form of a meeting reply. It adds an xUtils key, a millisecond timestamp, a read
 * state, a linked user for one-to-one chats, the host's address, a status, and two display flags
 * kept out of the table. Its two conversion methods turn server-side attachments and a media
 * message into their local types. They copy fields one by one and derive epoch-millisecond
 * timestamps from any non-null Date.
 */
package com.fendanix.hiibook.netclient.res;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.netclient.bodys.MeetingReplyLink;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetingReplyLinkLocal extends MeetingReplyLink {
	@Id
	private Long localId;
	private Long longtime;// 当前回复的对象时间戳
	private int readState;// 本地阅读状态
	private LinkUser linkUser; // 针对单聊的

	private String hostEmail;//主会议者地址
	@Transient
	private boolean to = true;//判断聊天消息的左右位置

	@Transient
	private boolean isPointToMsg = false;//针对回复
	
	/**
	 * Starts at 0 and, unlike the two flags above, is stored with the reply.
	 */
	private int status=0;
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	/**
	 * Same conversion as in MeetingLinkLocal, except that the source reply id and the length are
	 * kept. Null input gives null, and an empty list gives an empty list.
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
					// A failed type lookup only prints the stack trace; the entry is still added.
					attach.setFileType(FileTypeUtil.getFileType(attach.getAnnexName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				attach.setTime(temp.get(i).getTime());
				attach.setReplyId(temp.get(i).getReplyId());
				attach.setMeetingId(temp.get(i).getMeetingId());
				attach.setLength(temp.get(i).getLength());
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

	/**
	 * Returns null when given null; otherwise it copies the message fields, maps recordTimes to
	 * playTime and derives longtime from sendTime.
	 */
	public MediaEmailLocal transformaMedia(MediaEmail temp) {
		MediaEmailLocal local = null;
		if (temp != null) {
			local = new MediaEmailLocal();
			local.setEmail(temp.getEmail());
			local.setFilePath(temp.getFilePath());
			local.setMediaEmailId(temp.getMediaEmailId());
			local.setMediaType(temp.getMediaType());
			local.setReplyId(temp.getReplyId());
			local.setSendTime(temp.getSendTime());
			local.setStatus(temp.getStatus());
			local.setToEmail(temp.getToEmail());

			local.setMeetingId(temp.getMeetingId());
			local.setPlayTime(temp.getRecordTimes());

			// A null send time leaves longtime null instead of throwing; for example, a send time
			// 5000 ms after the epoch becomes 5000.
			if (temp.getSendTime() != null) {
				local.setLongtime(temp.getSendTime().getTime());
			}
		} 
		return local;
	}

	public Long getLongtime() {
		return longtime;
	}

	public void setLongtime(Long longtime) {
		this.longtime = longtime;
	}

	public LinkUser getLinkUser() {
		return linkUser;
	}

	public void setLinkUser(LinkUser linkUser) {
		this.linkUser = linkUser;
	}

	public String getHostEmail() {
		return hostEmail;
	}

	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}

	public boolean isTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}

	public boolean isPointToMsg() {
		return isPointToMsg;
	}

	public void setPointToMsg(boolean isPointToMsg) {
		this.isPointToMsg = isPointToMsg;
	}
	
}
