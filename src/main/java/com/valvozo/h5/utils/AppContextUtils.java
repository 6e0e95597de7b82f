/*
 * Static helpers that read resources, display metrics and layouts through the application context
 * held in BaseApplication.context. Each call reads that field afresh, so it must be set before any
 * helper runs.
 */
package com.valvozo.h5.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valvozo.h5.base.BaseApplication;

/**
 * 便捷获取应用环境上下文的工具类
 */

public class AppContextUtils {
    /**
     * 获取Application创建的上下文
     */
    public static Context getContext() {
        return BaseApplication.context;
    }

    public static Drawable getDrawable(int resource) {
        return getResources().getDrawable(resource);
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static int getColor(int resource) {
        return getResources().getColor(resource);
    }

    public static int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives (int) (4.5 + 0.5) = 5.
        return (int) (dp * density + 0.5f);
    }

    public static View inflate(int layoutId) {
        return View.inflate(getContext(), layoutId, null);
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
