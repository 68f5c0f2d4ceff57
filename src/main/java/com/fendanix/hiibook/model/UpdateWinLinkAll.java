/*
 * Carries a list of WinlinkLocal records with a version string and an int update flag.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.WinlinkLocal;

import java.util.List;

public class UpdateWinLinkAll {
    public List<WinlinkLocal> winlinkAll;
    public String version;//版本号
    public int isupdate;//是否升级 1升级 0 不升级
}
