/*
 * Decodes the image file named by the caller into a bitmap and passes it, together with a fixed
 * scanner configuration, to ImageInspector. The inspection result arrives asynchronously at
 * InspectResultCallback. That callback wraps the result in an AntiCheatBin, extracts the
 * qualityDetectInfo object through EnhancedCameraUtil and sends it as the success payload. Before
 * any inspection starts, onInvoke rejects other API names, an empty path and an undecodable file
 * with code -1. The ScannerConfig is built once in the companion object and shared by every call.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.meituan.android.edfu.cardscanner.config.ScannerConfig
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult
import com.meituan.android.edfu.cardscanner.inspect.multiinspect.TaskConfig
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.ApiParams
import com.meituan.mmp.main.IApiCallback
import com.meituan.poi.camera.anticheat.AntiCheatBin
import com.meituan.poi.camera.utils.EnhancedCameraUtil
import com.meituan.poi.camera.utils.ImageInspector
import com.sankuai.meituan.pai.common.BaseConfigCommon
import org.json.JSONException
import org.json.JSONObject

/**
 * 门脸图片质量检测
 * 调用 edfu 中扫描+检测接口（业务ID=9），检测结果中的 qualityDetectInfo 通过回调返回
 */
class InspectShopFaceApi constructor() : ApiFunction<InspectShopFaceApi.Param, Empty>() {
    class Param : ApiParams {
        var path: String? = null
    }

    /**
     * Holds the caller's IApiCallback so the asynchronous result is routed back to the invocation
     * that started it; both TaskConfig constructor arguments are passed as null.
     */
    private class InspectResultCallback(private val callback: IApiCallback) : TaskConfig(null, null) {

        override fun onInspectResult(result: MultiInspectResult) {
            val json: JSONObject = JSONObject()
            val cheat: AntiCheatBin = AntiCheatBin()
            cheat.setQualityDetectInfo(result)
            // If the detect info has no qualityDetectInfo object, getJSONObject throws and the
            // JSONException is only printed; onSuccess still runs with an empty JSON object, so
            // callers may receive a payload without that key.
            try {

                EnhancedCameraUtil.getDetectInfo(cheat).let {
                    json.put("qualityDetectInfo", it.getJSONObject("qualityDetectInfo"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onSuccess(json)
        }

    }


    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
            return
        }

        try {
            val path = params.path
            if (TextUtils.isEmpty(path)) {
                callback.onFail(ApiFunction.codeJson(-1, "path is null."))
                return
            }
            // decodeFile returns null when the file is missing or is not a decodable image, and
            // that case is reported as a failure instead of reaching the inspector.
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap == null) {
                callback.onFail(ApiFunction.codeJson(-1, "bitmap is null."))
                return
            }

            ImageInspector.inspect(activity, scanConfig, bitmap, InspectResultCallback(callback))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    companion object {
        const val API_NAME = "inspectShopFace"

        /**
         * Built once when the companion object is initialized, so the environment from
         * BaseConfigCommon is read at that moment and later changes are not picked up.
         */
        private var scanConfig = ScannerConfig.Builder()
                .setBusinessType(9)
                .setModuleType(124)
                .setBusinessSource("map_poi_pai")
                .setBannerStyle(1)
                .setBannerBottomStyle(2)
                .setCameraMode(0)
                .setExtraData(null)
                .setEnvironment(BaseConfigCommon.getEnvironment())
                .build()
    }
}
