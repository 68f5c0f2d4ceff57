/*
 * Formats dates as text with fixed patterns in the Chinese locale, either as absolute dates or
 * relative to the current time. The relative forms check the date against now from the smallest
 * span to the largest and return the first match. Day and year boundaries use the default
 * Calendar's time zone.
 */
package com.fendanix.hiibook.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示格式
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 相对时间：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、今年 MM-dd，更早 yyyy-MM-dd
     */
    public static String formatRelativeDate(Date date) {
        // A negative diff means a future date; it skips both the seconds and minutes branches and
        // falls through to the calendar checks.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // Minutes are truncated: 59 999 ms ago gives "刚刚" above, and 150 000 ms ago gives
            // "2分钟前".
            return (diff / MINUTE) + "分钟前";
        }
        // This is reached only for dates at least an hour old or in the future, so an event 90
        // minutes earlier today shows as its clock time.
        if (isSameDay(date, 0)) {
            return format("HH:mm", date);
        }
        if (isSameDay(date, -1)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (isSameYear(date)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatDateTime(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 聊天时间：今天 HH:mm、昨天 HH:mm、今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
     */
    public static String formatChatTime(Date date) {
        if (isSameDay(date, 0)) {
            return format("HH:mm", date);
        }
        if (isSameDay(date, -1)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (isSameYear(date)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * MM-dd HH:mm
     */
    public static String formatMonthDayTime(Date date) {
        return format("MM-dd HH:mm", date);
    }

    private static String format(String pattern, Date date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // cannot be shared between threads without locking.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * date 是否在今天加 dayOffset 天的那一天
     */
    private static boolean isSameDay(Date date, int dayOffset) {
        Calendar day = Calendar.getInstance();
        // Calendar.add handles the year rollover: on 1 January an offset of -1 gives 31 December
        // of the previous year, which the YEAR comparison then also checks.
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        return day.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        return Calendar.getInstance().get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }
}
