/*
 * Turns a list of Indicator entries into equal-width, centred TextViews, each showing the name of
 * that entry's selected GideMenu. The caller passes the list at construction and may register an
 * IndicatorClickListener, which receives the clicked view and its position. getView reads the
 * selection again on every call, so a changed selection shows only once the list redraws that
 * item.
 */
package com.valvozo.h5.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.h5.bean.GideMenu;
import com.valvozo.h5.bean.Indicator;
import com.valvozo.h5.utils.AppContextUtils;

import java.util.List;

/**
 * 导航条的适配器：每一项显示其选中子项的名称，点击时通知监听者
 */
public class IndicatorAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Indicator> indicators;
    private IndicatorClickListener onItemClickListener;

    public IndicatorAdapter(Activity activity, List<Indicator> indicators) {
        this.activity = activity;
        this.indicators = indicators;
    }

    public void setOnItemClickListener(IndicatorClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
        return indicators == null ? 0 : indicators.size();
    }

    @Override
    public Indicator getItem(int position) {
        return indicators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; otherwise it builds a new one from
        // the activity.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        GideMenu selected = getItem(position).getSelectedItem();
        // An indicator with no items gives a null selection, which is shown as empty text.
        textView.setText(selected == null ? "" : selected.getName());
        textView.setGravity(Gravity.CENTER);
        int padding = AppContextUtils.dpToPx(10);
        textView.setPadding(0, padding, 0, padding);
        // Width 0 with weight 1 gives every item an equal share of a horizontal LinearLayout, e.g.
        // a third each with three indicators.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A new listener is set on every bind and captures the current position, so a recycled
        // view reports the position it now shows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the views are
                // built still receives clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return textView;
    }

    public interface IndicatorClickListener {
        void onItemClick(View view, int position);
    }
}
