/*
 * Plain parameter holder for a picture request, with getters and setters and no validation.
 */
package com.valvozo.h5.bean;

public class SelectPicBean {
    /**
     * A boxed Boolean, so it can be null when unset, unlike the primitive flag below, which
     * defaults to false.
     */
    private Boolean browse;
    /**
     * Kept as text, so any numeric meaning must be parsed by the reader.
     */
    private String length;
    private boolean vidateSize;
    /**
     * Width and height default to 0 when not set.
     */
    private int width;
    private int height;
    private String msg;

    public Boolean getBrowse() {
        return browse;
    }

    public void setBrowse(Boolean browse) {
        this.browse = browse;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public boolean isVidateSize() {
        return vidateSize;
    }

    public void setVidateSize(boolean vidateSize) {
        this.vidateSize = vidateSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
