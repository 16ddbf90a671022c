/*
 * Builds the web verification page URL. It joins the plugin host URL, the request code, action and
 * theme, an env name chosen from the plugin's network environment, and a fixed success callback
 * name.
 */
package com.meituan.android.yoda.util;

import com.meituan.android.yoda.plugins.YodaPlugins;

public class KNBUtil {


    public static String buildUrl(String requestCode, String action, String theme) {
        String env;
        // Environment 1 maps to prod, 2 to staging, 3 to dev, and any other value to a fallback
        // name; for example, env 2 yields "env=staging".
        switch (YodaPlugins.getInstance().getNetEnvPlugin().getNetEnv()) {
            case 1:
                env = "prod";
                break;
            case 2:
                env = "staging";
                break;
            case 3:
                env = "dev";
                break;
            default:
                env = "meituan";
                break;
        }

        // The path is appended directly to the host URL, so the host must end with a slash.
        // Parameter values are appended as given, without encoding.
        return new StringBuilder(YodaPlugins.getInstance().getHostUrl())
                .append("v2/app/general_page?")
                .append("requestCode").append("=").append(requestCode)
                .append("&")
                .append(Consts.ACTION_KEY).append("=").append(action)
                .append("&")
                .append("env").append("=").append(env)
                .append("&")
                .append(Consts.THEME_KEY).append("=").append(theme)
                .append("&")
                .append("succCallbackKNBFun").append("=").append("yodaWebCallback")
                .toString();
    }
}
