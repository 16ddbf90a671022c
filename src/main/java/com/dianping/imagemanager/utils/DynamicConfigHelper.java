/*
 * Turns JSON config strings into settings for the image module, along three paths.
 * applyImmediately changes two fields on the ImageConfigCenter singleton and also stores the
 * download channel. applyOnNextInit writes values only into the storage center returned by
 * ImageConfigCenter and changes no live field. applyPicMonitor keeps the no-sampling list and may
 * update the monitor sample rate. Each path parses with Gson into a small params class whose field
 * initializers act as defaults for keys missing from the JSON, and it logs instead of throwing on
 * failure.
 */
package com.dianping.imagemanager.utils;

import android.support.annotation.Keep;

import com.dianping.imagemanager.base.ImageConfigCenter;
import com.dianping.imagemanager.utils.monitor.MonitorSampler;
import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * imageview动态配置下发处理逻辑相关类，该类提供静态方法完成动态配置下发逻辑
 */

public class DynamicConfigHelper {

    /**
     * Null until setConfigId runs; in that case buildInfoMap reports it as the text "null".
     */
    private static String configId = null;
    private static String[] noSamplingList = null;
    /**
     * A single Gson instance is shared by all three apply methods.
     */
    private static Gson gson = new Gson();

    @Keep
    static class ApplyImmediatelyParams {
        int urlTransformFlag = 4;
        int mtDownloadChannel = 0;
    }

    @Keep
    static class ApplyOnNextInitParams {
        boolean monitorExternalStorageAvailable = false;
        boolean monitorMaxTextureSize = false;
        int lruSizeDenominator = 32;
        int altmanThreadNum = 4;
        boolean monitorAltmanThreadNum = false;
        int altmanNetworkConnectTimeout = 15_000;
        int altmanNetworkReadTimeout = 15_000;
        boolean dnsIPv4First = false;
        boolean useHttpDns = true;
        boolean useCdnRecovery = true;
        int staticTunnelThreadNum = 16;
        int staticTunnelNetworkConnectTimeout = 15_000;
        int staticTunnelNetworkReadTimeout = 15_000;
        boolean staticTunnelDnsIPv4First = false;
        boolean monitorStaticTunnelThreadNum = false;
        int localLoaderCoreThreadNum = -1;
        int localLoaderMaxThreadNum = -1;
    }

    @Keep
    static class PicMonitorParams {
        int absoluteSizeLimit = 1441;
        int staticImageFileSizeLimit = 300;
        int animatedImageFileSizeLimit = 500;
        int relativeSizeUpperLimitMultiplier = 3;
        String[] noSamplingList = {};
        int mtMonitorSampleRate = 1;
    }

    public static Map<String, Object> buildInfoMap() {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("id", configId == null ? "null" : configId);
        return infoMap;
    }

    public static Map<String, Object> getSecondaryInfo() {
        return null;
    }

    public static Map<String, Object> getTertiaryInfo() {
        return null;
    }

    /**
     * Given {"altmanThreadNum":8}, Gson sets that field and keeps the initializer values for the
     * rest, so 8 and, for example, lruSizeDenominator 32 are both written. A null or empty string
     * makes fromJson return null, and the resulting NullPointerException is caught and logged
     * before anything is stored. A failure partway through keeps the writes already made.
     */
    public static void applyOnNextInit(String configString) {
        try {
            ApplyOnNextInitParams params = gson.fromJson(configString, ApplyOnNextInitParams.class);
            final CIPStorageCenter storageCenter = ImageConfigCenter.getInstance().getStorageCenter();
            storageCenter.setInteger("altmanThreadNum", params.altmanThreadNum);
            storageCenter.setInteger("lruSizeDenominator", params.lruSizeDenominator);
            storageCenter.setBoolean("monitorExternalStorageAvailable", params.monitorExternalStorageAvailable);
            storageCenter.setBoolean("monitorMaxTextureSize", params.monitorMaxTextureSize);
            storageCenter.setBoolean("monitorAltmanThreadNum", params.monitorAltmanThreadNum);
            storageCenter.setInteger("altmanNetworkConnectTimeout", params.altmanNetworkConnectTimeout);
            storageCenter.setInteger("altmanNetworkReadTimeout", params.altmanNetworkReadTimeout);
            storageCenter.setBoolean("dnsIPv4First", params.dnsIPv4First);
            storageCenter.setBoolean("useHttpDns", params.useHttpDns);
            storageCenter.setBoolean("useCdnRecovery", params.useCdnRecovery);
            storageCenter.setBoolean("staticTunnelDnsIPv4First", params.staticTunnelDnsIPv4First);
            storageCenter.setInteger("staticTunnelNetworkConnectTimeout", params.staticTunnelNetworkConnectTimeout);
            storageCenter.setInteger("staticTunnelNetworkReadTimeout", params.staticTunnelNetworkReadTimeout);
            storageCenter.setInteger("staticTunnelThreadNum", params.staticTunnelThreadNum);
            storageCenter.setBoolean("monitorStaticTunnelThreadNum", params.monitorStaticTunnelThreadNum);
            storageCenter.setInteger("localLoaderCoreThreadNum", params.localLoaderCoreThreadNum);
            storageCenter.setInteger("localLoaderMaxThreadNum", params.localLoaderMaxThreadNum);
        } catch (Exception exception) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_apply_on_next_init", exception.getMessage());
        }
    }

    /**
     * Both live fields on ImageConfigCenter change, but only the download channel is also stored,
     * under the key "downloadChannel". Missing keys fall back to urlTransformFlag 4 and
     * mtDownloadChannel 0.
     */
    public static void applyImmediately(String configString) {
        try {
            ApplyImmediatelyParams params = gson.fromJson(configString, ApplyImmediatelyParams.class);

            int downloadChannel = params.mtDownloadChannel;
            CodeLogUtils.log(ImageConfigCenter.class, "downloadChannel = " + downloadChannel);
            int urlTransformFlag = params.urlTransformFlag;
            CodeLogUtils.log(ImageConfigCenter.class, "urlTransformFlag = " + urlTransformFlag);

            ImageConfigCenter.getInstance().mtDownloadChannel = params.mtDownloadChannel;
            ImageConfigCenter.getInstance().urlTransformFlag = params.urlTransformFlag;
            ImageConfigCenter.getInstance().getStorageCenter().setInteger("downloadChannel", params.mtDownloadChannel);
        } catch (Exception exception) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_apply_immediately", exception.getMessage());
        }
    }

    public static void applyPicMonitor(String configString) {
        try {
            PicMonitorParams params = gson.fromJson(configString, PicMonitorParams.class);
            // noSamplingList is replaced even when the sample rate below is rejected. The size
            // limits are only logged here.
            noSamplingList = params.noSamplingList;
            int absoluteSizeLimit = params.absoluteSizeLimit;
            int staticImageFileSizeLimit = params.staticImageFileSizeLimit;
            CodeLogUtils.log(DynamicConfigHelper.class, "absoluteSizeLimit = " + absoluteSizeLimit + " " +
                    "staticImageFileSizeLimit = " + staticImageFileSizeLimit);
            int animatedImageFileSizeLimit = params.animatedImageFileSizeLimit;
            int relativeSizeUpperLimitMultiplier = params.relativeSizeUpperLimitMultiplier;
            CodeLogUtils.log(DynamicConfigHelper.class, "animatedImageFileSizeLimit = " + animatedImageFileSizeLimit + " " +
                    "relativeSizeUpperLimitMultiplier = " + relativeSizeUpperLimitMultiplier);
            int sampleRate = params.mtMonitorSampleRate;
            // Only rates from 1 to 100 reach the sampler. A value of 0, a negative value or, for
            // example, 150 is ignored, and the previous rate stays.
            if (sampleRate > 0 && sampleRate <= 100) {
                MonitorSampler.getInstance().setSampleRate(sampleRate);
            }
        } catch (Exception exception) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_picmonitor", exception.getMessage());
        }
    }

    /**
     * Updates both the copy used by buildInfoMap and the one held by ImageConfigCenter, so the two
     * stay in step.
     */
    public static void setConfigId(String configId) {
        DynamicConfigHelper.configId = configId;
        ImageConfigCenter.getInstance().setConfigId(configId);
    }

}
