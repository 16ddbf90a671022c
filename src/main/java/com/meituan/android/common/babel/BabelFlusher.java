/*
 * Registers a Horn callback under "uploader" that reads a "pick" object into a pickup config, and
 * answers from that config whether a given process name should take part in pickup. needPickup
 * sees only the initial config until flush has run and an update has arrived.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.Logw;

import org.json.JSONArray;
import org.json.JSONObject;

class BabelFlusher {

    static void flush() {
        Horn.register("uploader", new HornCallback() {
            @Override
            public void onChanged(boolean success, String data) {
                Logw.d("FLY_DEBUG", "enable:" + success);
                Logw.d("FLY_DEBUG", "result:" + data);
                if (success && !TextUtils.isEmpty(data)) {
                    // A new entity is filled and replaces pickupEntity only after the whole "pick"
                    // object parses. A missing "pick" or "blacklist" throws and is caught, which
                    // keeps the old config and skips KiteFly.flush.
                    BabelPickupEntity configEntity = new BabelPickupEntity();
                    try {
                        JSONObject jsonObject = new JSONObject(data).optJSONObject("pick");
                        configEntity.toggle = jsonObject.optBoolean("toggle");
                        JSONArray jsonArray = jsonObject.getJSONArray("blacklist");
                        configEntity.blacklist.clear();
                        String package_name;
                        for (int i = 0; i < jsonArray.length(); i ++) {
                            package_name = jsonArray.getString(i);
                            configEntity.blacklist.add(package_name);
                        }

                        pickupEntity = configEntity;
                        KiteFly.flush(data);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private static BabelPickupEntity pickupEntity = new BabelPickupEntity();
    /**
     * The blacklist wins over toggle: a listed process name gives false even when toggle is true.
     */
    static boolean needPickup(String currentProcessName) {
        try {
            if (pickupEntity != null) {
                if (pickupEntity.blacklist.contains(currentProcessName))
                    return false;
                return pickupEntity.toggle;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return true;
    }


}
