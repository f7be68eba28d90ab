package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for material-calendarview 1.4.3's com.prolificinteractive.materialcalendarview.CalendarMode (its aar
 * needs android.support, so it cannot load here): the calendar shows a month at a time.
 */
public enum CalendarMode {
    /**
     * Only MONTHS here; the library also has WEEKS.
     */
    MONTHS
}
