/*
 * Extends MediaEmail with local-only data stored in its own named xUtils table: a Long row id,
 * play time, local id, local file path, publish time and host email. checkLocalFileExist tells
 * callers where, if anywhere, the media file sits on disk.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.fendanix.hiibook.model.netclient.bodys.MediaEmail;

import java.io.File;

@Table(name = "com_fendanix_hiibook_netclient_res_MediaEmailLocal")
public class MediaEmailLocal extends MediaEmail {

    @Id
    private Long id ;
    private int playTime;//多媒体会议 时长单位
    private Long localId;
    private String localPath;
    private Long longtime;//发布时间

    private String hostEmail;

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }
    public MediaEmailLocal() {
        super();
    }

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

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    /**
     * Prefers localPath when it is set and the file exists. Otherwise it uses the inherited
     * hash-code target path if that file exists. It returns null when neither exists, so callers
     * must check for null before opening a file.
     */
    public String checkLocalFileExist() {
        String mLocalPath;
        if(null != getLocalPath() && new File(getLocalPath()).exists()){
            mLocalPath = getLocalPath();
        } else if (new File(getTargetPathHashCodePath()).exists()) {
            mLocalPath = getTargetPathHashCodePath();
        }else {
            mLocalPath = null;
        }
        return mLocalPath;
    }

}
