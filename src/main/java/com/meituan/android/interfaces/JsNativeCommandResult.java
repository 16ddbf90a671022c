/*
 * Mutable result record for a processed command, carrying a status code, response data, a message
 * and extra data.
 */
package com.meituan.android.interfaces;

/**
 * The fields are package-private, so classes in this package may read or write them without the
 * accessors. Status defaults to 0 and the others to null until set.
 */
public class JsNativeCommandResult {
    //请求处理结果
    int status;
    //响应的数据
    Object data;
    //提示信息
    String message;
    //传递额外的信息
    Object extra;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

}
