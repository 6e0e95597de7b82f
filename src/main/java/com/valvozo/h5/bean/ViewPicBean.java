/*
 * Holds a list of image strings and a starting index. current is boxed, so it may be null when
 * unset.
 */
package com.valvozo.h5.bean;

import java.util.List;

public class ViewPicBean {
    private List<String> images;
    private Integer current;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Integer getCurrent() {
        return current;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }
}
