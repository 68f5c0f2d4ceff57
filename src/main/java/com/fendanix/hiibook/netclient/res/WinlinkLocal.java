package com.fendanix.hiibook.netclient.res;

import com.fendanix.hiibook.netclient.bodys.WinLink;

/**
 * WinLink 本地表
 */
public class WinlinkLocal extends WinLink {
}
