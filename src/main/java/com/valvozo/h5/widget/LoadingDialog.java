/*
 * ProgressDialog that arms a timer on each show and clears it on each dismiss, so a dialog closed
 * in time never fires the timeout. Call setTimeout before show; a timeout of 0 or less disables
 * the timer.
 */
package com.valvozo.h5.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 带超时的加载框：显示后超过设定时间仍未关闭，则自动关闭并通知监听者
 */
public class LoadingDialog extends ProgressDialog {
    /**
     * Bound to the looper of the thread that constructs the dialog, so the timeout runs on that
     * thread; that thread must have a looper.
     */
    private final Handler handler = new Handler();
    private int timeout;
    private OnLoadingTimeoutListener timeoutListener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                if (timeoutListener != null) {
                    timeoutListener.onTimeout(LoadingDialog.this);
                }
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setTimeout(int milliseconds, OnLoadingTimeoutListener listener) {
        this.timeout = milliseconds;
        this.timeoutListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Cleared before rearming, so showing twice restarts the countdown instead of queuing two
        // timeouts.
        handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }

    public interface OnLoadingTimeoutListener {
        void onTimeout(ProgressDialog dialog);
    }
}
