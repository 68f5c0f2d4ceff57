package com.fendanix.hiibook.netclient.res;

import com.fendanix.hiibook.netclient.bodys.WinUser;

/**
 * WinUser 本地表
 * 
 */
public class WinUserLocal extends WinUser {

}
