package com.meituan.banma.shadow;

import android.text.TextUtils;

import com.meituan.banma.base.common.utils.ProcessUtil;
import com.meituan.banma.shadow.model.ShadowConfigModel;

/**
 * Drives the shadow checks: once the arbiter's environment scan is done, the dynamic channel
 * config is fetched, and the config answers schedule the check tasks (getConfig counts them).
 */
public class ShadowManager {
    public static volatile int getConfig = 0;

    /**
     * The config is fetched and counted in the app's main process.
     */
    public static boolean isDynamicChannelProcess() {
        if (ShadowUserInfo.context == null) {
            return false;
        }
        return TextUtils.equals(ProcessUtil.getCurrentProcessName(), ShadowUserInfo.context.getPackageName());
    }

    public static void startCheckTask() {
        ShadowConfigModel.getInstance().getDynamicChanelConfig();
    }
}
