/*
 * Wraps one server reply as a status code, a payload of type T and an Error, each exposed through
 * a getter and setter pair. A new instance reports STATUS_DEFAULT (-1) with null data and error,
 * so an object whose status was never set is not read as STATUS_SUCCESS (0).
 */
package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class ApiResponse<T> {
    // 返回码对应的常量
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_BUSINESS_EXCEPTION = 1;
    public static final int STATUS_TOKEN_FAILED = 100;
    public static final int STATUS_BLACK_LIST = 200;

    // 返回码，取值为以上常量，默认为-1
    private int status = STATUS_DEFAULT;
    // data字段，返回具体业务数据
    private T data = null;
    // error字段，返回具体异常数据
    private Error error = null;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Error fields start at status -1 and a non-empty message, so getMessage has text to show
     * until setMessage replaces it.
     */
    public static class Error {
        private int status = -1;
        private String detail = "";
        private String message = "数据请求失败";

        public int getStatus2() {
            return status;
        }

        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
    }
}
