/*
 * Converts Chinese characters to toneless pinyin by ICU transliteration, then strips all
 * whitespace.
 */
package com.fendanix.hiibook.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（不带声调），用于联系人按拼音排序和分组
 */
public class PinyinUtils {

    /**
     * Created on first use and then shared. toPinyin is synchronized to guard both the creation
     * and the use.
     */
    private static Transliterator transliterator;

    /**
     * 如 "王小明" 得到 "wangxiaoming"；非汉字原样保留（去掉空白）
     */
    public static synchronized String toPinyin(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replaceAll("\\s+", "");
    }
}
