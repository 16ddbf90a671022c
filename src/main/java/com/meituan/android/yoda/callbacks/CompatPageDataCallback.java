/*
 * Fetches page data for a request code. If the response type is 1 or 71 and the activity is alive,
 * it stores the result and listener in Global under the request code and shows the matching
 * ConfirmFactory dialog. Every other outcome ends in onError on the wrapped listener: the server
 * error when one is present, otherwise a data-parse error after recording an unsupported-type
 * entry.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

/**
 * 获取页面数据的 Callback
 */

public final class CompatPageDataCallback extends BaseCallback {

    private static final String TAG = CompatPageDataCallback.class.getSimpleName();

    public CompatPageDataCallback(FragmentActivity fragmentActivity,YodaResponseListener listener) {
        super(fragmentActivity);
        this.switchListener = wrapListener(listener);
    }

    @Override
    public void execute(final String requestCode) {
        NetworkHelper.getInstance().requestSimple(requestCode, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                if (data.data != null) {
                    //关键字段 判断跳转到相应的页面
                    Object object = data.data.get("type");
                    // toString lets both numeric and string values through; a missing key yields
                    // null, and the empty check below skips it.
                    String frStr = object == null ? null : object.toString();
                    if (!TextUtils.isEmpty(frStr)) {
                        try {
                            // A parse failure is caught below, printed, and falls through to error
                            // reporting.
                            int type = Utils.parseInt(frStr);
                            if ((type == 1 ||
                                    type == 71) && getActivity() != null) {
                                CallerPackage callerPackage = new CallerPackage();
                                callerPackage.result = data;
                                callerPackage.listener = switchListener;
                                // Stored before the dialog is shown so it can look up the result
                                // and listener by request code.
                                Global.put(requestCode, callerPackage);
                                // Always shown with mode 0, extra -1 and no event callback.
                                ConfirmFactory.createConfirm(type).show(0, requestCode,
                                        getActivity(), -1, switchListener, null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached when the type is missing, unparsable or not 1 or 71, or when the
                // activity is gone.
                if (data.error != null) {//error
                    if (switchListener != null) {
                        switchListener.onError(requestCode, data.error);
                    }
                } else {//data parse error
                    StatisticsModel.ErrorStorage.getInstance().record("短信唤起了不支持的验证类型",
                            CompatPageDataCallback.this, null);
                    if (switchListener != null) {
                        switchListener.onError(requestCode, Utils.dataParseError());
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                if (switchListener != null) {
                    switchListener.onError(requestCode, error);
                }
            }
        });
    }
}
