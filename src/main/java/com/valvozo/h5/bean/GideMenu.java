/*
 * A Menu that also carries a string value, alongside the inherited name and selected flag.
 */
package com.valvozo.h5.bean;

public class GideMenu extends Menu {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
