/*
 * Plain holder for the text, image and link fields of a share request. It has six strings, each
 * null until set, with matching getters and setters and no checks between them.
 */
package com.valvozo.h5.bean;

public class ShareRequest {
    private String title;
    /**
     * This is a separate field from url, so the title link and the main link can hold different
     * values.
     */
    private String titleUrl;
    private String content;
    private String icon;
    private String url;
    private String comment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
