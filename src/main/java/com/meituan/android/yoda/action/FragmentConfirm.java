/*
 * Shows one verification step as a regular fragment through the project's own FragmentManager
 * singleton, not Android's. createFragment builds a new fragment from the creator, attaches the
 * stored Bundle or a new one with request_code added, and sets the switch listener and event
 * callback. show passes a creator that calls createFragment to that manager.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.util.FragmentManager;

/**
 * Function: 展示一个Fragment形式的验证
 */
class FragmentConfirm implements IConfirm {

    private ICreator<BaseFragment> creator;
    // 附带参数
    private Bundle arguments;

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator) {
        this(creator, null);
    }

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator, @Nullable Bundle args) {
        this.creator = creator;
        // The Bundle is stored by reference, not copied, and createFragment writes into this same
        // object.
        this.arguments = args;
    }

    @Override
    public Fragment createFragment(String request_code, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback) {
        //创建fragment
        BaseFragment fragment = creator.createObject();
        //设置参数
        if (arguments == null) {
            // The Bundle is created only once and then reused, so each later call overwrites
            // request_code in it.
            arguments = new Bundle();
        }
        arguments.putString("request_code", request_code);
        fragment.setArguments(arguments);
        fragment.switchListener = mFragmentSwitchListener;
        fragment.eventParamCallback = callback;
        return fragment;
    }

    @Override
    public String getTag() {
        return creator.getTag();
    }

    @Override
    public void show(int style, String request_code, FragmentActivity activity, int container_id, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback) {
        // style is ignored here. The fragment is built only when createObject is invoked on this
        // creator, and the tag and type come from the wrapped creator.
        FragmentManager.getInstance().show(activity, container_id, new ICreator() {
            @Override
            public Object createObject() {
                return createFragment(request_code, mFragmentSwitchListener, callback);
            }

            @Override
            public String getTag() {
                return creator.getTag();
            }

            @Override
            public int getType() {
                return creator.getType();
            }
        });
    }

}
