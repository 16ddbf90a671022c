package com.sankuai.meituan.pai.base.shadow;

/**
 * The device environment as the risk SDK reports it, for the mini program's pages to hand on with
 * their requests.
 */
public class ShadowEnvManager {
    private static final String SCENE = "mmp";

    private ShadowEnvManager() {
    }

    /** The risk SDK's report of this device's environment, for the signed-in user. */
    public static String getShadowEnvString() {
        return ShadowUtils.sniffAppEnv(ShadowUtils.getUserId(), SCENE);
    }
}
