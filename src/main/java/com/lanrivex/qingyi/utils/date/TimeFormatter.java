/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into relative Chinese labels, millisecond values and
 * month-day text, using shared static SimpleDateFormat instances. Each relative formatter finds
 * local midnight today by formatting the current time, keeping its date part and parsing it again.
 * It then compares the input's distance from now and from that midnight to choose a label. Input
 * that fails to parse, or that lies more than one minute in the future, is returned unchanged.
 */
package com.lanrivex.qingyi.utils.date;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取时间的工具类
 */
public class TimeFormatter {

    /**
     * Public and mutable, this single instance does all the parsing here, and it formats every
     * value except the month-day output.
     */
    public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static SimpleDateFormat DOT_DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    public static SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM月dd日", Locale.CHINA);

    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 时间相对于当前
     * 支持 yyyy-MM-dd HH:mm:ss 形式
     *
     * @param time 待处理的时间
     * @return 今天内显示：刚刚/x分钟前/x小时前
     *         昨天：昨天 HH:mm
     *         前天：前天 HH:mm
     *         今年的其他日期：MM-dd，更早：yyyy-MM-dd
     * <p>
     *         为空或无法处理时原样返回
     */
    public static String formatRelativeShort(String time) {
        if (TextUtils.isEmpty(time)) return time;
        // Keeps the first 10 chars, the date, and appends zero time, so parsing the result gives
        // local midnight today.
        String today = DATE_TIME_FORMAT.format(new Date()).substring(0, 10) + " 00:00:00";
        long todayLong;
        long timeLong;
        long nowLong;
        try {
            todayLong = DATE_TIME_FORMAT.parse(today).getTime();
            timeLong = DATE_TIME_FORMAT.parse(time).getTime();
            nowLong = new Date().getTime();
            if (nowLong - timeLong > 0) {     // 时间早于当前时间
                if (todayLong < timeLong) {    // 时间晚于当前零点
                    if (nowLong - timeLong < 60 * 1000) {  // 一分钟内
                        return "刚刚";
                    } else if (nowLong - timeLong < 60 * 60 * 1000) {    //一小时内

                        // Integer division floors the minutes; e.g. 59 minutes 59 seconds gives
                        // "59分钟前".
                        return (nowLong - timeLong) / 1000 / 60 + "分钟前";
                    } else if (nowLong - timeLong < 24 * 60 * 60 * 1000) {     //今天内
                        BigDecimal bigDecimal = new BigDecimal((double) (nowLong - timeLong) / 1000 / 60 / 60);
                        // Rounds half up, so 1 hour 30 minutes gives "2小时前".
                        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "小时前";
                    }
                } else {
                    // Subtracting the time since midnight leaves how far before midnight the time
                    // lies, and under 24h of that means yesterday; substring(10, length-3) keeps
                    // the space and HH:mm and drops the seconds.
                    if (nowLong - timeLong < nowLong - todayLong + 24 * 60 * 60 * 1000) {
                        return "昨天 " + time.substring(10, time.length() - 3);
                    } else if (nowLong - timeLong < nowLong - todayLong + 48 * 60 * 60 * 1000) {
                        return "前天 " + time.substring(10, time.length() - 3);
                    } else {
                        // The same year as today shows MM-dd; any other year shows yyyy-MM-dd.
                        if (TextUtils.equals(today.substring(0, 4), time.substring(0, 4)))
                            return time.substring(5, 10);
                        return time.substring(0, 10);
                    }
                }
            } else {
                // A time up to one minute in the future still reads as just now; anything later
                // falls through and is returned unchanged.
                if (nowLong - timeLong >= -60 * 1000) { //负的1分钟之内也返回刚刚
                    return "刚刚";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Follows formatRelativeShort up to 前天. After that, elapsed time under thirtyDays gives whole
     * days by floor division, e.g. 5.7 days gives "5天前". Older times in the same year give a month
     * difference, e.g. month 5 minus month 2 gives "3个月前". Times in other years give the date
     * part.
     */
    public static String formatRelativeLong(String time) {
        if (TextUtils.isEmpty(time)) return time;
        String today = DATE_TIME_FORMAT.format(new Date()).substring(0, 10) + " 00:00:00";
        long todayLong;
        long timeLong;
        long nowLong;
        try {
            todayLong = DATE_TIME_FORMAT.parse(today).getTime();
            timeLong = DATE_TIME_FORMAT.parse(time).getTime();
            nowLong = new Date().getTime();
            if (nowLong - timeLong > 0) {     // 时间早于当前时间
                if (todayLong < timeLong) {    // 时间晚于当前零点
                    if (nowLong - timeLong < 60 * 1000) {  // 一分钟内
                        return "刚刚";
                    } else if (nowLong - timeLong < 60 * 60 * 1000) {    //一小时内

                        return (nowLong - timeLong) / 1000 / 60 + "分钟前";
                    } else if (nowLong - timeLong < 24 * 60 * 60 * 1000) {     //今天内
                        BigDecimal bigDecimal = new BigDecimal((double) (nowLong - timeLong) / 1000 / 60 / 60);
                        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "小时前";
                    }
                } else {
                    if (nowLong - timeLong < nowLong - todayLong + 24 * 60 * 60 * 1000) {
                        return "昨天 " + time.substring(10, time.length() - 3);
                    } else if (nowLong - timeLong < nowLong - todayLong + 48 * 60 * 60 * 1000) {
                        return "前天 " + time.substring(10, time.length() - 3);
                    } else if (nowLong - timeLong < thirtyDays) {
                        // 在30天以内，返回几天前
                        return (nowLong - timeLong) / (1000 * 60 * 60 * 24) + "天前";
                    } else {
                        if (TextUtils.equals(today.substring(0, 4), time.substring(0, 4)))
                            return Integer.valueOf(today.substring(5, 7)) - Integer.valueOf(time.substring(5, 7)) + "个月前";
                        // Removing the last 9 chars drops " HH:mm:ss", leaving yyyy-MM-dd.
                        return time.substring(0, time.length() - 9);
                    }
                }
            } else {
                if (nowLong - timeLong >= -60 * 1000) { //负的1分钟之内也返回刚刚
                    return "刚刚";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Labels by calendar day instead of elapsed span: today, yesterday and the day before show
     * HH:mm after 今天, 昨天 or 前天. Older times in the same year show MM-dd HH:mm, and earlier years
     * show yyyy-MM-dd.
     */
    public static String formatPostTime(String time) {
        if (TextUtils.isEmpty(time)) return time;
        String today = DATE_TIME_FORMAT.format(new Date()).substring(0, 10) + " 00:00:00";
        long todayLong;
        long timeLong;
        long nowLong;
        try {
            todayLong = DATE_TIME_FORMAT.parse(today).getTime();
            timeLong = DATE_TIME_FORMAT.parse(time).getTime();
            nowLong = new Date().getTime();
            if (nowLong - timeLong > 0) {     // 时间早于当前时间
                // This test is equivalent to timeLong > todayLong, meaning the time falls after
                // midnight today.
                if (nowLong - timeLong < nowLong - todayLong) {
                    return "今天 " + time.substring(time.length() - 8, time.length() - 3);
                } else if (nowLong - timeLong < nowLong + 24 * 60 * 60 * 1000 - todayLong) {
                    return "昨天 " + time.substring(time.length() - 8, time.length() - 3);
                } else if (nowLong - timeLong < nowLong + 48 * 60 * 60 * 1000 - todayLong) {
                    return "前天 " + time.substring(time.length() - 8, time.length() - 3);
                } else {
                    if (TextUtils.equals(today.substring(0, 4), time.substring(0, 4)))
                        return time.substring(5, time.length() - 3);
                    return time.substring(0, time.length() - 9);
                }
            } else {
                if (nowLong - timeLong >= -60 * 1000) { //负的1分钟之内也返回刚刚
                    return "刚刚";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String now() {
        // The current local time in the same pattern the parsers here accept.
        return DATE_TIME_FORMAT.format(new Date());
    }

    // is day time -> 5:30 - 23:30
    public static boolean isDaytime() {
        long nowLong = new Date().getTime();
        String today = DATE_TIME_FORMAT.format(new Date()).substring(0, 10) + " 00:00:00";
        boolean isDaytime = true;
        try {
            long todayLong = DATE_TIME_FORMAT.parse(today).getTime();
            // Offsets are measured from local midnight, and both bounds count as daytime; a parse
            // failure leaves the default value true.
            if (nowLong - todayLong < 19800000
                    || nowLong - todayLong > 84600000) {
                isDaytime = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isDaytime;
    }

    // 将时间转化为毫秒
    public static long toMillis(String time) {
        // Unparseable input yields the current time instead of 0.
        return parseMillis(time, true);
    }


    /**
     * Catches any exception, so null input acts like unparseable input, returning now when the
     * flag is set and 0 otherwise.
     */
    public static long parseMillis(String time, boolean fromNowWhileError) {
        long timeLong = 0;
        try {
            timeLong = DATE_TIME_FORMAT.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            if (fromNowWhileError) {
                return new Date().getTime();
            }
        }
        return timeLong;
    }

    /**
     * 时间格式化为07月22日形式
     *
     * @param time
     * @return
     */
    public static String formatDate(String time) {
        long timeLong = 0;
        String result = time;
        try {
            timeLong = DATE_TIME_FORMAT.parse(time).getTime();
            // Parses the input and reformats it as MM月dd日; after a ParseException the input string
            // is returned as given.
            result = MONTH_DAY_FORMAT.format(new Date(timeLong));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 30天对应的毫秒数
    private final static long thirtyDays = 1000L * 60 * 60 * 24 * 30;

    /**
     * 判断两个时间的差值是否超过了指定时间
     *
     * @param start   开始时间，string类型
     * @param end     结束时间，string类型
     * @param timeGap 差值，毫秒
     * @return 若任一时间的毫秒值为0，或两个时间之差的绝对值大于timeGap，返回true；无法解析的时间按当前时间计算
     */
    public static boolean isTimeDifferenceExceeded(String start, String end, long timeGap) {
        // Because toMillis maps bad input to now, a zero here comes only from a string that parses
        // to epoch 0. For example, an unparseable start, with an end 2 hours ago and a 1-hour gap,
        // gives true.
        final long startTime = toMillis(start);
        final long endTime = toMillis(end);

        return startTime == 0 || endTime == 0
                || Math.abs(startTime - endTime) > timeGap;

    }
}
