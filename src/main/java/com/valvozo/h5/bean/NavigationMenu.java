package com.valvozo.h5.bean;

/**
 * A Menu entry that also carries a callback string, alongside the inherited name and selected
 * flag.
 */
public class NavigationMenu extends Menu {
    private String callBack;

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }
}
