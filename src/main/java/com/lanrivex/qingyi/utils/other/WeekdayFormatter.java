/*
 * Formats calendar weekday numbers as short Chinese labels, using java.util.Calendar's numbering
 * where 1 is Sunday and 7 is Saturday.
 */
package com.lanrivex.qingyi.utils.other;

public class WeekdayFormatter implements com.prolificinteractive.materialcalendarview.format.WeekDayFormatter {
    @Override
    public CharSequence format(int weekDay) {
        // Numbers outside 1-7 fall through to the default case and produce an empty label.
        String day = "";
        switch (weekDay) {
            case 1:
                day = "周日";
                break;
            case 2:
                day = "周一";
                break;
            case 3:
                day = "周二";
                break;
            case 4:
                day = "周三";
                break;
            case 5:
                day = "周四";
                break;
            case 6:
                day = "周五";
                break;
            case 7:
                day = "周六";
                break;
            default:
                break;
        }
        return day;
    }
}
