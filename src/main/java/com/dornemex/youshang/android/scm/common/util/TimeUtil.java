/*
 * Turns time text into epoch milliseconds, their decimal string or a Date by parsing with
 * DateUtils, and gives the start of a day. Most methods are aliases that delegate to toMillis,
 * toMillisString, DateUtils.parse or getDayStartTime and add no behaviour of their own.
 */
package com.dornemex.youshang.android.scm.common.util;

import com.dornemex.sdk.common.util.DateUtils;

import java.util.Date;

/**
 * 同步时间的转换：本地库中读出的时间文本（日期串或毫秒数）转为毫秒，以及按天取起点。
 * 读不出的文本按 0 处理。
 */
public class TimeUtil {

    /** 时间文本转为毫秒，读不出时为 0 */
    public static long toMillis(String time) {
        Date date = DateUtils.parse(time);
        // A null parse result, as for unreadable text, becomes 0, the same value as the epoch
        // itself.
        return date == null ? 0 : date.getTime();
    }

    /**
     * Same null rule as the text overload: null gives 0.
     */
    public static long toMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static long toTimeMillis(String time) {
        return toMillis(time);
    }

    /** 时间文本转为毫秒数的文本，作为同步的时间戳，读不出时为 "0" */
    public static String toMillisString(String time) {
        return String.valueOf(toMillis(time));
    }

    /**
     * The alias methods here and below all return toMillisString's result, for example "0" for
     * text DateUtils cannot read.
     */
    public static String toTimestamp(String time) {
        return toMillisString(time);
    }

    public static String toTimestampString(String time) {
        return toMillisString(time);
    }

    public static String formatSyncTime(String time) {
        return toMillisString(time);
    }

    public static String formatRemoteTime(String time) {
        return toMillisString(time);
    }

    public static String convertRemoteTime(String time) {
        return toMillisString(time);
    }

    /** 读不出时为 null */
    public static Date parseDate(String time) {
        return DateUtils.parse(time);
    }

    public static Date parseTime(String time) {
        return DateUtils.parse(time);
    }

    /** 所在那天 0 点的毫秒数，null 时为 0 */
    public static long getDayStartTime(Date date) {
        return date == null ? 0 : DateUtils.getStartOfDay(date);
    }

    public static long getDayStartMillis(Date date) {
        return getDayStartTime(date);
    }

    public static long getDayMillis(Date date) {
        return getDayStartTime(date);
    }
}
