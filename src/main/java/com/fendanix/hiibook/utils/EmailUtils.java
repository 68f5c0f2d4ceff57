/*
 * Validates email addresses with one regular expression and finds the first invalid address in a
 * separated list, reusing checkEmail for each address. It also tells whether a domain is in a
 * fixed list that needs an authorization code, and strips stacked reply and forward prefixes from
 * subjects.
 */
package com.fendanix.hiibook.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 邮箱地址检查和邮件主题处理
 */
public class EmailUtils {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 回复、转发前缀，如 "Re:"、"Fwd:"、"回复："
     */
    private static final Pattern THEME_PREFIX =
            Pattern.compile("^\\s*(re|fw|fwd|回复|答复|转发)\\s*[:：]\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * 登录时需要使用授权码（客户端专用密码）的邮箱域名
     */
    private static final String[] AUTH_CODE_DOMAINS = {"qq.com", "foxmail.com", "vip.qq.com", "163.com", "126.com",
            "yeah.net", "vip.163.com", "vip.126.com", "188.com", "sina.com", "sina.cn", "vip.sina.com", "sohu.com",
            "139.com"};

    /**
     * 检查邮箱地址：合法返回 null，否则返回提示文字
     */
    public static String checkEmail(String email) {
        if (email == null || email.trim().length() == 0) {
            return "邮箱地址不能为空";
        }
        if (!EMAIL_PATTERN.matcher(email.trim()).matches()) {
            return "邮箱地址格式不正确";
        }
        return null;
    }

    /**
     * 在以逗号或分号分隔的地址中找第一个不合法的地址，都合法时返回 null
     */
    public static String getInvalidAddress(String addresses) {
        // Splits on ASCII and full-width commas and semicolons. Blank pieces, such as the one
        // between two adjacent separators, are skipped rather than reported, and the invalid
        // address is returned trimmed.
        for (String address : addresses.split("[,;，；]")) {
            if (address.trim().length() > 0 && checkEmail(address) != null) {
                return address.trim();
            }
        }
        return null;
    }

    /**
     * 该邮箱登录时是否需要授权码
     */
    public static boolean isAuthCodeEmail(String email) {
        if (email == null) {
            return false;
        }
        int at = email.lastIndexOf('@');
        // With no '@', lastIndexOf gives -1 and the whole string is treated as the domain, so a
        // bare "qq.com" also returns true.
        String domain = email.substring(at + 1).trim().toLowerCase(Locale.US);
        for (String authDomain : AUTH_CODE_DOMAINS) {
            if (authDomain.equals(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉回复、转发前缀后的主题，同一话题的邮件得到相同的主题
     */
    public static String getUniqueTheme(String title) {
        String theme = title;
        String previous;
        // Loops until nothing changes, removing one prefix per pass: "Re: Fwd: 回复：Hi " becomes
        // "Fwd: 回复：Hi ", then "回复：Hi ", then "Hi ", which trims to "Hi".
        do {
            previous = theme;
            theme = THEME_PREFIX.matcher(theme).replaceFirst("");
        } while (!theme.equals(previous));
        return theme.trim();
    }
}
