/*
 * Holds one navigation-bar entry's options and tracks the chosen option through each GideMenu's
 * selected flag rather than a stored index. setSelectedItem writes the flags and getSelectedItem
 * reads them back.
 */
package com.valvozo.h5.bean;

import java.util.List;

/**
 * 导航条的一项：可选的子项、默认子项的值和点击后执行的JS回调
 */
public class Indicator {
    private List<GideMenu> items;
    private String defaultItem;
    private String callback;

    public List<GideMenu> getItems() {
        return items;
    }

    public void setItems(List<GideMenu> items) {
        this.items = items;
    }

    public String getDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(String defaultItem) {
        this.defaultItem = defaultItem;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * 被标记为选中的子项，没有标记时为第一项，没有子项时为null
     */
    public GideMenu getSelectedItem() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (GideMenu item : items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return items.get(0);
    }

    public void setSelectedItem(int position) {
        // Marks only the item at position as selected and clears all others. A position outside
        // the list clears every flag, so getSelectedItem then falls back to the first item. A null
        // item list throws NullPointerException.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
    }
}
