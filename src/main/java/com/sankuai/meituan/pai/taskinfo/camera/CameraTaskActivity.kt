package com.sankuai.meituan.pai.taskinfo.camera

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.meituan.android.edfu.cardscanner.c
import com.meituan.android.edfu.cardscanner.config.b
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult
import com.meituan.poi.camera.ui.f

class CameraTaskActivity : AppCompatActivity() {
    private val poiIdKey = "poiid"

    class PoiCameraCallback : com.meituan.poi.camera.ui.a {
        override fun a(code: Int, message: String?) {
        }

        override fun a() {
        }

        override fun a(code: Int, result: RecognizeResult?) {
        }

        override fun b() {
        }

        override fun c() {
        }
    }

    class CardScannerCallback : c.a {
        override fun a(code: Int, result: RecognizeResult?) {
        }

        override fun a(code: Int, message: String?) {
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
        // Any failure while reading the URI leaves poiId empty, and the camera flow below still
        // starts.
        try {
            var intent = getIntent()
            val uri = intent.data
            if (uri != null) {
                poiId = uri.getQueryParameter(poiIdKey).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Both callbacks are registered before the launch call below, so they are already in place
        // when it runs.
        c.a().a(f(PoiCameraCallback(), poiId))
        c.a().a(CardScannerCallback())


        c.a().a(this, b.a()
                .b(9).a(124).a("map_poi")
                .f(1).e(2).g(0).a(null as Any?).a(true).a())






        // This activity shows nothing of its own. It closes right after handing off, so it does
        // not stay on the back stack.
        finish()
    }
}
