/*
 * Provides a device identifier that is computed once, stored in private shared preferences and
 * read back on later calls, plus the current Wi-Fi MAC address.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成，第一次生成后保存，以后不变
 */
public class DeviceUuidUtils {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * Synchronized so that two threads cannot both find no stored id and race to write different
     * ones.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            String androidId = DeviceUtils.getAndroidId(context);
            // A name-based UUID makes the same ANDROID_ID always give the same id; a random UUID
            // is used only when ANDROID_ID is null.
            UUID uuid = androidId != null
                    ? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")))
                    : UUID.randomUUID();
            id = uuid.toString();
            // apply writes to disk asynchronously, but the value is already in the in-memory
            // preferences for the next call.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * WLAN 的 MAC 地址，取不到时为 ""
     */
    public static String getMacAddress(Context context) {
        // The application context is used so that the WifiManager does not keep an Activity alive.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
