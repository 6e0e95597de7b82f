/*
 * Builds a two-column wheel picker of years and their weeks, preselects the current week, and
 * passes the chosen pair to a listener. The constructor fills the data lists before it builds the
 * picker. It has to, because the picker is handed those same lists and the select callback indexes
 * into them by row. Year row i is 1900 + i. Week row j of a year is the (j + 1)-th week that
 * starts on a Monday inside that year.
 */
package com.valvozo.h5.d;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.valvozo.web.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekPicker {
    private Context context;
    private OptionsPickerView pickerView;
    /**
     * Parallel lists: weeks.get(i) holds the week rows of years.get(i). initData fills both once,
     * before the picker reads them.
     */
    private List<Year> years = new ArrayList<>();
    private List<List<WeekRange>> weeks = new ArrayList<>();
    private WeekSelectListener listener;

    public WeekPicker(Context context, WeekSelectListener listener) {
        this.context = context;
        this.listener = listener;
        initData();
        initPicker();
    }

    private void initPicker() {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (listener != null) {
                    // options1 is the year row and options2 the week row within it, so both lists
                    // are read at matching indices.
                    listener.onWeekSelected(years.get(options1), weeks.get(options1).get(options2));
                }
            }
        });

        builder.setLayoutRes(R.layout.pickerview_week, null);
        pickerView = new OptionsPickerView(builder);
        pickerView.setPicker(years, weeks);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        // Example: a Wednesday (4) steps back (4 + 5) % 7 = 2 days and a Sunday (1) steps back 6.
        // The Monday's day of year d then maps to row (d - 1) / 7, so a Monday on day 3 is row 0
        // and one on day 10 is row 1. The year row falls inside the list only for years 1900 to
        // 2099.
        calendar.setTime(date);
        // back to this week's Monday (Sunday is 1, Monday 2): its year and its day of year give the
        // rows as initData numbers them
        calendar.add(Calendar.DAY_OF_YEAR, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // the year list starts at 1900
        pickerView.setSelectOptions(calendar.get(Calendar.YEAR) - 1900, (calendar.get(Calendar.DAY_OF_YEAR) - 1) / 7);
    }

    /**
     * Walks the calendar one day at a time. Each Monday it meets opens a range, whose end is read
     * six days later, and the extra one-day step then reaches the next Monday.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // Makes getFirstDayOfWeek below return Monday, so only Mondays start a range.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Only the date matters here, not the time of day.
        calendar.set(1900, Calendar.JANUARY, 1);
        // 200 years from 1900, each with the weeks that start on a Monday inside it
        for (int i = 0; i < 200; i++) {
            int year = calendar.get(Calendar.YEAR);
            years.add(new Year(year));
            List<WeekRange> weekList = new ArrayList<>();
            // Numbering restarts at 1 in each year, so row j of a year shows week j + 1.
            int week = 1;
            // Ends once the walk crosses into the next year. The calendar is not reset, so the
            // next pass resumes from that day.
            while (year == calendar.get(Calendar.YEAR)) {
                if (calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
                    WeekRange range = new WeekRange();
                    range.setWeekNumber(week);
                    // Calendar.MONTH is zero-based, hence the + 1 here and for the end month.
                    range.setStartMonth(calendar.get(Calendar.MONTH) + 1);
                    range.setStartDay(calendar.get(Calendar.DATE));
                    // The end is read from the Sunday and may lie in the next year. For example, a
                    // week starting in the last six days of December gets end month 1. The step
                    // below then lands on a January Monday, which the next year's pass takes as
                    // its week 1.
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    range.setEndMonth(calendar.get(Calendar.MONTH) + 1);
                    range.setEndDay(calendar.get(Calendar.DATE));
                    weekList.add(range);
                    week++;
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            weeks.add(weekList);
        }
    }

    public void show() {
        pickerView.show();
    }

    /**
     * Year column entry; its text is the number followed by 年.
     */
    public class Year implements IPickerViewData {
        private int year;

        public Year(int year) {
            this.year = year;
        }

        @Override
        public String getPickerViewText() {
            return year + "年";
        }
    }

    /**
     * Week column entry; its text is 第N周 followed by the start month and day, then the end month
     * and day, all one-based.
     */
    public class WeekRange implements IPickerViewData {
        private int weekNumber;
        private int startMonth;
        private int startDay;
        private int endMonth;
        private int endDay;

        public void setWeekNumber(int weekNumber) {
            this.weekNumber = weekNumber;
        }

        public void setStartMonth(int startMonth) {
            this.startMonth = startMonth;
        }

        public void setStartDay(int startDay) {
            this.startDay = startDay;
        }

        public void setEndMonth(int endMonth) {
            this.endMonth = endMonth;
        }

        public void setEndDay(int endDay) {
            this.endDay = endDay;
        }

        @Override
        public String getPickerViewText() {
            return "第" + weekNumber + "周 " + startMonth + "月" + startDay + "日 - " + endMonth + "月" + endDay + "日";
        }
    }

    /**
     * Receives the year and week entries picked in the select callback.
     */
    public interface WeekSelectListener {
        void onWeekSelected(Year year, WeekRange week);
    }
}
