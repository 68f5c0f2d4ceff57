/*
 * Extends MeetingAnnexs with local download state kept in its own xUtils table: local path, local
 * id, status, time and host email, plus an in-memory progress value. checkLocalFileExistPath only
 * looks on disk. checkLocalFileExist builds on it and, for image attachments, fetches the image
 * and caches it at the hash-code target path.
 */
package com.fendanix.hiibook.entitys;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.utils.ImageUtils;

import java.io.File;

@Table(name = "com_fendanix_hiibook_netclient_res_MeetingAnnexsLocal")
public class MeetingAnnexsLocal extends MeetingAnnexs {

    @Id
    private Long id ;
    private String localPath;//不在包中的文件 本地路径
    private Long localId;//本地记录文件id
    private int status;//0下载中 1完成 2下载失败
    private Long longtime;
    @Transient
    private Long progress=0l;//保存当前下载进度
    private String hostEmail;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getLongtime() {
        return longtime;
    }

    public void setLongtime(Long longtime) {
        this.longtime = longtime;
    }

    public Long getLocalId() {
        return localId;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    //检查本地文件是否存在
    public String checkLocalFileExist() {
        // Computes the cache path first so the image branch can both write to it and test it.
        // Returns "" rather than null when nothing is found, unlike checkLocalFileExistPath.
        String hashTargetPath = getTargetPathHashCodePath();
        String mLocalPath = checkLocalFileExistPath();
        if(TextUtils.isEmpty(mLocalPath)){
            if (TextUtils.isEmpty(getAnnexPath())){
                mLocalPath = "";
            }else if(7 == getFileType()){
                // 图片：同步加载后保存到本地缓存路径
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(getAnnexPath());
                // loadImageSync above blocks the calling thread until the image loads or fails. A
                // null bitmap skips the save, and the exists check then yields "". Example:
                // annexPath set, fileType 7, load and save succeed, so the cache path is returned.
                if(null != bitmap){
                    ImageUtils.saveBitmapToPath(hashTargetPath, bitmap);
                }
                if(new File(hashTargetPath).exists()){
                    mLocalPath = hashTargetPath;
                }else {
                    mLocalPath = "";
                }
            }else {
                mLocalPath = "";
            }
        }
        return mLocalPath;
    }
    // 检查是否有本地文件
    public String checkLocalFileExistPath(){
        // Same lookup order as in MediaEmailLocal: an existing localPath wins, then an existing
        // hash-code target path, else null.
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

    public void getPVGimgPath() {
    }

    public void getPVGmp3Path() {
    }
}
