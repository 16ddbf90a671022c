/*
 * Collects device information, encrypts it, and either returns it as a string or posts it to a
 * server. For a posted request the server's answer reaches the caller's callback through the
 * parser that setCallBack wires into the reporter. `dfp()` runs the steps in a fixed order:
 * singleton lookup, then setCallBack, then setProvider, then refresh. That order matters because
 * refresh needs mCallBack and mReporter, and getDeviceInfo needs mCollector. The time of the last
 * report is kept separately in SharedPreferences under the key "report_time".
 */
package com.meituan.android.common.mtguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.DFPParser;
import com.meituan.android.common.dfingerprint.DFPReporter;
import com.meituan.android.common.dfingerprint.collection.DfpInfoCollector;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.store.DataStore;
import com.meituan.android.common.dfingerprint.store.EncStore;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.ZipUtil;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Single shared instance that holds the collector, the two stores and the reporter; callers reach
 * it only through the static methods.
 */
class DFPManager {


    private String UNKNOWN = "unknown";
    /**
     * Created lazily by getInstance, so only the first caller's context is ever used.
     */
    private static DFPManager instance = null;
    private Context mContext;

    private DfpInfoCollector mCollector = null;
    private DataStore mStore = DataStore.getInstance();
    /**
     * Static and replaced by every dfp call, so the latest callback receives all later results.
     */
    private static DFPIdCallBack mCallBack = null;
    private EncStore mDfpStore = null;
    private DFPReporter mReporter = null;

    /**
     * Any Throwable from the steps below is logged and swallowed, so in that case the callback may
     * never be invoked.
     */
    static void dfp(Context context, DFPInfoProvider provider, DFPIdCallBack idcallBack, boolean forceRefreshDfp) {
        if (provider == null) {
            MTGuardLog.error(new NullPointerException("provider = null"));
            return;
        }
        if (idcallBack == null) {
            MTGuardLog.error(new NullPointerException("idcallback = null"));
            return;
        }
        try {
            DFPManager instance = getInstance(context);
            instance.setCallBack(idcallBack);
            instance.setProvider(provider);
            instance.refresh(forceRefreshDfp);
        } catch (Throwable e) {
            MTGuardLog.error(e);
        }
    }


    static long getLastReportTime(Context context) {
        // Returns 0 when nothing has been saved; the preference file name is "MTGuard" lowercased,
        // the same file saveCurrentTime writes.
        SharedPreferences sharedPreferences = context.getSharedPreferences(("MTGuard").toLowerCase(Locale.getDefault()), Context.MODE_PRIVATE);
        long lastReportTime = sharedPreferences.getLong("report_time", 0);
        return lastReportTime;
    }

    //不返回id
    static String getDfpEncData(Context context, DFPInfoProvider provider, boolean isImportent) {
        // Produces the payload by compressing, then AES-encrypting, then Base64-encoding the
        // device data, with no server round trip.
        DFPManager instance = getInstance(context);
        instance.setProvider(provider);
        String rawData = instance.getDeviceInfo(isImportent);
        if (rawData == null) {
            return "unknown";
        }
        byte[] tmp = ZipUtil.compress(rawData.getBytes());
        // Compressed output that is empty or identical to the input is treated as a compression
        // failure.
        if (Arrays.equals(tmp, rawData.getBytes()) || tmp.length == 0) {
            return "unknown";
        }
        // Base64 flag 0 is DEFAULT, which can insert line breaks; the "dfp_1.1_" prefix is skipped
        // only when the result equals "unknown".
        String ret = StringUtils.returnEmptyIfNull(Base64.encodeToString(MTGuard.encryptAES(tmp, "aesKey".getBytes(), "AES"), 0));
        if (!ret.equals("unknown")) {
            ret = "dfp_1.1_" + ret;
        }
        return ret;
    }


    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * retain an activity.
     */
    private DFPManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mDfpStore = EncStore.getInstance(mContext);
        }
    }


    private static DFPManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DFPManager.class) {
                if (instance == null) {
                    instance = new DFPManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the reporter each time so that server responses are parsed into the newest
     * callback.
     */
    private void setCallBack(DFPIdCallBack callBack) {
        if (callBack != null) {
            mCallBack = callBack;
            mReporter = new DFPReporter.Builder().addContext(mContext).addResponseParser(new DFPParser(mContext, mCallBack)).build();
        } else {
            MTGuardLog.error(new NullPointerException("callBack = null"));
        }
    }

    private void setProvider(DFPInfoProvider provider) {
        if (provider != null) {
            // Must run before getDeviceInfo, which calls mCollector without a null check.
            mCollector = DfpInfoCollector.getInstance(mContext);
            mCollector.setProvider(provider);
        } else {
            MTGuardLog.error(new NullPointerException("provider = null"));
        }

    }

    static void saveCurrentTime(Context context, long currentTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(("MTGuard").toLowerCase(Locale.getDefault()), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("report_time", currentTime);
        // apply() writes in the background, so an immediate read in another process may not see
        // the new value.
        edit.apply();
    }

    /**
     * A non-important request returns the cached DataStore value when it is non-empty; an
     * important one always collects fresh data and overwrites the cache. Returns null when there
     * is no context or the collector yields null, and a null result leaves the cache unchanged.
     */
    private String getDeviceInfo(boolean isImportEnt) {
        String dfp = null;
        if (mContext != null) {
            //use cache when data is vaild
            if (mStore.data() != null && !mStore.data().isEmpty() && !isImportEnt) {
                return mStore.data();
            }
            String rawData = mCollector.collect(isImportEnt);
            if (rawData != null) {
                mStore.setData(rawData);
                dfp = rawData;
            }
        }
        return dfp;
    }


    /**
     * Same encryption as getDfpEncData but without compression or prefix; null input gives
     * UNKNOWN, which makePostBody turns into no request.
     */
    private String encode(String rawData) {
        if (rawData == null) {
            return UNKNOWN;
        }
        return StringUtils.returnEmptyIfNull(Base64.encodeToString(MTGuard.encryptAES(rawData.getBytes(), "aesKey".getBytes(), "AES"), 0));
    }


    /**
     * Synchronized so concurrent refreshes do not interleave their cache checks and reports. A
     * non-forced refresh with an unexpired EncStore answers from disk; a forced one always goes to
     * the server.
     */
    private synchronized void refresh(boolean isImportent) {
        if (mCallBack == null) {
            MTGuardLog.error(new NullPointerException("refresh dfp CallBack == null"));
            return;
        }
        if (!isImportent && !mDfpStore.isOutDate()) {
            //disk
            String dfpFromDisk = mDfpStore.getDfp();
            long timestamp = mDfpStore.getExpireTime();
            if (dfpFromDisk != null && timestamp != -1) {
                mCallBack.onSuccess(dfpFromDisk, timestamp, "get dfp from local store");
                return;
            } else {
                MTGuardLog.debug("dfp", "Enc Store is not valid");
                // There is no return after onFailed, so execution falls through to a network
                // request and the callback may later hear from the parser as well.
                mCallBack.onFailed(-100, "get dfp from local store");
            }
        }
        String rawData = getDeviceInfo(isImportent);
        String encodeData = encode(rawData);
        JSONObject postBody = makePostBody(encodeData);
        if (postBody == null) {
            //dont't need call back
            MTGuardLog.error(new NullPointerException("gen post body error null"));
            // Stops silently when the data could not be collected or encoded; the callback
            // receives nothing in that case.
            return;
        }
        mReporter.report(postBody.toString(), MTGContentType.application_json);
    }


    /**
     * Returns null for null or UNKNOWN data. Every value must be non-null because
     * ConcurrentHashMap rejects null values with a NullPointerException.
     */
    private JSONObject makePostBody(String encodedData) {
        if (encodedData == null || encodedData.equals(UNKNOWN)) {
            return null;
        }
        Map<String, String> fields = new ConcurrentHashMap<>();
        fields.put("sdkType", "fingerprintID");
        fields.put("sdkVersion", MTGConfigs.getMtgVN());
        fields.put("data", encodedData);
        fields.put("os", "Android");
        long currentTime = System.currentTimeMillis();
        // Formatted in the device's default time zone, to the second, with no zone marker in the
        // string.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentTime);
        fields.put("dataTime", timeStr);
        return new JSONObject(fields);
    }

}
