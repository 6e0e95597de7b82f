/*
 * Abstract popup list. Subclasses supply a BaseViewHolder for each row through createViewHolder,
 * callers fill rows with setData and register an OnItemSelectListener. The inner adapter reuses
 * holders by reading them from a recycled view's tag. Choosing a row reports its position and
 * item, then dismisses the popup.
 */
package com.valvozo.h5.d;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvozo.h5.base.BaseViewHolder;
import com.valvozo.web.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表弹窗：每一行由createViewHolder()创建的持有者显示，选中一行后回调并关闭
 */
public abstract class ListPopup<T> extends PopupWindow {
    private final ListView listView;
    /**
     * An owned list of rows. setData replaces its contents, so later structural changes to the
     * caller's list do not show here.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemSelectListener<T> onItemSelectListener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Relies on every recycled row having been built by a BaseViewHolder, whose
            // getRootView stores the holder as the view's tag.
            BaseViewHolder<T> holder = convertView == null ? createViewHolder() : (BaseViewHolder<T>) convertView.getTag();
            holder.setData(items.get(position));
            return holder.getRootView();
        }
    };

    public ListPopup(Activity activity) {
        this(activity, true);
    }

    /**
     * @param matchParentWidth true时与屏幕同宽，false时宽度随内容
     */
    public ListPopup(Activity activity, boolean matchParentWidth) {
        super(activity.getLayoutInflater().inflate(R.layout.pop_menulist, null),
                matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pop_menulist layout must contain a ListView with the id menulist.
        listView = (ListView) getContentView().findViewById(R.id.menulist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a click still closes the popup.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(position, items.get(position));
                }
                dismiss();
            }
        });
        // With a background set, outside touches dismiss the popup, and focusable lets it take the
        // back key.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public abstract BaseViewHolder<T> createViewHolder();

    public void setData(List<T> data) {
        // Null data leaves the list empty, and notifyDataSetChanged then redraws the visible rows.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener<T> listener) {
        this.onItemSelectListener = listener;
    }

    public void setListBackground(Drawable background) {
        listView.setBackground(background);
    }

    public void setDividerColor(int color) {
        // setDivider takes the drawable's intrinsic height, which a ColorDrawable lacks, so the
        // height is set to 1 pixel afterwards.
        listView.setDivider(new ColorDrawable(color));
        listView.setDividerHeight(1);
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(int position, T item);
    }
}
