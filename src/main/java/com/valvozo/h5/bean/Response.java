package com.valvozo.h5.bean;

/**
 * Generic wrapper holding a single payload of type T in obj.
 */
public class Response<T> {
    private T obj;

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
