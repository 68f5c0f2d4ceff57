/*
 * Removes img tags, case-insensitively, before parsing, so no image placeholder character remains.
 * Then returns trimmed plain text; null gives an empty string.
 */
package com.fendanix.hiibook.utils;

import android.text.Html;

/**
 * 把富文本（HTML，如个人签名）转为可显示的文字，图片不显示
 */
public class RichTextUtils {

    public static CharSequence parseRichText(String html) {
        if (html == null) {
            return "";
        }
        String withoutImages = html.replaceAll("(?i)<img[^>]*>", "");
        return Html.fromHtml(withoutImages, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
