/*
 * A stub of the library's month calendar: a header with arrows, a weekday row and a six-by-seven
 * grid of days, all redrawn by render after each change.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for material-calendarview 1.4.3's com.prolificinteractive.materialcalendarview.MaterialCalendarView (its
 * aar needs android.support, so it cannot load here): a month calendar View. A header with the month and arrows to
 * the month before / after, a row of weekday labels (WeekDayFormatter, starting at the state's first day of week), and
 * the month's days; a click on a day not before the minimum date selects it (getSelectedDate).
 */
public class MaterialCalendarView extends LinearLayout {

    /** The settings (first day of week, minimum date, mode), changed through edit(). */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** A change of the State, applied by commit(). */
    public class StateBuilder {
        private int firstDay = firstDayOfWeek;
        private CalendarDay minDate = minimumDate;

        public StateBuilder setFirstDayOfWeek(int day) {
            firstDay = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        /**
         * The mode is ignored and a whole month is always shown, whereas the library shows a
         * single week for CalendarMode.WEEKS.
         */
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            return this;
        }

        public void commit() {
            firstDayOfWeek = firstDay;
            minimumDate = minDate;
            render();
        }
    }

    private final State state = new State();
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final TextView[] weekDays = new TextView[7];
    private final TextView[] cells = new TextView[42];
    private final Calendar month = Calendar.getInstance();
    private int firstDayOfWeek = Calendar.SUNDAY;
    private CalendarDay minimumDate;
    private CalendarDay selected;
    private WeekDayFormatter weekDayFormatter;
    private int dateAppearance;
    private int weekDayAppearance;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = row(rowHeight);
        previous = cell(header, "<", 1);
        title = cell(header, "", 5);
        next = cell(header, ">", 1);
        previous.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));

        LinearLayout week = row(rowHeight);
        for (int i = 0; i < 7; i++) {
            weekDays[i] = cell(week, "", 1);
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout days = row(rowHeight);
            for (int i = 0; i < 7; i++) {
                final TextView day = cell(days, "", 1);
                // A click only records the day, whereas the library also notifies an
                // OnDateSelectedListener, which this stub gives no way to set.
                day.setOnClickListener(v -> {
                    selected = (CalendarDay) v.getTag();
                    render();
                });
                cells[r * 7 + i] = day;
            }
        }
        render();
    }

    private LinearLayout row(int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private TextView cell(LinearLayout row, String text, float weight) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setText(text);
        row.addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        return t;
    }

    public State state() {
        return state;
    }

    public void setDateTextAppearance(int resId) {
        dateAppearance = resId;
        render();
    }

    public void setWeekDayTextAppearance(int resId) {
        weekDayAppearance = resId;
        render();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        render();
    }

    public void setSelectedDate(Date date) {
        selected = date == null ? null : CalendarDay.from(date);
        render();
    }

    /** Shows the month of date. */
    public void setCurrentDate(Date date) {
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    private void moveMonth(int by) {
        month.add(Calendar.MONTH, by);
        render();
    }

    private void render() {
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar last = (Calendar) month.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        previous.setEnabled(minimumDate == null || !CalendarDay.from(last).isBefore(minimumDate));
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            if (weekDayAppearance != 0) {
                weekDays[i].setTextAppearance(weekDayAppearance);
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            weekDays[i].setText(weekDayFormatter != null ? weekDayFormatter.format(dayOfWeek)
                    : c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        }
        Calendar day = (Calendar) month.clone();
        int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        for (TextView cell : cells) {
            CalendarDay d = CalendarDay.from(day);
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            boolean enabled = inMonth && (minimumDate == null || !d.isBefore(minimumDate));
            if (dateAppearance != 0) {
                cell.setTextAppearance(dateAppearance);
            }
            cell.setTag(d);
            cell.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setEnabled(enabled);
            cell.setAlpha(enabled ? 1f : 0.3f);
            if (inMonth && d.equals(selected)) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                // The mark has a fixed color here, whereas the library takes it from
                // setSelectionColor, which defaults to the theme's accent color.
                mark.setColor(Color.parseColor("#4ebb7f"));
                cell.setBackground(mark);
            } else {
                cell.setBackground(null);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
