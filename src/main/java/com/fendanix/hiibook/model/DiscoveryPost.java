/*
 * Holds one post as Gson reads it from JSON and as it is passed around as Serializable: content,
 * type, scope, praise and caid flags, the author as DContacts, time, file lists and a link. Most
 * numeric fields are boxed, so a field missing from the input stays null, and a caller that
 * unboxes a getter result, for example assigning getPraiseCount() to an int, then gets a
 * NullPointerException.
 */
package com.fendanix.hiibook.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**广场消息实体类
 *
 */
public class DiscoveryPost implements Serializable {

    private Integer postId;
    private String content;   //发表的内容
    private Integer msgType;
    private Integer scope; //范围权限
    private Integer praiseCount; //点赞数量
    private Integer isCaid;
    private DContacts contacts;
    private Integer isDeleted;
    private Long time;//发表时间
    private List<DiscoveryFile> fileList;
    private Integer isPraise;
    /**
     * Gson reads and writes this field under the JSON key isObtain, not isCaidOpened, so renaming
     * the Java field does not change the key.
     */
    @SerializedName("isObtain")
    private int isCaidOpened = 0;

    private String href;
    /**
     * attaList holds DiscoveryFile items just as fileList does; the two lists are stored and set
     * separately.
     */
    private List<DiscoveryFile> attaList;

    public DContacts getContacts() {
        return contacts;
    }

    public void setContacts(DContacts contacts) {
        this.contacts = contacts;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Integer getIsCaid() {
        return isCaid;
    }

    public void setIsCaid(Integer isCaid) {
        this.isCaid = isCaid;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public List<DiscoveryFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<DiscoveryFile> fileList) {
        this.fileList = fileList;
    }

    public Integer getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    /**
     * Unlike the Integer flags, this getter never returns null; it gives 0 when the key is absent,
     * because the field is a primitive int.
     */
    public int getIsCaidOpened() {
        return isCaidOpened;
    }

    public void setIsCaidOpened(int isCaidOpened) {
        this.isCaidOpened = isCaidOpened;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public List<DiscoveryFile> getAttaList() {
        return attaList;
    }

    public void setAttaList(List<DiscoveryFile> attaList) {
        this.attaList = attaList;
    }
}
