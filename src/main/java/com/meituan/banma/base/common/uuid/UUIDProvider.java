/*
 * Obtains a device uuid and hands it to a single registered IUUIDListener. buildUUID first reads
 * the value kept in shared preferences; if one is found it is cached and the listener is told at
 * once. Otherwise it sets up the uuid SDK with an HTTP client and a params provider carrying an
 * optional fingerprint, and a one-shot SDK listener saves and announces the first non-empty uuid.
 * createRandomUUID offers a locally generated value through the same save-and-notify path.
 */
package com.meituan.banma.base.common.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.SharePreferencesFactory;
import com.meituan.metrics.traffic.reflection.ApacheHttpWrapper;
import com.meituan.uuid.CustomParamsProvider;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 获得uuid的工具类
 * buildUUID先从sp中读取uuid，读到则通知listener；
 * 读不到则初始化uuid sdk，拿到uuid后保存到sp并通知listener
 */
public class UUIDProvider {

    /**
     * Supplies an optional fingerprint that buildUUID passes to the uuid SDK as a custom request
     * parameter; a null or empty result is left out.
     */
    public interface FingerprintListener {
        String getFingerprint();
    }

    private static String logTag = "banmabase UUIDProvider";

    /**
     * In-memory copy of the uuid, filled from preferences, from the SDK callback or from the SDK's
     * direct return; it may stay null or empty.
     */
    private static String uuid;
    private static final String uuidSpKey = "APP_UUID";
    /**
     * Only one listener is kept: each buildUUID call replaces the previous one, and null disables
     * notification.
     */
    private static IUUIDListener uuidListener;

    public static void buildUUID(Context context, final FingerprintListener fingerprintListener, IUUIDListener listener) {
        LogUtils.info(logTag, "buildUUID");

        uuidListener = listener;

        uuid = loadUUID();
        if (!TextUtils.isEmpty(uuid)) {
            LogUtils.info(logTag, "getUUIDFromSp uuid = " + uuid);
            notifyListener(uuid);
        } else {

            LogUtils.info(logTag, "init uuid sdk");

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                ApacheHttpWrapper.wrap(httpClient);
                ApacheHttpWrapper.wrap(httpClient);
                GetUUID.initWithParams(httpClient, new CustomParamsProvider() {
                    @Override
                    public Map<String, String> get() {
                        Map<String, String> customParmas = new HashMap<>();
                        if (fingerprintListener != null) {
                            String fingerprint = fingerprintListener.getFingerprint();
                            if (!TextUtils.isEmpty(fingerprint)) {
                                customParmas.put("fingerprint", fingerprint);
                            }
                        }
                        return customParmas;
                    }
                });
                final GetUUID uuidSdk = GetUUID.getInstance();
                uuidSdk.addListener(new UUIDListener() {
                    @Override
                    public void notify(Context context, String uuid) {
                        LogUtils.info(logTag, "notify uuid = " + uuid);
                        // Empty notifications are ignored and leave this listener registered, so
                        // it keeps waiting for a real value.
                        if (!TextUtils.isEmpty(uuid)) {
                            LogUtils.info(logTag, "get UUID success uuid = " + uuid);
                            uuidSdk.removeListener(this);
                            UUIDProvider.uuid = uuid;
                            // Saves and notifies only while preferences are still empty, so a
                            // value stored in the meantime, e.g. by createRandomUUID, is neither
                            // overwritten nor announced again.
                            if (TextUtils.isEmpty(loadUUID())) {
                                LogUtils.verbose(logTag, "save uuid to sp:" + uuid);
                                saveUUID(uuid);
                                notifyListener(uuid);
                            }

                        }
                    }
                });
                // Whichever of this return and the callback assignment happens last decides the
                // cached field.
                uuid = uuidSdk.getUUID(context);
            } catch (Throwable throwable) {
                LogUtils.logException(logTag, throwable);
            }
        }
    }


    private static void notifyListener(String uuid) {
        if (uuidListener != null)
            uuidListener.onUuidChanged(uuid);
    }


    /**
     * 创建随机uuid，保存到sp并通知listener
     */
    public static String createRandomUUID() {

        // The value is saved and announced but not written to the cached field.
        String createRandomUUID = generateRandomString(64);

        UUIDProvider.saveUUID(createRandomUUID);
        notifyListener(createRandomUUID);
        LogUtils.verbose(logTag, "create random uuid:" + createRandomUUID);

        return createRandomUUID;
    }

    private static String generateRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) yields 0..35, so index 0 picks 'a' and index 26 picks '0'.
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }

        return sb.toString();
    }

    private static void saveUUID(String uuid) {
        SharePreferencesFactory.getJsonSharePreferences(CommonAgent.getApplication(), uuidSpKey).putString(uuidSpKey, uuid);
    }

    private static String loadUUID() {
        // Returns an empty string when nothing is stored, which the callers here treat as absent.
        String uuid = SharePreferencesFactory.getJsonSharePreferences(CommonAgent.getApplication(), uuidSpKey).getString(uuidSpKey, "");
        return uuid;
    }

    public static String getUUID() {
        // Fills the cache from preferences only when it is null or empty; the result may still be
        // empty.
        if (TextUtils.isEmpty(uuid)) {
            uuid = loadUUID();
        }
        return uuid;
    }
}
