/*
 * Receives the config text fetched by HttpsUtils.requestConfig, or null when none is available.
 */
package com.dianping.logreportswitcher;

public interface IHertzCfgGetCallBack {
    void onConfigReceived(String config);
}
