/*
 * Keeps one discovery post that is waiting to be published as a stored row. The post and its
 * publish request are saved as JSON strings, while the parsed DiscoveryPost is @Transient and so
 * is never written to the table.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.model.DiscoveryPost;
import java.io.Serializable;

/**
 * 待发布（发送中、发送失败）的发现帖子，本地保存后由 DiscoverReleaseController 上传
 */
public class DiscoverReadyReleaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key; this class has a getter but no setter for it.
     */
    @Id
    private int id;
    private int status; // 0 发送中 3 发送失败（见 DiscoverReleaseController）
    private String data; // DiscoveryPost 的 json
    private String requestData; // 发布请求的 json
    /**
     * Not stored, so a bean read back from the table holds null here until setDiscoveryPost is
     * called.
     */
    @Transient
    private DiscoveryPost discoveryPost;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public DiscoveryPost getDiscoveryPost() {
        return discoveryPost;
    }

    public void setDiscoveryPost(DiscoveryPost discoveryPost) {
        this.discoveryPost = discoveryPost;
    }
}
