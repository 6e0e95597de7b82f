/*
 * After each scroll, sorts the new vertical offset into exactly one of three listener calls,
 * checking the bottom before the top.
 */
package com.valvozo.h5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 报告滚动位置的WebView：滚到底部、回到顶部及其他滚动变化
 */
public class ScrollWebView extends WebView {
    private OnScrollChangeListener onScrollChangeListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        // Content height is in CSS pixels, so it is scaled to screen pixels before being compared
        // with the view height.
        float contentHeight = getContentHeight() * getScale();
        // Within 1 pixel of the bottom counts as the end; e.g. content 3000, view 1000 and t 2000
        // give 0, which fires onPageEnd. A content height of zero skips this check.
        if (contentHeight > 0 && contentHeight - (getHeight() + t) <= 1) {
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (t == 0) {
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
