/*
 * Stand-in for the MSI container's business adaptor (IBaseBizAdaptor), a host that is not in the program:
 * the host hands its adaptor in at the engine's set-up (register), and a page's call by name reaches it
 * with the page's JSON read into the API's parameter (invoke).
 */
package com.meituan.msi.poi.base;

import com.google.gson.Gson;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.MsiContext;

import org.json.JSONObject;

public abstract class IBaseBizAdaptor {
    public static final String OPEN_ENHANCED_CAMERA = "openEnhancedCamera";

    private static volatile IBaseBizAdaptor adaptor;

    public static void register(IBaseBizAdaptor hostAdaptor) {
        adaptor = hostAdaptor;
    }

    /** False when no adaptor is handed in or the name is none of its APIs. */
    @SuppressWarnings("unchecked")
    public static boolean invoke(MsiContext context, String name, JSONObject params, ApiCallback<?> callback) {
        IBaseBizAdaptor current = adaptor;
        if (current == null || !OPEN_ENHANCED_CAMERA.equals(name)) {
            return false;
        }
        OpenEnhancedCameraParam param = new Gson().fromJson(params != null ? params.toString() : "{}",
                OpenEnhancedCameraParam.class);
        current.openEnhancedCamera(context, param, (ApiCallback<OpenEnhancedCameraResponse>) callback);
        return true;
    }

    public abstract void openEnhancedCamera(MsiContext msiContext, OpenEnhancedCameraParam param,
                                            ApiCallback<OpenEnhancedCameraResponse> callback);
}
