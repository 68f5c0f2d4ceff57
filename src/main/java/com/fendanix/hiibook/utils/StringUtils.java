/*
 * Null-safe string checks, a display format for large counts, an MD5 hex digest and a name-based
 * UUID.
 */
package com.fendanix.hiibook.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Eleven digits: a 1, then one of 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * null 或 ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、"" 或只有空白
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 两个字符串是否相同（都为 null 也算相同）
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 路径是否无效：空、空白或 "null"
     */
    public static boolean isInvalidPath(String path) {
        // isBlank runs first, so trim is only called on non-null input. " NULL " is also invalid.
        return isBlank(path) || "null".equalsIgnoreCase(path.trim());
    }

    /**
     * 是否为手机号（11 位，1 开头）
     */
    public static boolean isPhoneNumber(String str) {
        // Surrounding whitespace is trimmed before matching.
        return str != null && PHONE_NUMBER.matcher(str.trim()).matches();
    }

    /**
     * 数量显示：一万及以上显示为 "1.2万"
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Thousands are truncated, not rounded. 12345 gives 12 and "1.2万", 19999 gives "1.9万", and
        // 20000 gives 20 and "2万".
        int tenth = count / 1000; // 以千为单位
        if (tenth % 10 == 0) {
            return (tenth / 10) + "万";
        }
        return (tenth / 10) + "." + (tenth % 10) + "万";
    }

    /**
     * MD5（32 位小写十六进制）
     */
    public static String encrypt(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input throws NullPointerException here.
            byte[] bytes = digest.digest(str.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Writes the high nibble and then the low nibble of each byte. forDigit yields
                // lowercase letters, so 0xAB becomes "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由主题名生成主题房间号：同一主题名总是得到同一个 uuid
     */
    public static String toThemeUuid(String theme) {
        // A type 3 UUID from the MD5 of the UTF-8 bytes. String.valueOf turns null into "null", so
        // a null theme and the text "null" share one id.
        return UUID.nameUUIDFromBytes(String.valueOf(theme).getBytes(UTF_8)).toString();
    }
}
