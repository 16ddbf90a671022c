/*
 * Builds one JSON object of device values by asking three workers in a fixed order: the build
 * values, then the network, locale and location values, then the telephony values. If the host
 * gives a checker, its answers are added last. The JSON text is written to the shared DataStore
 * singleton before it is returned. A collect that is not forced stops early on stored text that is
 * non-empty, so the workers run only on a first collect or a forced one.
 */
package com.meituan.android.common.dfingerprint.impl;

import com.google.gson.JsonObject;
import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.collection.workers.EnvInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.SystemProperWorker;
import com.meituan.android.common.dfingerprint.collection.workers.TelephonyWorker;
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck;
import com.meituan.android.common.dfingerprint.store.DataStore;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

/**
 * Collects the device's values for the fingerprint, as one JSON object: the system's (build
 * values), the network and location's, the telephony's, and the environment checks that the host
 * gives (those that the guard's native library answers are left out while it is absent). The JSON
 * is kept in the process's {@link DataStore}; a collect that is not forced gives
 * back what is kept there.
 */
public class DfpInfoCollector {
    /**
     * Supplies the context for SystemProperWorker and is handed whole to the environment and
     * telephony workers.
     */
    private final DFPManager manager;

    public DfpInfoCollector(DFPManager manager) {
        this.manager = manager;
    }

    public String collect(IAdditionalEnvCheck envChecker, boolean force) {
        DataStore store = DataStore.getInstance();
        // Null or empty stored text counts as nothing kept. For example, force=false with stored
        // text returns it without running any worker, while force=true always rebuilds and
        // overwrites the store.
        if (!force && store.data() != null && !store.data().isEmpty()) {
            return store.data();
        }
        try {
            // Gson's JsonObject keeps keys in insertion order, so the output lists them in the
            // order of the calls below. A key that is added again replaces its value.
            JsonObject info = new JsonObject();
            SystemProperWorker system = new SystemProperWorker(manager.getContext());
            info.addProperty("brand", system.brand());
            info.addProperty("board", system.board());
            info.addProperty("device", system.device());
            info.addProperty("hardware", system.hardware());
            info.addProperty("manufacturer", system.manufacturer());
            info.addProperty("model", system.model());
            info.addProperty("product", system.product());
            info.addProperty("fingerprint", system.fingerprint());
            info.addProperty("id", system.id());
            info.addProperty("radio", system.radio());
            info.addProperty("type", system.type());
            info.addProperty("version", system.version());

            EnvInfoWorker env = new EnvInfoWorker(manager);
            info.addProperty("baseStation", env.baseStation());
            info.addProperty("nearbyBaseStation", env.nearbyBaseStation());
            info.addProperty("coordinates", env.coordinates());
            info.addProperty("ip", env.cellularIP());
            info.addProperty("currentWifi", env.currentWifi());
            info.addProperty("wifiList", env.getWifiList());
            info.addProperty("wifiMacAddress", env.wifiMacAddress());
            info.addProperty("language", env.language());
            info.addProperty("region", env.region());
            info.addProperty("timeZone", env.timeZone());
            // These two are static calls, so they do not depend on the env instance built above.
            info.addProperty("isProxy", EnvInfoWorker.isProxy());
            info.addProperty("isVPN", EnvInfoWorker.isVPN());

            TelephonyWorker telephony = new TelephonyWorker(manager);
            info.addProperty("IMEI", telephony.IMEI());
            info.addProperty("IMSI", telephony.IMSI());
            info.addProperty("networkOperator", telephony.networkOperator());
            info.addProperty("networkCountryIso", telephony.networkCountryIso());
            info.addProperty("networkType", telephony.networkType());
            info.addProperty("phoneType", telephony.phoneType());
            info.addProperty("simCountryIso", telephony.simCountryIso());
            info.addProperty("simSerialNumber", telephony.simSerialNumber());
            info.addProperty("voiceMailNumber", telephony.voiceMailNumber());

            // With no checker, none of the checker keys appear, but the JSON is still stored and
            // returned.
            if (envChecker != null) {
                // A throw from any checker call keeps the keys added before it and drops the rest.
                // For example, if hook() throws, root and rom stay, and loader through sandbox are
                // absent.
                try {
                    info.addProperty("root", envChecker.root());
                    info.addProperty("rom", envChecker.rom());
                    info.addProperty("hook", envChecker.hook());
                    info.addProperty("loader", envChecker.loader());
                    info.addProperty("sig", envChecker.sig());
                    info.addProperty("hasMal", envChecker.hasMal());
                    info.addProperty("emu", envChecker.emu());
                    info.addProperty("proxy", envChecker.isProxy());
                    info.addProperty("debug", envChecker.debug());
                    info.addProperty("pms", envChecker.pms());
                    info.addProperty("accStatus", envChecker.accStatus());
                    info.addProperty("accInfos", envChecker.accInfos());
                    info.addProperty("uiAutomatorCounts", envChecker.uiAutomatorCounts());
                    // asks the guard's native library, last: without it the values above still go
                    info.addProperty("sandbox", envChecker.sandbox());
                } catch (Throwable e) {
                    // The error is only logged, so collecting goes on to store whatever the object
                    // holds.
                    DFPLog.error(e);
                }
            }
            String data = info.toString();
            // The store is written before returning, so later collects that are not forced return
            // exactly this text.
            store.setData(data);
            return data;
        } catch (Throwable e) {
            // On a throw from a worker, the collect returns null and the store keeps any earlier
            // text, which later collects that are not forced will still return.
            DFPLog.error(e);
            return null;
        }
    }
}
