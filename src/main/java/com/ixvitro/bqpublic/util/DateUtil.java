/*
 * Formats and parses dates with fixed patterns in the default locale. A new SimpleDateFormat is
 * made for every call, so no formatter is shared between threads.
 */
package com.ixvitro.bqpublic.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，时间单位为毫秒（视频时长为秒）
 */
public class DateUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";
    private static final String CHINESE_DATE = "yyyy年M月d日";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 同一分钟内的两条消息只显示一次时间 */
    public static boolean isSameMinute(Date a, Date b) {
        // Compares whole minutes since the epoch: 10:00:59 and 10:01:00 differ even though they
        // are one second apart.
        return a.getTime() / 60000 == b.getTime() / 60000;
    }

    /** 日期，如 2014-05-20 */
    public static String DateToString(Date date) {
        return format(DATE, date);
    }

    /** 时间，如 09:05 */
    public static String DateToString2(Date date) {
        return format(TIME, date);
    }

    public static String getNow() {
        return DateToString(new Date());
    }

    public static String getYesterday() {
        Calendar c = Calendar.getInstance();
        // Calendar rolls back across month and year boundaries; on the 1st it gives the previous
        // month's last day.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return DateToString(c.getTime());
    }

    public static String getChineseDateStr(long time) {
        return format(CHINESE_DATE, new Date(time));
    }

    /** 由DateToString得到的日期转为中文日期 */
    public static String getChineseDateStr2(String dateStr) {
        try {
            // Parses with the DATE pattern that DateToString writes and reformats without leading
            // zeros in month and day; text that does not parse comes back unchanged.
            return format(CHINESE_DATE, new SimpleDateFormat(DATE, Locale.getDefault()).parse(dateStr));
        } catch (ParseException e) {
            return dateStr;
        }
    }

    /** 秒数转为 mm:ss */
    public static String converLongTimeToStrForVideo(long seconds) {
        // Example: 125 seconds gives "02:05". Minutes are not capped, so 6000 seconds gives
        // "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 30天前的此刻 */
    public static long getThirtyDaysBefore() {
        // The 30L makes the product a long, since 30 days is 2,592,000,000 ms, which is beyond the
        // int range.
        return System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
    }

    /** 可用作文件名的时间串 */
    public static String TimestampToString(Timestamp ts) {
        // The pattern has no colons or spaces, so the result can be used in file names. Timestamp
        // is a Date, so format accepts it.
        return format("yyyyMMdd-HHmmss", ts);
    }
}
