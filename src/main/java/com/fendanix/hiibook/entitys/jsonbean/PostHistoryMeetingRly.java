/*
 * Does the same merge as IoMeetingRly.transform, but over a server reply. transform copies the
 * reply time into the long time and links the users object. It attaches files as a one-element
 * annex list for type 2, or medias for type 3. Unlike that method, it leaves the reply's status
 * untouched, and a null reply is returned as null.
 */
package com.fendanix.hiibook.entitys.jsonbean;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.netclient.res.MediaEmailLocal;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkSever;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostHistoryMeetingRly implements Serializable {
	private MeetingReplyLinkSever reply;
	private LinkUser users;
	
	private MeetingAnnexsLocal files;
	private MediaEmailLocal medias;
	
	public MeetingReplyLinkSever getReply() {
		return reply;
	}

	public void setReply(MeetingReplyLinkSever reply) {
		this.reply = reply;
	}

	public LinkUser getUsers() {
		return users;
	}

	public void setUsers(LinkUser users) {
		this.users = users;
	}

	public MeetingAnnexsLocal getFiles() {
		return files;
	}

	public void setFiles(MeetingAnnexsLocal files) {
		this.files = files;
	}

	public MediaEmailLocal getMedias() {
		return medias;
	}

	public void setMedias(MediaEmailLocal medias) {
		this.medias = medias;
	}

	public MeetingReplyLinkSever transform(){
		// Attaches the user and the file or media of this reply to it
		if(reply!=null){
			reply.setLongtime(reply.getReplyTime());
			reply.setLinkUser(getUsers());
			// Any type other than 2 or 3 skips attachment; a null files or medias leaves the
			// reply's existing value in place.
			switch(reply.getType()){
			case 2:
				if(files!=null){
					List<MeetingAnnexsLocal> annexs=new ArrayList<MeetingAnnexsLocal>();
					annexs.add(files);
					reply.setMeetingAnnexs(annexs);
				}
				break;
			case 3:
				if(medias!=null){
					medias.setPlayTime(medias.getRecordTimes());
					reply.setMediaEmail(medias);
				}
				break;
			}
			return reply;
		}else{
			return reply;
		}
	}

	
}
