/*
 * Wraps android.util.Log so that every level writes only while one process-wide static switch is
 * on. The switch starts off, so nothing is logged until setEnabled(true) is called.
 */
package com.fendanix.hiibook.utils;

/**
 * 日志打印类，通过开关控制是否输出log。
 */
public class Log {
    /**
     * Shared by all callers and all threads; it is checked on every call rather than captured
     * once.
     */
    private static boolean enabled = false;

    /**
     * 设置是否输出Log
     * 
     * @param enabled
     *            是否可开放，若输出结果，在发布时则应取消输出，仅供调试。
     */
    public static void setEnabled(boolean enabled) {
        Log.enabled = enabled;
    }

    /**
     * 输出信息Log
     */
    public static void info(String TAG, String message) {
        if (enabled) {
            android.util.Log.i(TAG, message);
        }

    }

    /**
     * Each level has two overloads that match android.util.Log, one with a Throwable and one
     * without, and both are gated by the same switch.
     */
    public static void info(String TAG, String message, Throwable e) {
        if (enabled) {
            android.util.Log.i(TAG, message, e);
        }

    }

    /**
     * 输出调试Log
     */
    public static void debug(String TAG, String message) {
        if (enabled) {
            android.util.Log.d(TAG, message);
        }

    }

    public static void debug(String TAG, String message, Throwable e) {
        if (enabled) {
            android.util.Log.d(TAG, message, e);
        }

    }

    /**
     * 输出错误Log
     */
    public static void error(String TAG, String message) {
        if (enabled) {
            android.util.Log.e(TAG, message);
        }

    }

    public static void error(String TAG, String message, Throwable e) {
        if (enabled) {
            android.util.Log.e(TAG, message, e);
        }

    }

    /**
     * 输出详细信息Log
     */
    public static void verbose(String TAG, String message, Throwable e) {
        // Verbose output is also suppressed entirely while disabled, even when a Throwable is
        // passed.
        if (enabled) {
            android.util.Log.v(TAG, message, e);
        }

    }
    public static void verbose(String TAG, String message) {
        if (enabled) {
            android.util.Log.v(TAG, message);
        }

    }

    /**
     * 打印警告信息
     */
    public static void warn(String TAG,String message,Throwable e){
        if(enabled){
            android.util.Log.w(TAG,message,e);
        }
    }
    public static void warn(String TAG,String message){
        if(enabled){
            android.util.Log.w(TAG,message);
        }
    }
}
