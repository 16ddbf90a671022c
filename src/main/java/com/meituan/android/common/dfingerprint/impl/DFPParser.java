/*
 * Turns an HTTP reply into a fingerprint result. onResponse checks the status, the body, the JSON
 * decode and the server code in that order, then saves a valid fingerprint and its expiry through
 * EncStore and reports success to the callback. onError reports transport failures. Every failure
 * path returns false, and each one calls onFailed with its own code, except an empty fingerprint
 * or a zero expiry.
 */
package com.meituan.android.common.dfingerprint.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.bean.DFPResponse;
import com.meituan.android.common.dfingerprint.collection.utils.EncStore;
import com.meituan.android.common.dfingerprint.network.IResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DFPParser implements IResponseParser {

    private final String DFP = "dfp";
    private DFPIdCallBack mCallBack = null;
    private Context mContext = null;

    public DFPParser(Context context, DFPIdCallBack callBack) {
        // Both arguments must be non-null or neither is kept, so one null argument leaves both
        // fields null.
        if (context != null && callBack != null) {
            mContext = context;
            mCallBack = callBack;
        }
    }

    @Override
    public boolean onResponse(Response response) {
        if (response == null) {
            return false;
        }

        // A 403 is reported with code 403 before the body is read.
        if (response.code() == 403) {
            mCallBack.onFailed(403, "MTGuard block");
            return false;
        }

        try {
            ResponseBody body = response.body();
            if (body == null) {
                mCallBack.onFailed(-3, "request body is invalid");
                return false;
            }

            // string() reads the whole body into memory and closes it.
            String responseStr = body.string();
            if (responseStr.isEmpty()) {
                mCallBack.onFailed(-3, "request body is invalid");
                return false;
            }

            DFPResponse dfpResponse = new Gson().fromJson(responseStr, DFPResponse.class);
            // A server code of -128 is handled like an undecodable reply and reported as -4.
            if (dfpResponse == null || dfpResponse.getCode() == -128) {
                mCallBack.onFailed(-4, "body parse failed");
                return false;
            }

            int status = dfpResponse.getCode();
            // Any other nonzero server code is passed to the callback unchanged, together with the
            // server's message.
            if (status != 0) {
                mCallBack.onFailed(status, dfpResponse.getMessage());
                return false;
            }

            String dfp = dfpResponse.getData().getDataDfp();
            // A null data object or a null expiry throws here or at the zero check through
            // unboxing, and the catch below reports that as -1.
            Long expires = dfpResponse.getData().getDataExp();
            String msg = dfpResponse.getMessage();

            // An empty fingerprint or a zero expiry returns false without calling the callback.
            if (dfp.equals("") || expires == 0) {
                body.close();
                return false;
            }
            // The fingerprint and expiry are stored before onSuccess is called.
            EncStore.getInstance(null).saveDfp(dfp, expires);
            mCallBack.onSuccess(dfp, expires, msg);
            return true;
        } catch (Exception e) {
            mCallBack.onFailed(-1, "unknown error");
        }
        return false;
    }

    @Override
    public boolean onError(Call call, IOException e) {
        // A null exception returns false with no callback; -2 marks transport errors.
        if (e != null) {
            String error = e.getLocalizedMessage();
            mCallBack.onFailed(-2, error);
        }
        return false;
    }
}
