package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Stand-in for the DatePicker library's DPDecor (not served by any registry): draws behind decorated day cells. */
public abstract class DPDecor {
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
