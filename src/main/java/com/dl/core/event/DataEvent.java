/*
 * Generic holder that pairs a payload of any type with a type-name string; both stay null until
 * their setters run.
 */
package com.dl.core.event;

/**
 * 带类型名的数据事件
 */
public class DataEvent<T> {
    private T      data;
    private String typeName;

    public T getData() {
        return data;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
