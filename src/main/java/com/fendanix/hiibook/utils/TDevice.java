/*
 * Supplies the installed version name and random UUID-based identifiers. Nothing is stored, so
 * each call returns a new id.
 */
package com.fendanix.hiibook.utils;

import android.content.pm.PackageManager;

import com.fendanix.hiibook.MyApplication;

import java.util.UUID;

/**
 * 应用和设备信息
 */
public class TDevice {

    /**
     * 应用的版本名，取不到时为 ""
     */
    public static String getVersionName() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 新的随机 uuid
     */
    public static String getUuid() {
        // A version 4 UUID in the standard 36-character form.
        return UUID.randomUUID().toString();
    }

    /**
     * 新的唯一编码（如联系人分组的 groupCode）
     */
    public static String generateCode() {
        // Removing the four hyphens leaves 32 hexadecimal characters.
        return getUuid().replace("-", "");
    }
}
