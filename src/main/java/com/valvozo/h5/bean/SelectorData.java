/*
 * Holds a selector request: a level string, a callback name, an array of selected strings and a
 * list of Option trees.
 */
package com.valvozo.h5.bean;

import java.util.List;

public class SelectorData {
    /**
     * The level is stored as text, not as a number.
     */
    private String level;
    private String callback;
    /**
     * The array is stored and returned as the same reference, so the setter's caller and the
     * getter's caller share it.
     */
    private String[] selected;
    private List<Option> data;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String[] getSelected() {
        return selected;
    }

    public void setSelected(String[] selected) {
        this.selected = selected;
    }

    public List<Option> getData() {
        return data;
    }

    public void setData(List<Option> data) {
        this.data = data;
    }
}
