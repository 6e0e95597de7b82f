/*
 * Plain data holder pairing a display name with a callback string. Both start null and are set and
 * read without checks.
 */
package com.valvozo.h5.bean;

public class BottomPopBean {
    private String name;
    private String callback;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
