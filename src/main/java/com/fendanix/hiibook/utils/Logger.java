package com.fendanix.hiibook.utils;

/**
 * 调试日志，交给 utils.Log
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.debug(tag, message);
    }
}
