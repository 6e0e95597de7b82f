/*
 * When interceptStatus is false, both touch hooks return false without calling the parent. Swipes
 * are then neither intercepted nor handled and go to the children. It starts as true.
 */
package com.valvozo.h5.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动翻页的ViewPager：拦截状态为false时不响应滑动，只能通过代码切换页面
 */
public class MyViewPager extends ViewPager {
    private boolean interceptStatus = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be toggled at any time and takes effect on the next touch event.
     */
    public void setInterceptStatus(boolean interceptStatus) {
        this.interceptStatus = interceptStatus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptStatus && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return interceptStatus && super.onTouchEvent(ev);
    }
}
