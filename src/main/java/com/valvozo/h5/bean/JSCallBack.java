/*
 * Plain value pairing a callback name with its parameter text. It can be created empty or with
 * both fields set.
 */
package com.valvozo.h5.bean;

/**
 * 页面传来的JS回调：回调函数名及其参数(参数为JSON对象时保留其JSON文本)
 */
public class JSCallBack {
    private String callback;
    private String params;

    public JSCallBack() {
    }

    public JSCallBack(String callback, String params) {
        this.callback = callback;
        this.params = params;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null", e.g. "callback:done,params:null".
        return "callback:" + callback + ",params:" + params;
    }
}
