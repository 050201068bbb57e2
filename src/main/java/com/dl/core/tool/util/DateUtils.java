/*
 * Formats and compares dates in the GMT+8 zone. It uses two shared formatters, set up in the
 * static block for "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd", plus per-call formatters for the
 * compact and hour-only patterns. Methods taking a long treat it as milliseconds only when its
 * decimal form has exactly 13 digits, and otherwise as seconds multiplied by 1000. Parse failures
 * are printed and turned into 0 or null instead of being thrown. getDateTime(String, String)
 * builds on getDay, which compares a timestamp string with the current time.
 */
package com.dl.core.tool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * description：日期工具类
 */
public class DateUtils {

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat dateFormat;

    static {
        // Both shared formatters are pinned to GMT+8 so formatting and parsing give the same
        // wall-clock result whatever the device's default zone is.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * 两个日期相隔天数
     *
     * @param smdate 2016-08-05
     * @param bdate  2016-08-06
     * @return 1
     */
    public static int daysBetween(String smdate, String bdate) {
        // Returns 0 when either string fails to parse. Both dates parse to midnight GMT+8, so the
        // difference divides exactly into days: "2016-08-05" to "2016-08-06" is 86,400,000 ms,
        // i.e. 1, and swapping them gives -1.
        int days = 0;
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(dateFormat.parse(bdate));
            long time2 = cal.getTimeInMillis();
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            days = (int) between_days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * 当前时间，括号内：xxxx-xx-xx xx:xx:xx
     */
    public static String getBeautifulCurDateTime() {
        return dateTimeFormat.format(System.currentTimeMillis());
    }

    /**
     * yyyyMMddHHmmss
     *
     * @return 20151106124217
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return formatter.format(System.currentTimeMillis());
    }

    /**
     * yyyy-MM-dd
     * 显示日期
     *
     * @param time 秒或毫秒时间戳
     */
    public static String getDate(long time) {
        // A 10-digit seconds value such as 1470355200 becomes 1470355200000; only a 13-digit value
        // is taken as milliseconds as it is.
        String date = time + "";
        long newTime = 0;
        if (date.length() != 13) {
            newTime = time * 1000;
        } else {
            newTime = time;
        }
        return dateFormat.format(newTime);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     *
     * @param time 秒或毫秒时间戳
     */
    public static String getDateTime(long time) {
        String date = time + "";
        long newTime = 0;
        if (date.length() != 13) {
            newTime = time * 1000;
        } else {
            newTime = time;
        }
        return dateTimeFormat.format(newTime);
    }

    /**
     * 显示月日期
     *
     * @return 12-06
     */
    public static String getDay(String fdate) {
        // The current time is formatted and reparsed with the same formatter, so both sides have
        // whole-second precision in one zone. A gap of 365 days or more keeps "yyyy-MM-dd" and 1
        // to 364 days keeps "MM-dd". Less than one day, a future date or a parse failure returns
        // null.
        String nowDate = getBeautifulCurDateTime();
        String day = null;
        try {
            Date now = dateTimeFormat.parse(nowDate);
            Date dateOne = dateTimeFormat.parse(fdate);
            long elapsedDays = (now.getTime() - dateOne.getTime()) / (1000 * 60 * 60 * 24);
            if (elapsedDays >= 365) {
                day = fdate.substring(0, 10);
            } else if (elapsedDays >= 1 && elapsedDays < 365) {
                day = fdate.substring(5, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 09
     * 获取小时
     *
     * @return 09
     */
    public static String getHour(long date) {
        String dateStr = date + "";
        long newTime = 0;
        if (dateStr.length() != 13) {
            newTime = date * 1000;
        } else {
            newTime = date;
        }
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return hourFormat.format(newTime);
    }

    /**
     * 是否是日期
     */
    public static boolean isDate(String date) {
        // DateFormat.parse only needs a leading date, so text after a valid yyyy-MM-dd prefix
        // still yields true.
        try {
            dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Formats a duration as minutes and seconds, each padded to two digits, with minutes not
     * capped at 59: 125 seconds gives "02:05" and 3725 seconds gives "62:05".
     */
    public static String long2String(long time) {
        String strTime = "";
        String timeStr = time + "";
        int totalSeconds = 0;
        if (timeStr.length() != 13) {
            time = time * 1000;
        }
        totalSeconds = (int) (time / 1000);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        if (minute < 10) {
            if (second < 10) {
                strTime = "0" + minute + ":" + "0" + second;
            } else {
                strTime = "0" + minute + ":" + second;
            }
        } else {
            if (second < 10) {
                strTime = minute + ":" + "0" + second;
            } else {
                strTime = minute + ":" + second;
            }
        }
        return strTime;
    }

    /**
     * @param date        当前时间戳2016-04-21 20:49:10
     * @param endDateTime 2016-04-21 20:48:09 or null
     */
    public static String getDateTime(String date, String endDateTime) {

        // Returns the time part of date (from index 11), prefixed by getDay's label when that
        // label is not null. With no end time the time part is always used.
        String time = null;
        String dayTime = null;
        if (endDateTime != null) {
            try {
                Date d1 = dateTimeFormat.parse(date);
                Date d2 = dateTimeFormat.parse(endDateTime);
                // 相差毫秒数
                long diff = d1.getTime() - d2.getTime();
                // 天数
                long days = diff / (1000 * 60 * 60 * 24);
                // 小时
                long hours = (diff / (1000 * 60 * 60));
                // 分钟
                long minutes = (diff / (1000 * 60)) - days * 24 * 60 - (hours - days * 24) * 60;
                // The minutes formula reduces to total minutes minus whole hours times 60, so only
                // the remainder within the hour counts. A 61-second gap gives 1 and keeps the
                // time, while an exact 60-minute gap gives 0 and the method returns null.
                if (minutes >= 1) {
                    time = date.substring(11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            time = date.substring(11);
        }
        dayTime = getDay(date);
        if (time != null && dayTime != null) {
            return dayTime + " " + time;
        }
        return time;
    }

    /**
     * 两个日期相隔天数
     *
     * @return 1
     */
    public static int daysBetween(long start, long end) {
        // Each value is normalised to milliseconds, then formatted to yyyy-MM-dd and parsed back,
        // which drops the time of day in GMT+8. So 23:00 on one day and 01:00 the next give 1, not
        // 0.
        int days = 0;
        String startStr = start + "";
        String endStr = end + "";
        if (startStr.length() != 13) {
            start = start * 1000;
        }
        if (endStr.length() != 13) {
            end = end * 1000;
        }
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(dateFormat.format(start)));
            long time1 = cal.getTimeInMillis();

            cal.setTime(dateFormat.parse(dateFormat.format(end)));
            long time2 = cal.getTimeInMillis();
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            days = (int) between_days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }
}
