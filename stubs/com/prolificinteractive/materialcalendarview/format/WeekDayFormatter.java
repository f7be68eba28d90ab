package com.prolificinteractive.materialcalendarview.format;

/**
 * Stand-in for material-calendarview 1.4.3's com.prolificinteractive.materialcalendarview.format.WeekDayFormatter
 * (its aar needs android.support, so it cannot load here): the label of a weekday (Calendar.SUNDAY..SATURDAY).
 */
public interface WeekDayFormatter {
    CharSequence format(int dayOfWeek);
}
