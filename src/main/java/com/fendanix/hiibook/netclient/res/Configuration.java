/*
 * A read-only pair of a version number and content; version reads 0 and content reads null until
 * they are populated.
 */
package com.fendanix.hiibook.netclient.res;

import java.io.Serializable;

/**
 * 服务器配置信息（/configuration/find 返回）：版本号和配置内容
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private int version;
    private String content; // 写入本地配置文件的内容

    public int getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
