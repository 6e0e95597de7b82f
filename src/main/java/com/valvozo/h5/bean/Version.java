/*
 * Plain holder for version data: an integer version that defaults to 0, plus an info string and a
 * url string, each null until set.
 */
package com.valvozo.h5.bean;

public class Version {
    private int version;
    private String versionInfo;
    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
