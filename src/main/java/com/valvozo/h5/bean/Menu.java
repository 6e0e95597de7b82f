/*
 * Base for menu entries: a display name plus a selected flag that defaults to false. GideMenu and
 * NavigationMenu extend it with their own payload.
 */
package com.valvozo.h5.bean;

public class Menu {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
