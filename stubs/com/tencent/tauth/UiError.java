// Stand-in for the QQ open SDK's UiError: an error code, its message and detail (the SDK's own
// short field names).
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
