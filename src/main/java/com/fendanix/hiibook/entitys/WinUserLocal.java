/*
 * Local table mapping for WinUser that adds an isSave flag defaulting to true. The flag is
 * @Transient and never stored, so loaded rows report true until it is set.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.model.netclient.bodys.WinUser;

@Table(name = "com_fendanix_hiibook_netclient_res_WinUserLocal")
public class WinUserLocal extends WinUser {
    @Transient
    private boolean isSave = true;

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean isSave) {
        this.isSave = isSave;
    }
}
