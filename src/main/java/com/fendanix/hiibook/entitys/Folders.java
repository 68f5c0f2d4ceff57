package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import java.io.Serializable;

/**
 * 邮箱文件夹，按 email 保存（由 K9 的 LocalFolder 复制）
 */
public class Folders implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    private long folderId; // LocalFolder 的 id
    private String name; // 文件夹名，如 INBOX
    private String email;
    private long last_updated;
    private int visible_limit;
    private String status;
    private int unread_count;
    @Transient
    private String vitialName; // 显示名
    @Transient
    public boolean isChecked = false;

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLast_updated(long last_updated) {
        this.last_updated = last_updated;
    }

    public void setVisible_limit(int visible_limit) {
        this.visible_limit = visible_limit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    /**
     * The name shown for the folder: its kind (inbox, sent, ...) when it has one, else its own
     * name. FolderController groups folders by it.
     */
    public String getVitialName() {
        return vitialName != null ? vitialName : name;
    }

    public void setVitialName(String vitialName) {
        this.vitialName = vitialName;
    }
}
