/*
 * Event that switches the mail list view type, with an optional target folder. The constructor
 * always sets type, so the TYPE_CHAT default on the field is always overwritten. The values are
 * TYPE_CHAT 0, TYPE_THEME 1, TYPE_FOLDER 2 and TYPE_ALL 3.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.Folders;

/**
 * 聊天界面选择亲和或者文件夹的时候进行切换
 *
 */
public class MailFolderTypeChangeEvent {


    /**
     * 文件夹修改时候的事件推送
     *
     * @param type   文件夹修改之后要修改的列表类型
     * @param folder
     */
    public MailFolderTypeChangeEvent(int type, Folders folder) {
        this.type = type;
        this.folders = folder;
    }

    public final static int TYPE_ALL = 3;//普通列表，暂时用不到
    public final static int TYPE_CHAT = 0;//亲和
    public final static int TYPE_THEME = 1;//主题
    public final static int TYPE_FOLDER = 2;//文件夹


    public int type = TYPE_CHAT;
    public Folders folders;
}
