/*
 * Small helpers built on Android APIs and the app singleton. They take the document id from a
 * content Uri, find the first web address in free text with a pattern compiled once, and map a
 * colour name to a drawable resource looked up by name.
 */
package com.fendanix.hiibook.utils;

import android.net.Uri;
import android.provider.DocumentsContract;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.BigData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 杂项工具
 */
public class Utils {

    /**
     * Compiled once when the class loads and shared by all calls; each findUrl call makes its own
     * Matcher, so the shared Pattern holds no per-call state.
     */
    private static final Pattern URL = Pattern.compile(BigData.URL_PATTERN);

    /**
     * 文档 Uri 的文档 id，如 "image:42"
     */
    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }

    /**
     * 文本中的第一个网址，没有时返回 null
     */
    public static String findUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL.matcher(text);
        // find() returns the first match anywhere in the text, not a match of the whole string, so
        // only the matched substring comes back and the text around it is dropped.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * 会议颜色名（见 BigData.meetingColorNames）对应的会议图标
     */
    public static int getDrawableResByColor(String colorName) {
        MyApplication app = MyApplication.getInstance();
        // getIdentifier returns 0 when this package has no drawable of that name, so an unknown or
        // misspelt colour name falls back to the red meeting icon instead of giving an invalid id.
        int resId = app.getResources().getIdentifier(colorName, "drawable", app.getPackageName());
        return resId != 0 ? resId : R.drawable.im_meeting_red;
    }
}
