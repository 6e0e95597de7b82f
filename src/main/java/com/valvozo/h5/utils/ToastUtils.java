/*
 * Shows a toast with the given text. The shorter overloads fill in a long duration and centred
 * gravity with no offset, then delegate to the full one.
 */
package com.valvozo.h5.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast显示工具类
 */
public class ToastUtils {
    public static void showToast(Activity activity, String hint) {
        showToast(activity, hint, Toast.LENGTH_LONG);
    }

    public static void showToast(Activity activity, String hint, int length) {
        showToast(activity, hint, length, Gravity.CENTER, 0, 0);
    }

    public static void showToast(Activity activity, String hint, int length, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(activity, hint, length);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
