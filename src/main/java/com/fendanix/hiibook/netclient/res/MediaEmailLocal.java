/*
 * Extends MediaEmail with fields that exist only on the device: a local file path, the send time
 * as epoch milliseconds and a play duration. MeetingReplyLinkLocal.transformaMedia fills these
 * fields.
 */
package com.fendanix.hiibook.netclient.res;

import com.lidroid.xutils.db.annotation.Id;
import com.fendanix.hiibook.netclient.bodys.MediaEmail;

public class MediaEmailLocal extends MediaEmail {
	private Long localId;
	private String localPath; // 本地路径
	private Long longtime;
	private int playTime;//播放时长

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getLongtime() {
		return longtime;
	}

	public void setLongtime(Long longtime) {
		this.longtime = longtime;
	}

	@Id
	private Long id;
	

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	
}
