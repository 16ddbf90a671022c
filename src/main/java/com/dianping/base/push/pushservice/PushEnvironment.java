/*
 * Base for app-supplied push settings: subclasses give the build flag, credentials and
 * notification resources, while the shared methods keep the selected environment in
 * ProcessSafePreferences under "pushEnv".
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

public abstract class PushEnvironment {
    public abstract boolean isBeta();

    /**
     * Writes only when the stored value differs from the request, a never-stored null always
     * counting as different, and clears pushToken at the same time so a token from the other
     * environment is not reused.
     */
    public void switchEnvironment(Context context, boolean isBeta) {
        try {
            String pushEnv = ProcessSafePreferences.getInstance(context).getString("pushEnv", null);
            if (isBeta && !"beta".equals(pushEnv)) {
                ProcessSafePreferences.getInstance(context).putString("pushEnv", "beta");
                ProcessSafePreferences.getInstance(context).putString("pushToken", null);
            } else if (!isBeta && !"product".equals(pushEnv)){
                ProcessSafePreferences.getInstance(context).putString("pushEnv", "product");
                ProcessSafePreferences.getInstance(context).putString("pushToken", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value matters only for beta builds; a read failure leaves pushEnv null and yields
     * false.
     */
    public boolean isBetaEnabled(Context context) {
        if (isBeta()) {
            String pushEnv = null;
            try {
                pushEnv = ProcessSafePreferences.getInstance(context).getString("pushEnv", "product");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "beta".equals(pushEnv);
        } else {
            return false;
        }
    }

    public abstract String getAppId();

    public abstract String getAppKey();

    public abstract String getAppSecret();

    public boolean isEnabled() {
        return false;
    }

    public abstract int getNotifyChannel();

    public abstract int getSmallIcon();

    public abstract int getNotifyColor();

    public abstract int getNotifyIcon();

    public abstract String getChannel();
}
