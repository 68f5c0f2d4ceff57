package com.fendanix.hiibook.netclient.bodys;

/**
 * 基类
 */
public interface Base {
}
