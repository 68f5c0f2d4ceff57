/*
 * Stores, for each config type, the latest value seen on the server and whether local data must be
 * refreshed. The type string is what tells the rows apart.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * 服务器配置版本记录，按 type（如 winLink_status、android version）区分
 */
public class UpdateVersionTable implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    private String type;
    private String newVersion; // 服务器上的值
    /**
     * Starts false, so a new row asks for no refresh until setNeedUpdate(true) is called.
     */
    private boolean needUpdate = false; // 本地数据是否需要更新

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
