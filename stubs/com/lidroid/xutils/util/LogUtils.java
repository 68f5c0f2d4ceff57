// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): logging tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(callerTag(), content);
    }

    public static void e(String content) {
        Log.e(callerTag(), content);
    }

    /** The simple name of the class that called d or e. */
    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
