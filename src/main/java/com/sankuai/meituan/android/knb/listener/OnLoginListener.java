/*
 * Login hook that receives a CallBack exposing one argument-free onComplete method.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnLoginListener {

    void login(final CallBack requestCallBack);

    public interface CallBack {
        void onComplete();
    }
}
