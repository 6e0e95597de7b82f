/*
 * Plain data holder pairing a platform string with a callback string, with getters and setters and
 * no validation.
 */
package com.valvozo.h5.bean;

public class AuthRequest {
    private String platform;
    private String callBack;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }
}
