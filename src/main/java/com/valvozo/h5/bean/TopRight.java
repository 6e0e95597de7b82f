/*
 * Plain holder for one top-right action: a name, an icon string and a callback string. All are
 * null until set and none is validated.
 */
package com.valvozo.h5.bean;

public class TopRight {
    private String name;
    private String icon;
    private String callback;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
