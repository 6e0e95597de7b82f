/*
 * Plain data holder for the unionid, icon and name strings. Each is null until set, and nothing is
 * checked or derived.
 */
package com.valvozo.h5.bean;

public class AuthResponse {
    private String unionid;
    private String icon;
    private String name;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
