/*
 * Base of the verification pages shown as dialogs. onCreate takes the request code from the
 * "request_code" argument and the action from that code's page data in Global. onDestroy calls the
 * subclass's release. For a response, an error, a next method or a switch, the dialog dismisses
 * itself and then passes the event on to switchListener. A cancel is only passed on; closeDialog
 * does the dismissing for it.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.HashMap;

/**
 * A verification shown as a dialog over the caller's page. It is the listener of its own
 * requests: each outcome closes the dialog and goes on to its switch listener.
 */
public abstract class BaseDialogFragment extends DialogFragment implements IFragmentSwitchListener {
    /**
     * May be null. Each forwarding method checks it and drops the event when it is unset.
     */
    public IFragmentSwitchListener switchListener;
    public IEventParamCallback<Integer> eventParamCallback;
    /**
     * Stays null when the dialog has no arguments, and Global.get then returns null.
     */
    protected String requestCode;
    /**
     * The page data's "action": the server API of this verification.
     */
    protected String action;

    abstract int getVerifyType();

    abstract String getPageCid();

    abstract void release();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getString("request_code");
        }
        // A missing package, result or data leaves action as "" rather than null.
        CallerPackage pageData = Global.get(requestCode);
        Object value = pageData == null || pageData.result == null || pageData.result.data == null
                ? null : pageData.result.data.get("action");
        action = value == null ? "" : value.toString();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    protected boolean isActivityFinishing() {
        return !isAdded() || ViewUtil.isActivityDead(getActivity());
    }

    /**
     * Does nothing here, since the dialog keeps no progress dialog of its own.
     */
    protected void hideProgress() {
    }

    /**
     * For example, bid "b_x" in the picture-code dialog gives cid "c_yoda_captcha" and confirmType
     * 1.
     */
    protected HashMap<String, Object> getStatisticsParams(String bid) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("bid", bid);
        params.put("cid", getPageCid());
        params.put("requestCode", requestCode);
        params.put("confirmType", getVerifyType());
        return params;
    }

    /**
     * The user gave up: the dialog closes and the caller hears a cancel.
     */
    protected void closeDialog() {
        // The dismiss happens only while the dialog is still attached. onCancel runs either way,
        // so the caller hears the cancel even when the activity is gone.
        if (!isActivityFinishing()) {
            dismissAllowingStateLoss();
        }
        onCancel(requestCode);
    }

    @Override
    public void onYodaResponse(String requestCode, String responseCode) {
        // dismissAllowingStateLoss lets the dismissal go through even after the activity has saved
        // its state.
        dismissAllowingStateLoss();
        if (switchListener != null) {
            switchListener.onYodaResponse(requestCode, responseCode);
        }
    }

    @Override
    public void onCancel(String requestCode) {
        if (switchListener != null) {
            switchListener.onCancel(requestCode);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        dismissAllowingStateLoss();
        if (switchListener != null) {
            switchListener.onError(requestCode, error);
        }
    }

    @Override
    public void onNextVerifyMethod(String requestCode, int index, Bundle data) {
        dismissAllowingStateLoss();
        if (switchListener != null) {
            switchListener.onNextVerifyMethod(requestCode, index, data);
        }
    }

    @Override
    public void onFragmentSwitch(String requestCode, int type, Bundle data) {
        dismissAllowingStateLoss();
        if (switchListener != null) {
            switchListener.onFragmentSwitch(requestCode, type, data);
        }
    }
}
