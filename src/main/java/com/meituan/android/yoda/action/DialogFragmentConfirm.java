/*
 * Shows one verification step as a dialog fragment built by the given creator. show first removes
 * any fragment already registered under the creator's tag, then calls createFragment.
 * createFragment gives the new fragment a fresh Bundle holding request_code and sets its switch
 * listener and event callback. show then commits it either by replace into a container or by an
 * add with no container.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * Function: 展示一个弹窗形式的验证
 */
final class DialogFragmentConfirm implements IConfirm {

    private ICreator<BaseDialogFragment> creator;

    DialogFragmentConfirm(@NonNull ICreator<BaseDialogFragment> creator) {
        this.creator = creator;
    }

    @Override
    public Fragment createFragment(String request_code, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback) {
        //创建fragment
        BaseDialogFragment fragment = creator.createObject();
        //设置参数
        Bundle arguments = new Bundle();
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
    public void show(int style, String request_code, FragmentActivity activity, int containerId, IFragmentSwitchListener mFragmentSwitchListener, IEventParamCallback<Integer> callback) {
        //查找已经加载的同tag Fragment，存在时先对其提交一次事务
        try {
            // Running pending transactions first lets findFragmentByTag see a dialog whose add was
            // committed but has not yet run, so a quick second show still finds and removes it.
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment old = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (old != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where a plain commit would throw.
                activity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            // A failure while removing the old fragment is only logged, and the new dialog is
            // still created and committed.
            e.printStackTrace();
        }

        // The dialog is created with the callback passed to show.
        Fragment fragment = createFragment(request_code, mFragmentSwitchListener, callback);
        if (fragment != null) {
            // Only style 2 uses containerId. Any other value adds the fragment without a
            // container, under the same tag.
            if (style == 2) {
                //采用replace的加载方式
                activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, getTag()).commitAllowingStateLoss();
            } else {
                //使用add的加载方式
                activity.getSupportFragmentManager().beginTransaction().add(fragment, getTag()).commitAllowingStateLoss();
            }
        }
    }

}
