/*
 * Tree node for selector options, holding an id, display text and a list of child options.
 */
package com.valvozo.h5.bean;

import java.util.List;

public class Option {
    private String id;
    private String text;
    /**
     * Each child is itself an Option, so the tree can nest to any depth.
     */
    private List<Option> childs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Option> getChilds() {
        return childs;
    }

    public void setChilds(List<Option> childs) {
        this.childs = childs;
    }

    /**
     * 选择器列中显示的文字
     */
    @Override
    public String toString() {
        return text;
    }
}
