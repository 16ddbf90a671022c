/*
 * Declares the contract for a passport network action: set the host fragment or activity, the
 * callbacks and the params, then call start. A click can also trigger start through ClickAction.
 */
package com.meituan.passport.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.request.BaseParams;

/**
 * 数据请求
 * 数据交互
 * 异常处理
 */
public interface INetWorkService<T extends BaseParams, R> extends ClickAction {

    void setFragment(Fragment fragment);

    void setActivity(FragmentActivity activity);

    void setFailedCallbacks(FailedCallbacks failedCallbacks);

    void setSuccessCallbacks(SuccessCallBacks<R> successCallbacks);

    void setParams(T t);

    void start();
}
