/*
 * SwipeRefreshLayout whose scroll-up test can be replaced by a callback. Without a callback it
 * keeps the default check on its child.
 */
package com.valvozo.h5.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 由回调决定子视图能否继续上滑的下拉刷新布局(WebView内容未到顶部时不触发刷新)
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private CanScrollUpCallback canScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanScrollUpCallback callback) {
        this.canScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (canScrollUpCallback != null) {
            // Returning true means the child can still scroll up, which stops a downward pull from
            // starting a refresh. The callback is consulted on every such check.
            return canScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
