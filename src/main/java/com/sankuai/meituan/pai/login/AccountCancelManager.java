/*
 * Sends an account cancellation request and clears the local account once the success action is
 * broadcast within this process. cancelAccount fires the request with callbacks that do nothing,
 * then registers one static LocalBroadcastReceiver. That receiver, not the request callbacks,
 * calls AccountUtils.clearAccount when in-process code broadcasts ACTION_ACCOUNT_CANCEL_SUCCESS.
 */
package com.sankuai.meituan.pai.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.sankuai.meituan.pai.apimodel.CancelAccountRequest;
import com.sankuai.meituan.pai.util.AccountUtils;
import com.sankuai.meituan.pai.util.MApiUtils;

public class AccountCancelManager {

    public static final String ACTION_ACCOUNT_CANCEL_SUCCESS = "KNB.Channel.Account.AccountCancelSuccess";

    /**
     * The single receiver for the process. A non-null value is the only guard against registering
     * a second one.
     */
    private static BroadcastReceiver sReceiver;

    public static class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the stored account for any broadcast that matches the filter. The intent's
            // extras are not read.
            AccountUtils.clearAccount(context);
        }
    }

    public static void cancelAccount(Context context) {
        if (context == null) {
            return;
        }
        CancelAccountRequest request = new CancelAccountRequest();
        request.type = 1;
        // Both callbacks are empty, so neither a response nor a failure changes local state here.
        MApiUtils.getInstance(context).mApiService.exec(request.build(), new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
            }
        });
        // Called on every cancel but takes effect only the first time. A success broadcast is
        // delivered only if it is sent after this registration.
        registerCancelReceiver(context);
    }

    public static void registerCancelReceiver(Context context) {
        if (context == null) {
            return;
        }
        // A receiver is registered only once per process. LocalBroadcastManager only delivers
        // broadcasts sent within this process.
        if (sReceiver != null) {
            return;
        }
        BroadcastReceiver receiver = new LocalBroadcastReceiver();
        // Set before registerReceiver so that any later call sees the guard already in place.
        sReceiver = receiver;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ACCOUNT_CANCEL_SUCCESS);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }
}
