/*
 * Starts a verification for a request code. execute reads mode, extra and the event callback from
 * launch config, fires event 0 and requests page data; event 1 fires on any reply. A usable result
 * is stored in Global under the token and routed by the first method of the first supported group.
 * Dialog methods go through ConfirmFactory, and other methods open YodaConfirmActivity in mode 0
 * or a ViewController otherwise. Failures show a snackbar and report onError to the wrapped
 * listener. The handlers read fields that execute sets, so execute must run first.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.ViewController;

/**
 * 获取页面数据的 Callback
 */

public final class PageDataCallback extends BaseCallback {

    private static final String TAG = PageDataCallback.class.getSimpleName();

    private IEventParamCallback<Integer> eventCallback;

    private String token;

    /**
     * 0 launches YodaConfirmActivity, and any other value uses ConfirmFactory or ViewController;
     * it is overwritten by execute.
     */
    private int mode = 0;

    /**
     * -1 until execute reads it from launch config; passed on to confirms and ViewController.
     */
    private int extra = -1;

    /**
     * Private; instances come from create.
     */
    private PageDataCallback(FragmentActivity fragmentActivity, YodaResponseListener listener) {
        super(fragmentActivity);
        this.switchListener = wrapListener(listener);
    }

    public static PageDataCallback create(FragmentActivity fragmentActivity, YodaResponseListener listener) {
        return new PageDataCallback(fragmentActivity, listener);
    }

    /**
     * Methods 1, 71 and 103 (the dialogs) always go through ConfirmFactory. Other methods open YodaConfirmActivity in
     * mode 0 and a ViewController in any other mode.
     */
    private void handleVerifyMethod(int methodId) {
        if (1 == methodId ||
                71 == methodId || 103 == methodId) {
            ConfirmFactory.createConfirm(methodId).show(mode, token,
                    getActivity(), extra, this.switchListener, eventCallback);
        } else {
            if (mode == 0) {
                YodaConfirmActivity.launch(getActivity(), token, methodId);
            } else {
                launchViewController(methodId);
            }
        }
    }

    private void notifyError(Error error) {
        if (switchListener != null) {
            switchListener.onError(token, error);
        }
    }

    /**
     * True when a screen was launched, either a method or the error confirm. It is false when the
     * only group starts with the none type or when launching threw, and the caller then reports a
     * data-parse error.
     */
    private boolean handleResult(YodaResult data) {
        boolean handled = false;
        CallerPackage callerPackage = new CallerPackage();
        callerPackage.listener = this.switchListener;
        callerPackage.result = data;
        Global.put(token, callerPackage);
        // No supported group at all, so the error confirm is shown instead of a method.
        if (callerPackage.getTypeChecker().getSupportCount() == 0) {
            StatisticsModel.ErrorStorage.getInstance().record("完全不支持的验证类型", this, null);
            launchErrorConfirm();
            handled = true;
        } else if (callerPackage.getTypeChecker().getSupportCount() == 1 && Strategy.isNoneType(
                callerPackage.getTypeChecker().getSupportGroup(0).get(0))){
            // One group whose first method is the none type: it is only recorded, and handled
            // stays false.
            StatisticsModel.ErrorStorage.getInstance().record("根本不需要验证", this, null);
        } else {
            try {
                this.handleVerifyMethod(callerPackage.getTypeChecker().getSupportGroup(0).get(0).intValue());
                handled = true;
            } catch (Exception e) {
                // Drops the stored package so a failed launch leaves nothing in Global under the
                // token.
                Global.remove(token);
                StatisticsModel.ErrorStorage.getInstance().record("wtf", this, null);
                e.printStackTrace();
            }
        }
        return handled;
    }

    private void launchErrorConfirm() {
        if (mode == 0) {
            // Both branches use method id Integer.MAX_VALUE - 1; mode 0 opens the activity, and
            // other modes open a ConfirmFactory dialog.
            YodaConfirmActivity.launch(getActivity(), token, Integer.MAX_VALUE - 1);
        } else {
            ConfirmFactory.createConfirm(Integer.MAX_VALUE - 1).show(mode,
                    token, getActivity(), extra, this.switchListener, null);
        }
    }

    private void launchViewController(int methodId) {
        ViewController.create(token, getActivity(), extra)
                .setListener(switchListener)
                .launchConfirm(token, methodId, null);
    }

    @Override
    public void execute(String requestCode) {
        // The request code doubles as the token: it is the Global key and the code passed to
        // listener callbacks.
        this.token = requestCode;
        mode = LaunchConfigEntrance.getConfig().getMode();
        extra = LaunchConfigEntrance.getConfig().getExtra();
        eventCallback = LaunchConfigEntrance.getConfig().getCallback();

        if (eventCallback != null) {
            // Event 0 fires before the request, and event 1 fires once the reply arrives, on
            // success or on error.
            eventCallback.onEvent(0);
        }

        NetworkHelper.getInstance().requestSimple(requestCode, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {

                if (eventCallback != null) {
                    eventCallback.onEvent(1);
                }

                if (getActivity() != null) {
                    // A status other than 1, or missing data, with no error, or a result that
                    // handleResult did not handle, ends in the data-parse error below.
                    if (data.status == 1 && data.data != null) {
                        if (handleResult(data)) {
                            return;
                        }
                    } else if (data.error != null) {//error
                        Utils.showSnackbar(getActivity(), data.error.message);
                        notifyError(data.error);
                        return;
                    }

                    Error error = Utils.dataParseError();
                    Utils.showSnackbar(getActivity(), error.message);
                    notifyError(error);
                    // Reported with code 100 and the full response text.
                    StatisticsModel.ErrorStorage.getInstance().reportError(error, PageDataCallback.this,
                            100, data.toString());
                } else {
                    Error error = Utils.noActivityError();
                    Utils.showSnackbar(getActivity(), error.message);
                    notifyError(error);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                if (eventCallback != null) {
                    eventCallback.onEvent(1);
                }

                // Errors that Strategy classes as success errors show the generic network message
                // instead of error.message.
                if (Strategy.isSuccessError(error)) {
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                } else {
                    Utils.showSnackbar(getActivity(), error.message);
                }

                notifyError(error);
            }
        });
    }
}
