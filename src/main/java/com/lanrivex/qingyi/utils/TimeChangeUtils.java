/*
 * Turns timestamp strings in the "yyyy-MM-dd HH:mm:ss" pattern into short display labels, measured
 * against the device clock and local midnight. Each of the three formatting methods follows the
 * same steps: parse today's midnight and the input, take the elapsed milliseconds, then sort the
 * input into one of four bands (after midnight, the day before, the day before that, or earlier).
 * The methods differ only in the label they give each band. getCurrentTime produces the current
 * time in the same pattern the others parse. An input that is in the future, or that fails to
 * parse, comes back unchanged.
 */
package com.lanrivex.qingyi.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChangeUtils {


    /**
     * Within today it gives seconds, minutes or rounded hours ago. Yesterday and the day before
     * give "昨天" or "前天" followed by characters 10 to length-3, which is " HH:mm" with its leading
     * space. Older dates in the current year drop the year and the seconds, keeping "MM-dd HH:mm".
     * The substring cuts assume the exact 19-character pattern.
     */
    public static String changeTime(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        // The first ten characters of the formatted current time are the date part, so appending
        // zero time gives the string for local midnight today.
        String todayStr = format.substring(0, 10) + " 00:00:00";
        long todayMill;
        long oldMill;
        long currentMill;
        long postMill;

        try {
            // currentMill - todayMill is the time elapsed since midnight, and comparing postMill
            // with it decides whether the input lies today. Adding one or two days of milliseconds
            // to that bound widens it to yesterday and then the day before.
            todayMill = sdf.parse(todayStr).getTime();
            Date oldDate = sdf.parse(date);
            oldMill = oldDate.getTime();
            Date currentDate = new Date();
            currentMill = currentDate.getTime();
            postMill = currentMill - oldMill;

            // A zero or negative difference, meaning an input that is now or in the future, skips
            // every branch, so the input string is returned as given.
            if (postMill > 0) {
                //判断是否是今日
                if (postMill < currentMill - todayMill) {
                    // Example: postMill of 150000 ms is at least 60000 and under 3600000, so the
                    // label is 150000/1000/60 = 2 minutes, truncated. Hours are rounded instead,
                    // so 5400000 ms is 1.5 hours and rounds half up to 2.
                    if (postMill < 1000 * 60) {
                        //小于1分钟的按秒计算
                        date = postMill / 1000 + "秒前";
                    } else if (postMill < 1000 * 60 * 60) {
                        //小于1小时的按分钟计算
                        date = postMill / 1000 / 60 + "分钟前";
                    } else if (postMill < 1000 * 60 * 60 * 24) {
                        //1小时-24小时按小时计算
                        date = new BigDecimal(postMill / 1000d / 60 / 60).setScale(0, BigDecimal.ROUND_HALF_UP) + "小时前";
                    }
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24) {
                    //昨天
                    date = "昨天" + date.substring(10, date.length() - 3);
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24 * 2) {
                    //前天
                    date = "前天" + date.substring(10, date.length() - 3);
                } else {
                    //判断是否同一年
                    if (todayStr.substring(0, 4).equals(date.substring(0, 4))) {
                        //去掉年份
                        date = date.substring(5, date.length() - 3);
                    } else {
                        // A different year keeps the year and drops only the seconds.
                        date = date.substring(0, date.length() - 3);
                    }
                }


            }
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the original string falls through
            // to the return.
            e.printStackTrace();
        }
        return date;

    }


    /**
     * 私信外显时间
     *
     * @param date 服务器返回的原始时间
     */
    public static String changeLetterTime(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        String todayStr = format.substring(0, 10) + " 00:00:00";
        long todayMill;
        long oldMill;
        long currentMill;
        long postMill;

        try {
            todayMill = sdf.parse(todayStr).getTime();
            Date oldDate = sdf.parse(date);
            oldMill = oldDate.getTime();
            Date currentDate = new Date();
            currentMill = currentDate.getTime();
            postMill = currentMill - oldMill;

            // Today, yesterday and the day before are labelled as in changeTime. Older entries in
            // the same month show the difference of the day-of-month numbers plus "天前", for
            // example day 20 minus day 15 gives "5天前". Entries in the same year show the
            // difference of the month numbers plus "个月前". Anything else shows month, day and time
            // without seconds. These are calendar-field differences, not elapsed time.
            if (postMill > 0) {
                //判断是否是今日
                if (postMill < currentMill - todayMill) {
                    if (postMill < 1000 * 60) {
                        //小于1分钟的按秒计算
                        date = postMill / 1000 + "秒前";
                    } else if (postMill < 1000 * 60 * 60) {
                        //小于1小时的按分钟计算
                        date = postMill / 1000 / 60 + "分钟前";
                    } else if (postMill < 1000 * 60 * 60 * 24) {
                        //1小时-24小时按小时计算
                        date = new BigDecimal(postMill / 1000d / 60 / 60).setScale(0, BigDecimal.ROUND_HALF_UP) + "小时前";
                    }
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24) {
                    //昨天

                    date = "昨天" + date.substring(10, date.length() - 3);
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24 * 2) {
                    //前天

                    date = "前天" + date.substring(10, date.length() - 3);
                } else {
                    //判断是否同一个月
                    if (todayStr.substring(0, 7).equals(date.substring(0, 7))) {
                        //显示天数
                        date = Integer.valueOf(todayStr.substring(8, 10)) - Integer.valueOf(date.substring(8, 10)) + "天前";

                    } else {
                        //判断是否同一年
                        if (todayStr.substring(0, 4).equals(date.substring(0, 4))) {
                            //显示月数
                            date = Integer.valueOf(todayStr.substring(5, 7)) - Integer.valueOf(date.substring(5, 7)) + "个月前";

                        } else {
                            //去年及更早
                            date = date.substring(5, date.length() - 3);
                        }
                    }

                }


            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Labels today, yesterday and the day before as "今天", "昨天" and "前天" followed by the time.
     * Older entries lose the year when they fall in the current year; otherwise they lose only the
     * seconds.
     */
    public static String changeLetterDetailTime(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        String todayStr = format.substring(0, 10) + " 00:00:00";
        long todayMill;
        long oldMill;
        long currentMill;
        long postMill;

        try {
            todayMill = sdf.parse(todayStr).getTime();
            Date oldDate = sdf.parse(date);
            oldMill = oldDate.getTime();
            Date currentDate = new Date();
            currentMill = currentDate.getTime();
            postMill = currentMill - oldMill;

            if (postMill > 0) {
                //判断是否是今日
                if (postMill < currentMill - todayMill) {

                    // Characters length-8 to length-3 pick "HH:mm" out of the trailing "HH:mm:ss".
                    date = "今天" + date.substring(date.length() - 8, date.length() - 3);
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24) {
                    //昨天

                    date = "昨天" + date.substring(date.length() - 8, date.length() - 3);
                } else if (postMill < currentMill - todayMill + 1000 * 60 * 60 * 24 * 2) {
                    //前天

                    date = "前天" + date.substring(date.length() - 8, date.length() - 3);
                } else {
                    //判断是否同一年
                    if (todayStr.substring(0, 4).equals(date.substring(0, 4))) {
                        //去掉年份
                        date = date.substring(5, date.length() - 3);
                    } else {
                        //去年及更早
                        date = date.substring(0, date.length() - 3);
                    }
                }


            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Returns the current time in the same pattern the methods above parse, so its output can be
     * passed back to them.
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        return format;
    }
}
