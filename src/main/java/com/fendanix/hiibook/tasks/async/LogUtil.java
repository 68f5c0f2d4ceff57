/*
 * Thin wrappers that send every message to Log.debug.
 */
package com.fendanix.hiibook.tasks.async;

import com.fendanix.hiibook.utils.Log;

/**
 * 调试日志，交给 utils.Log（由它的开关决定是否输出）；没有 tag 的用默认 tag
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "hiibook";

    public static void debug(String tag, String message) {
        Log.debug(tag, message);
    }

    public static void debug(String message, Object... args) {
        // Formats only when arguments are given, so ("%d files", 3) logs "3 files", while "100%"
        // with no args is logged as it is.
        Log.debug(DEFAULT_TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void d(String tag, String message) {
        Log.debug(tag, message);
    }

    public static void log(String message) {
        Log.debug(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.debug(tag, message);
    }
}
