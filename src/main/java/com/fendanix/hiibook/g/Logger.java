package com.fendanix.hiibook.g;

/**
 * 调试日志，即 utils.Logger（a 同 log）
 */
public class Logger extends com.fendanix.hiibook.utils.Logger {

    public static void a(String tag, String message) {
        log(tag, message);
    }
}
