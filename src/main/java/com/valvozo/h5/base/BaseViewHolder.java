/*
 * Builds the row view lazily through createView, exactly once per holder. It tags that view with
 * the holder so an adapter can recover the holder from a recycled view, and then rebinds data
 * through bindData.
 */
package com.valvozo.h5.base;

import android.view.View;

/**
 * 列表项的视图持有者：创建一次视图，之后每次绑定新的数据
 */
public abstract class BaseViewHolder<T> {
    private View rootView;

    public View getRootView() {
        if (rootView == null) {
            rootView = createView();
            rootView.setTag(this);
        }
        return rootView;
    }

    public void setData(T data) {
        getRootView();
        bindData(data);
    }

    protected abstract View createView();

    protected abstract void bindData(T data);
}
