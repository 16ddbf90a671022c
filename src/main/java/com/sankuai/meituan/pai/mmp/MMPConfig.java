package com.sankuai.meituan.pai.mmp;

import com.meituan.mmp.lib.api.ApiRegistry;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDeleteStreetLocalInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetStreetPhotoExist;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiIsJailBreak;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiOpenGPSDialog;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiPrintCodeLog;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiReadPrefs;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiServiceEnabled;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiShowToast;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiWritePrefs;
import com.sankuai.meituan.pai.mmp.apis.custom.StopKeepAliveApi;

/**
 * The host's set-up of the mini-program engine: the app's own APIs, by the name a page calls them.
 */
public final class MMPConfig {

    private MMPConfig() {
    }

    public static final class Initializer {
        private static boolean done;

        private Initializer() {
        }

        public static synchronized void init() {
            if (done) {
                return;
            }
            done = true;
            ApiRegistry.register(MMPCameraApi.API_NAME, MMPCameraApi.class);
            ApiRegistry.register(ApiDeleteStreetLocalInfo.API_NAME, ApiDeleteStreetLocalInfo.class);
            ApiRegistry.register(ApiGetStreetPhotoExist.API_NAME, ApiGetStreetPhotoExist.class);
            ApiRegistry.register(ApiIsJailBreak.API_NAME, ApiIsJailBreak.class);
            ApiRegistry.register(ApiOpenGPSDialog.API_NAME, ApiOpenGPSDialog.class);
            ApiRegistry.register(ApiPrintCodeLog.API_NAME, ApiPrintCodeLog.class);
            ApiRegistry.register(ApiReadPrefs.API_NAME, ApiReadPrefs.class);
            ApiRegistry.register(ApiServiceEnabled.API_NAME, ApiServiceEnabled.class);
            ApiRegistry.register(ApiShowToast.apiName, ApiShowToast.class);
            ApiRegistry.register(ApiWritePrefs.apiName, ApiWritePrefs.class);
            ApiRegistry.register(StopKeepAliveApi.API_NAME, StopKeepAliveApi.class);
        }
    }
}
