package com.meituan.android.yoda.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * Function: 展示验证接口类
 */
public interface IConfirm {

    /**
     * 根据当前展示形式创建对应fragment
     */
    Fragment createFragment(String request_code, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback);

    /**
     * Both implementations return the creator's tag. DialogFragmentConfirm uses it to find an
     * already loaded fragment, so it must stay stable per type.
     */
    String getTag();

    /**
     * 展示验证
     * style 加载方式 使用replace 还是 add的方式
     * request_code 请求code
     * activity 依附的activity
     * container_id 当加载方式为replace时需要依附的容器View ID
     * callback 验证结束回调
     */
    void show(int style, String request_code, FragmentActivity activity, int container_id, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback);

}
