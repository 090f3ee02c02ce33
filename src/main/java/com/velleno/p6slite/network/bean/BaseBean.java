/*
 * Holds one server reply as a mutable bean: a status code, a payload whose type T the caller
 * picks, and an error text, each read and written through plain getters and setters.
 */
package com.velleno.p6slite.network.bean;

/**
 * 服务器返回的通用结构：{"code":200,"data":{...},"error":"..."}
 */
public class BaseBean<T> {
    private int code;
    private T data;
    private String error;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
