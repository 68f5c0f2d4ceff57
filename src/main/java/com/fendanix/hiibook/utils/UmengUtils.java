/*
 * Thin wrappers over MobclickAgent for custom events and error reports. reportError supplies the
 * application context itself.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;

import com.fendanix.hiibook.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟统计：事件和错误上报
 */
public class UmengUtils {

    public static void logEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void logEventWithParams(Context context, String eventId, Map<String, String> params) {
        // params are attached to the event as key-value attributes.
        MobclickAgent.onEvent(context, eventId, params);
    }

    /**
     * 上报异常，message 说明出错时的情况（如账号）
     */
    public static void uploadError(Context context, Throwable error, String message) {
        // Sends the message, a newline, then the full stack trace, as one text report.
        MobclickAgent.reportError(context, message + "\n" + android.util.Log.getStackTraceString(error));
    }

    public static void uploadError(Context context, String message) {
        MobclickAgent.reportError(context, message);
    }

    /**
     * Usable where no Context is at hand.
     */
    public static void reportError(Throwable error, String message) {
        uploadError(MyApplication.getInstance(), error, message);
    }
}
