/*
 * Local table mapping for WinLink with a public isChecked flag. The flag is kept out of the table,
 * so each loaded row starts unchecked.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.model.netclient.bodys.WinLink;

@Table(name = "com_fendanix_hiibook_netclient_res_WinlinkLocal")
public class WinlinkLocal extends WinLink {
    @Transient
    public boolean isChecked = false;
}
