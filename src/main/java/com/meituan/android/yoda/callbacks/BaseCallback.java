/*
 * Base for requests made on behalf of an activity, holding that activity weakly and keeping its
 * application context. Subclasses send their request in execute and report results to
 * switchListener. wrapListener adapts a plain YodaResponseListener to IFragmentSwitchListener, and
 * verifyListener turns a verify response into a call on switchListener. The verifyListener
 * callbacks call switchListener without a null check, so a subclass must set it before the
 * response arrives.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 抽取 Callback 基类
 */

abstract class BaseCallback {

    /**
     * Weak so a pending request does not keep a finished activity in memory; stays null when the
     * constructor got null.
     */
    private WeakReference<FragmentActivity> activityRef = null;
    private Context context;
    IFragmentSwitchListener switchListener;

    protected BaseCallback(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            context = fragmentActivity.getApplicationContext();
            activityRef = new WeakReference<>(fragmentActivity);
        }
    }

    /**
     * Sends the request identified by the given request code.
     *
     * @param sign the request code
     */
    public abstract void execute(String sign);

    protected FragmentActivity getActivity() {
        // Null when no activity was given, it has been collected, or ViewUtil reports it dead.
        return (activityRef != null && !ViewUtil.isActivityDead(activityRef.get())) ? activityRef.get() : null;
    }

    IFragmentSwitchListener wrapListener(final YodaResponseListener listener) {
        // Null stays null, and a listener that already implements IFragmentSwitchListener is cast
        // and returned as is. Otherwise an adapter forwards response, cancel and error, and drops
        // next-method and fragment-switch events.
        return listener == null ? null : !(listener instanceof IFragmentSwitchListener) ? new IFragmentSwitchListener() {
            @Override
            public void onYodaResponse(String requestCode, String response_code) {
                listener.onYodaResponse(requestCode, response_code);
            }

            @Override
            public void onNextVerifyMethod(String requestCode, int index, Bundle bundle) {
                //do-nothing
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                //do-nothing
            }

            @Override
            public void onCancel(String requestCode) {
                listener.onCancel(requestCode);
            }

            @Override
            public void onError(String requestCode, Error error) {
                listener.onError(requestCode, error);
            }
        } : (IFragmentSwitchListener) listener;
    }

    /**
     * The answer to a verify request. A next verify method takes precedence over response_code. If
     * neither is present, onYodaResponse receives an empty string.
     */
    IRequestListener<YodaResult> verifyListener() {
        return new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                if (data.data != null) {
                    Object object = data.data.get("nextVerifyMethodId");
                    if (object != null) {
                        // -2147483647 marks a value that will not parse: "5" switches to method 5,
                        // while "abc" falls through to response_code.
                        int nextMethodId = Utils.parseIntOr(object.toString(), -2147483647);
                        if (nextMethodId != -2147483647) {
                            switchListener.onNextVerifyMethod(requestCode, nextMethodId, null);
                            return;
                        }
                    }

                    Object code = data.data.get("response_code");
                    if (code != null) {
                        switchListener.onYodaResponse(requestCode, code.toString());
                        return;
                    }
                }
                // Reached when data.data is null or neither key gives a usable value.
                switchListener.onYodaResponse(requestCode, "");
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                switchListener.onError(requestCode, error);
            }
        };
    }
}
