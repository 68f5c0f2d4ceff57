/*
 * Forwards unchanged to the clipboard helper, with text before context, as that helper takes them.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;

/**
 * 复制文字到剪贴板，即 TextCustomUtils.copyToClipboard
 */
public class TextUtils {

    public static void copyClipboard(String text, Context context) {
        TextCustomUtils.copyToClipboard(text, context);
    }
}
