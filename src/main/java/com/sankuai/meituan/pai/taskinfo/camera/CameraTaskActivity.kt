/*
 * Reads a poi id from the query of the launching intent's data URI and registers two callbacks
 * with the CardScannerManager singleton. It then starts a scan with a fixed ScanConfig and closes
 * the activity. The poi id is passed to a TaskScanProcessor together with a PoiCameraCallback, and
 * both callback classes here leave every override empty.
 */
package com.sankuai.meituan.pai.taskinfo.camera

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.meituan.android.edfu.cardscanner.CardScannerManager
import com.meituan.android.edfu.cardscanner.config.ScanConfig
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult
import com.meituan.poi.camera.ui.CameraCallback
import com.meituan.poi.camera.ui.TaskScanProcessor

class CameraTaskActivity : AppCompatActivity() {
    /**
     * Query parameter name read from the intent's data URI in onCreate.
     */
    private val poiIdKey = "poiid"

    class PoiCameraCallback : CameraCallback() {
        override fun onError(code: Int, message: String?) {
        }

        override fun onStart() {
        }

        override fun onResult(code: Int, result: RecognizeResult?) {
        }

        override fun onPause() {
        }

        override fun onFinish() {
        }
    }

    class CardScannerCallback : CardScannerManager.ScanCallback {
        override fun onResult(code: Int, result: RecognizeResult?) {
        }

        override fun onError(code: Int, message: String?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * 逻辑
         * 1.初始化拍照场景回调
         * 2.初始化拍照参数
         * 3.拉起拍照组件
         */
        var poiId = ""
        // Any exception while reading the intent is only printed, so poiId then stays an empty
        // string.
        try {
            var intent = getIntent()
            val uri = intent.data
            if (uri != null) {
                // If the URI lacks this parameter, toString on the null result gives the text
                // "null", not an empty string.
                poiId = uri.getQueryParameter(poiIdKey).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Must run before startScan so the scanner already holds both callbacks when it starts.
        CardScannerManager.getInstance().addCallback(TaskScanProcessor(PoiCameraCallback(), poiId))
        CardScannerManager.getInstance().addCallback(CardScannerCallback())


        CardScannerManager.getInstance().startScan(this, ScanConfig.Builder()
                .setScanType(9).setBusinessId(124).setAppId("map_poi")
                .setCaptureMode(1).setCameraMode(2).setCameraFacing(0).setExtraData(null as Any?).setNeedConfirm(true).build())






        // finish runs as soon as startScan returns, so this activity closes without waiting for
        // any scan result.
        finish()
    }
}
