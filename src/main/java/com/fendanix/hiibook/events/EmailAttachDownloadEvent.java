/*
 * Event reporting the download state of an attachment. The type constructor sets progress only for
 * a success and leaves it at 0 otherwise. The progress constructor always marks the event as
 * type_attach_downloadprogress and stores the value unchecked.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MailAttachment;

/**
 * 邮件附件下载事件监听 这个下载单独抽出一个进度条。 下载，转圈，加载的样式
 *
 */
public class EmailAttachDownloadEvent {

    public static final int type_attach_updateINfo = 0; //刷新列表
    public static final int type_attach_downloadprogress = 1;//下载进度
    public static final int type_attach_downloadSuccess = 2;//下载成功
    public static final int type_attach_downloadfail = 3;//下载失败


    //下载中
    public MailAttachment attachment;
    public int action_type = 0;
    public int progress = 0;


    public EmailAttachDownloadEvent(int type, MailAttachment attach) {
        action_type = type;
        attachment = attach;

        // For example, type 2 gives progress 100, while type 3 (failed) keeps progress 0.
        if (type == type_attach_downloadSuccess) {
            progress = 100;
        }
    }

    public EmailAttachDownloadEvent(MailAttachment attach, int nprogress) {
        action_type = type_attach_downloadprogress;
        attachment = attach;
        this.progress = nprogress;
    }
}
