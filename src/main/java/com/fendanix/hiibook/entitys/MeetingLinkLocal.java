/*
 * Extends MeetingLink with local-only state saved in its own xUtils table keyed by localId. That
 * state is the newest reply, a draft, the host user, a pin entity, a delete flag, a cover image,
 * temp and reject-message flags, and a sort time. msgNum is @Transient and exists only in memory.
 * transformaMeetingAnnexs turns server attachment objects into MeetingAnnexsLocal records.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.model.netclient.bodys.MeetingLink;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "com_fendanix_hiibook_netclient_res_MeetingLinkLocal")
public class MeetingLinkLocal extends MeetingLink {


    private MeetingReplyLinkLocal meetRlyNew;
    private DraftMeet draftMeet;// 保存草稿信息

    private LinkUser hostUser; //本地消息保存  主体者  需要 放回 发布者操作
    private boolean isDelete = false;//是否删除

    private TopSetMeetEntity topSetMeetEntity;// 置顶保存实体


    private String hostEmail; //本地消息保存  1 主体者 （存当前用户） email or 2 消息来自那个主题

    private String themeImg; // 消息封面图

    private int isTemp = 0;

    private int isRejectMessage = 1; // 拒绝接收消息 1 表示不拒绝 0 表示拒绝

    /**
     * The local primary key is a boxed Long, so it is null rather than 0 on a freshly built
     * object.
     */
    @Id
    private Long localId;

    private Long longtime; // 用来排序

    public MeetingLinkLocal() {
        super();
    }

    public int getIsRejectMessage() {
        return isRejectMessage;
    }

    public void setIsRejectMessage(int isRejectMessage) {
        this.isRejectMessage = isRejectMessage;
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

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    /**
     * Not stored; a loaded record has 0 here until setMsgNum is called.
     */
    @Transient
    private int msgNum;// 信息数量

    public TopSetMeetEntity getTopSetMeetEntity() {
        return topSetMeetEntity;
    }

    public void setTopSetMeetEntity(TopSetMeetEntity topSetMeetEntity) {
        this.topSetMeetEntity = topSetMeetEntity;
    }

    public DraftMeet getDraftMeet() {
        return draftMeet;
    }

    public void setDraftMeet(DraftMeet draftMeet) {
        this.draftMeet = draftMeet;
    }



    // 若手动创建一个对象 ，使用此方法匹配 传递进来的对象
    public List<MeetingAnnexsLocal> transformaMeetingAnnexs(
            List<MeetingAnnexs> list) {
        // Reads none of this object's fields and only maps the given list. A null list gives null
        // and an empty list gives an empty list, so callers must handle both. Each element becomes
        // a new MeetingAnnexsLocal with name, path, thumbnail, annex id, time and meeting id
        // copied. Example: two annexes with times 10 and 20 give two locals with longtime 10 and
        // 20, each with replyId -1.
        List<MeetingAnnexsLocal> mMeetingAnnexsList = null;// 地址 对象
        if (null != list) {
            mMeetingAnnexsList = new ArrayList<MeetingAnnexsLocal>();// 地址 对象
            for (int i = 0; i < list.size(); i++) {
                MeetingAnnexsLocal mMeetingAnnexs = new MeetingAnnexsLocal();
                mMeetingAnnexs.setAnnexName(list.get(i).getAnnexName());
                mMeetingAnnexs.setAnnexPath(list.get(i).getAnnexPath());
                mMeetingAnnexs.setThumbnail(list.get(i).getThumbnail());
                mMeetingAnnexs.setAnnexsId(list.get(i).getAnnexsId());

                // 按文件名赋值 fileType
                try {
                    // The file type is derived from the copied annex name. If FileTypeUtil throws,
                    // the stack trace is printed, the element keeps the fileType a new
                    // MeetingAnnexsLocal starts with, and the loop continues.
                    mMeetingAnnexs.setFileType(FileTypeUtil
                            .getFileType(mMeetingAnnexs.getAnnexName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMeetingAnnexs.setTime(list.get(i).getTime());
                // The copied reply id is overwritten on the next line with -1, so every converted
                // annex ends with replyId -1.
                mMeetingAnnexs.setReplyId(list.get(i).getReplyId());
                mMeetingAnnexs.setMeetingId(list.get(i).getMeetingId());
                mMeetingAnnexs.setReplyId(-1);
                // Copies time into longtime, so each local record carries the same timestamp in
                // both fields.
                mMeetingAnnexs.setLongtime(list.get(i).getTime());// 存入一样的时间戳
                mMeetingAnnexsList.add(mMeetingAnnexs);
            }
        }
        return mMeetingAnnexsList;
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

    public void setDelete(boolean delete) {
        isDelete = delete;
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

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }


    public String getThemeImg() {
        return themeImg;
    }

    public void setThemeImg(String themeImg) {
        this.themeImg = themeImg;
    }

    public int getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(int isTemp) {
        this.isTemp = isTemp;
    }


}
