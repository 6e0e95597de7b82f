/*
 * Lays out NumberPickers for hour, minute and second, for year, month and day, or for year and
 * month, all starting at the current time. Years run from 1900 to 2100, and the day column's
 * maximum follows the chosen year and month through watch. On submit, a time keeps today's date
 * with milliseconds zeroed. A date starts at midnight, on day 1 for YEAR_MONTH. The content size
 * only takes effect from API 29, where NumberPicker gains setTextSize.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/** Stand-in for the pickerview library's TimePickerView (not served by any registry): date/time columns, starting at now. */
public class TimePickerView extends BasePickerView {
    public enum Type { YEAR_MONTH_DAY, HOURS_MINS_SECOND, YEAR_MONTH }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final Type type;
    private final boolean cyclic;
    private final NumberPicker[] pickers;

    public TimePickerView(Builder b) {
        super(b.context, b.submitColor, null);
        listener = b.listener;
        type = b.type;
        cyclic = b.cyclic;
        pickers = buildRow(type == Type.YEAR_MONTH ? 2 : 3);
        Calendar now = Calendar.getInstance();
        if (type == Type.HOURS_MINS_SECOND) {
            range(pickers[0], 0, 23, now.get(Calendar.HOUR_OF_DAY));
            range(pickers[1], 0, 59, now.get(Calendar.MINUTE));
            range(pickers[2], 0, 59, now.get(Calendar.SECOND));
        } else {
            range(pickers[0], 1900, 2100, now.get(Calendar.YEAR));
            range(pickers[1], 1, 12, now.get(Calendar.MONTH) + 1);
            if (type == Type.YEAR_MONTH_DAY) {
                range(pickers[2], 1, maxDay(), now.get(Calendar.DAY_OF_MONTH));
                Runnable days = new Runnable() {
                    @Override
                    public void run() {
                        range(pickers[2], 1, maxDay(), pickers[2].getValue());
                    }
                };
                watch(pickers[0], days);
                watch(pickers[1], days);
            }
        }
        if (Build.VERSION.SDK_INT >= 29 && b.contentSize > 0) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize,
                    context.getResources().getDisplayMetrics());
            for (NumberPicker p : pickers) p.setTextSize(px);
        }
    }

    @Override
    void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        if (type == Type.HOURS_MINS_SECOND) {
            c.set(Calendar.HOUR_OF_DAY, pickers[0].getValue());
            c.set(Calendar.MINUTE, pickers[1].getValue());
            c.set(Calendar.SECOND, pickers[2].getValue());
            c.set(Calendar.MILLISECOND, 0);
        } else {
            int day = type == Type.YEAR_MONTH ? 1 : clamp(pickers[2].getValue(), 1, maxDay());
            c.clear();
            c.set(pickers[0].getValue(), pickers[1].getValue() - 1, day);
        }
        if (listener != null) listener.onTimeSelect(c.getTime(), v);
    }

    private void range(NumberPicker p, int min, int max, int value) {
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(clamp(value, min, max));
        p.setWrapSelectorWheel(cyclic);
    }

    private int maxDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private boolean cyclic;
        private Integer submitColor;
        private int contentSize;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
