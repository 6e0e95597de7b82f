/*
 * Builds one month as views: a title, a weekday row starting on Sunday, then rows of seven cells,
 * where blank views pad the first and last rows. For example, a month starting on a Wednesday
 * (first = 3) with 31 days gives (3 + 31 + 6) / 7 * 7 = 35 cells. Each DayCell fixes its date,
 * festival label and colour when it is made, so the display setters rebuild everything through
 * refresh, while setMode and setDeferredDisplay do not.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

/**
 * Stand-in for the DatePicker library's DatePicker (not served by any registry): one month as a title,
 * a Sunday-first weekday row and a grid of clickable day cells. It has no adjusted-workday data, so
 * setDeferredDisplay is only kept; festivals are a few fixed-date Gregorian ones.
 */
public class DatePicker extends LinearLayout {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] FESTIVALS = {"1-1", "元旦", "5-1", "劳动节", "6-1", "儿童节", "10-1", "国庆节", "12-25", "圣诞节"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int year, month;
    private DPDecor decor;
    private DPMode mode = DPMode.SINGLE;
    private boolean festival = true, today = true, holiday = true, deferred = true;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        removeAllViews();
        addView(text(year + "年" + month + "月", 18));
        LinearLayout row = new LinearLayout(getContext());
        for (char w : "日一二三四五六".toCharArray()) {
            row.addView(text(String.valueOf(w), 14), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(row);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < (first + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            int day = i - first + 1;
            View cell = day >= 1 && day <= days ? new DayCell(day, i % 7) : new View(getContext());
            row.addView(cell, new LayoutParams(0, dp(48), 1f));
        }
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        refresh();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setFestivalDisplay(boolean display) {
        festival = display;
        refresh();
    }

    public void setTodayDisplay(boolean display) {
        today = display;
        refresh();
    }

    public void setHolidayDisplay(boolean display) {
        holiday = display;
        refresh();
    }

    public void setDeferredDisplay(boolean display) {
        deferred = display;
    }

    public void setOnDatePickedListener(OnDatePickedListener l) {
        listener = l;
    }

    private void refresh() {
        setDate(year, month);
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class DayCell extends TextView {
        private final String date;
        private String fest;

        DayCell(int day, int weekday) {
            super(DatePicker.this.getContext());
            date = year + "-" + month + "-" + day;
            for (int i = 0; festival && i < FESTIVALS.length; i += 2) {
                if (FESTIVALS[i].equals(month + "-" + day)) fest = FESTIVALS[i + 1];
            }
            Calendar now = Calendar.getInstance();
            boolean isToday = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month
                    && now.get(Calendar.DAY_OF_MONTH) == day;
            setText(String.valueOf(day));
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(0, dp(fest == null ? 14 : 6), 0, 0);
            if (today && isToday) setTextColor(0xFF2196F3);
            else if (holiday && (weekday == 0 || weekday == 6)) setTextColor(0xFFE53935);
            else setTextColor(0xFF333333);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && mode == DPMode.SINGLE) listener.onDatePicked(date);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (decor != null && DPCManager.getInstance().isDecorBG(date)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x33FF9800);
                decor.drawDecorBG(canvas, new Rect(0, 0, getWidth(), getHeight()), paint);
            }
            super.onDraw(canvas);
            if (fest != null) {
                paint.setColor(Color.GRAY);
                paint.setTextSize(dp(10));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(fest, getWidth() / 2f, getHeight() - dp(8), paint);
            }
        }
    }
}
