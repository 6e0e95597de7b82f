/*
 * View holder for a menu row. createView inflates the row layout and keeps its title and radio
 * button. bindData casts the item to the menu type, shows its name, and checks the radio and
 * enables the title only when the menu is selected.
 */
package com.valvozo.h5.menu;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvozo.h5.base.BaseViewHolder;
import com.valvozo.h5.bean.Menu;
import com.valvozo.h5.utils.AppContextUtils;
import com.valvozo.web.R;

public class MenuHolder<T extends Menu> extends BaseViewHolder {
    private TextView titleView;
    private RadioButton radioButton;

    @Override
    protected void bindData(Object itemData) {
        // The cast is unchecked and erases to Menu, so an item that is not a Menu fails here with
        // a ClassCastException.
        bindMenu((T) itemData);
    }

    @Override
    protected View createView() {
        View view = AppContextUtils.inflate(R.layout.navi_menu_holder);
        titleView = (TextView) view.findViewById(R.id.tvText);
        radioButton = (RadioButton) view.findViewById(R.id.RadioButton);
        return view;
    }

    /**
     * Depends on createView having already set titleView and radioButton.
     */
    protected void bindMenu(T menu) {
        titleView.setText(menu.getName());
        radioButton.setChecked(menu.isSelected());
        titleView.setEnabled(menu.isSelected());
    }

}
