/*
 * Stand-in for the MSI container's API callback (ApiCallback), a host that is not in the program: how an
 * API answers the page that called it, with its response or a code and message.
 */
package com.meituan.msi.api;

public interface ApiCallback<T> {

    void onSuccess(T response);

    void onFail(int code, String message);
}
