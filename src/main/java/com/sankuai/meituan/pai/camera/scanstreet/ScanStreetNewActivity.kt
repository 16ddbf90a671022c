/*
 * Exists only to launch the street scanner. It collects the task id, package number, street name,
 * fast mode and package origin from the launch URI and extras into a ScanStreetConfig and a shared
 * singleton. It then registers a StreetScanProcessor built from that config, starts the scan and
 * finishes at once. The companion helpers ask for permission first and only start the activity
 * with the matching extras once it is granted. Values read from the URI come first and are then
 * adjusted by extras, with a different precedence for each field.
 */
package com.sankuai.meituan.pai.camera.scanstreet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.meituan.android.edfu.cardscanner.CardScannerManager
import com.meituan.android.edfu.cardscanner.config.ScanConfig
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult
import com.meituan.poi.camera.ui.CameraCallback
import com.meituan.poi.camera.ui.StreetScanProcessor
import com.sankuai.meituan.pai.camera.picedit.PicEditConfig as SweetPicStatusHelper
import com.sankuai.meituan.pai.permissionhelper.PermissionHelper

/**
 * Reads the task and package parameters from the launch intent, starts the street scanner and finishes.
 */
class ScanStreetNewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Created outside the try so the scan still starts with whatever fields were set, even if
        // parsing throws partway through.
        val config = ScanStreetConfig()
        try {
            // -1 marks a missing task; it is passed to the config as is.
            var taskId = -1
            var pkgNo = EMPTY_VALUE
            val uri = intent?.data
            if (uri != null) {
                val taskIdStr = intent?.data?.getQueryParameter("taskId")
                // A non-numeric taskId is treated as absent (-1), so the rest of the config setup
                // still runs before the scanner is started.
                taskId = taskIdStr?.toIntOrNull() ?: -1
                val scanId = intent?.data?.getQueryParameter("pkgNo")
                if (!scanId.isNullOrEmpty()) {
                    pkgNo = scanId
                }
            }
            if (intent != null) {
                // An explicit task_id extra overrides a taskId read from the URI, even when the
                // extra holds the -1 default.
                if (intent.hasExtra(TASK_ID_KEY)) {
                    taskId = intent.getIntExtra(TASK_ID_KEY, -1)
                }
                // The extra is used only when the URI gave no pkgNo. For example, URI pkgNo=A with
                // extra pkg_NO=B gives A.
                if (TextUtils.isEmpty(pkgNo)) {
                    val scanId = intent.getStringExtra(PKG_NO_KEY)
                    if (!scanId.isNullOrEmpty()) {
                        pkgNo = scanId
                    }
                }
                // Both keys must be present. Otherwise the shared singleton is reset to
                // not-from-package, so values left there by an earlier launch are cleared.
                if (intent.hasExtra(FROM_SOURCE_KEY) && intent.hasExtra(PKG_ID_KEY)) {
                    val fromSource: Boolean = intent.getBooleanExtra(FROM_SOURCE_KEY, false)
                    val pkgid = intent.getStringExtra(PKG_ID_KEY)
                    SweetPicStatusHelper.getInstance().setFromPkg(fromSource)
                    SweetPicStatusHelper.getInstance().setPkgId(pkgid)
                } else {
                    SweetPicStatusHelper.getInstance().setFromPkg(false)
                    SweetPicStatusHelper.getInstance().setPkgId(EMPTY_VALUE)
                }
                if (intent.data != null) {
                    // A URI with source=pkg overrides the extras, and its pkgNo doubles as the
                    // package id.
                    if (intent.data?.getQueryParameter("source") == "pkg" && intent.data?.getQueryParameter("pkgNo") != null) {
                        SweetPicStatusHelper.getInstance().setFromPkg(true)
                        SweetPicStatusHelper.getInstance().setPkgId(intent.data?.getQueryParameter("pkgNo"))
                    }
                }
            }

            val streetName = intent.getStringExtra(STREET_NAME_KEY)
            val fastModel = intent.getBooleanExtra(FAST_MODEL_KEY, false)
            // An empty pkgNo leaves the config's own default untouched, and a null street name
            // does the same.
            if (!TextUtils.isEmpty(pkgNo)) {
                config.setPkgNo(pkgNo)
            }
            config.setTaskId(taskId)
            config.setTaskId(taskId)
            if (streetName != null) {
                config.setStreetName(streetName)
            }
            config.setFastModel(fastModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The callbacks do nothing here; the processor's role is to pass the config to the scanner
        // manager before the scan starts.
        CardScannerManager.getInstance().addCallback(StreetScanProcessor(object : CameraCallback() {
            override fun onStart() {}

            override fun onResult(code: Int, result: RecognizeResult?) {}

            override fun onError(code: Int, message: String?) {}

            override fun onPause() {}

            override fun onFinish() {}
        }, config))
        CardScannerManager.getInstance().addCallback(object : CardScannerManager.ScanCallback {
            override fun onResult(code: Int, result: RecognizeResult?) {}

            override fun onError(code: Int, message: String?) {}
        })
        val scannerConfig = ScanConfig.Builder().setScanType(9)
            .setBusinessId(124).setAppId("map_poi_scan_street").setCaptureMode(1).setCameraMode(2).setCameraFacing(0).setExtraData(null as Any?).setNeedConfirm(true).build()
        CardScannerManager.getInstance().startScan(this, scannerConfig)
        // Finishing right after startScan leaves the scanner's own screen in front, so this
        // activity never stays on the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun startActivity(mContext: Context, taskId: Int, streetName: String?) {
            startActivityWithFlag(mContext, taskId, streetName, false)
        }

        /**
         * mContext must be an Activity, because it is cast for the permission request; nothing
         * starts unless permission is granted.
         */
        fun startActivityWithFlag(mContext: Context, taskId: Int, streetName: String?, fastModel: Boolean) {
            PermissionHelper.requestPermission(mContext as Activity, "YOUR_PRIVACY_TOKEN", object : PermissionHelper.PermissionCallback {
                override fun onPermissionGranted() {
                    val intent = Intent()
                    intent.setClass(mContext, ScanStreetNewActivity::class.java)
                    intent.putExtra(TASK_ID_KEY, taskId)
                    intent.putExtra(STREET_NAME_KEY, streetName)
                    intent.putExtra(FAST_MODEL_KEY, fastModel)
                    mContext.startActivity(intent)
                }
            })
        }

        /**
         * from_source is always true and pkgId is sent as a string, so onCreate takes the package
         * branch and stores both in the singleton.
         */
        fun startActivityWithPkg(mContext: Context, pkgId: Long, taskId: Int, streetName: String?, pkgNo: String?, fastModel: Boolean) {
            PermissionHelper.requestPermission(mContext as Activity, "YOUR_PRIVACY_TOKEN", object : PermissionHelper.PermissionCallback {
                override fun onPermissionGranted() {
                    val intent = Intent()
                    intent.setClass(mContext, ScanStreetNewActivity::class.java)
                    intent.putExtra(TASK_ID_KEY, taskId)
                    intent.putExtra(STREET_NAME_KEY, streetName)
                    intent.putExtra(FAST_MODEL_KEY, fastModel)
                    intent.putExtra(FROM_SOURCE_KEY, true)
                    intent.putExtra(PKG_ID_KEY, pkgId.toString())
                    intent.putExtra(PKG_NO_KEY, pkgNo)
                    mContext.startActivity(intent)
                }
            })
        }

        /**
         * These keys are shared between the launch helpers and onCreate, so renaming one side
         * breaks the link.
         */
        val TASK_ID_KEY = "task_id"
        val STREET_NAME_KEY = "street_name"
        val FAST_MODEL_KEY = "fast_model"

        val FROM_SOURCE_KEY = "from_source"
        val PKG_ID_KEY = "pkg_id"
        val PKG_NO_KEY = "pkg_NO"
    }

    /**
     * Not read anywhere in this class.
     */
    private val POI_ID_KEY = "poiid"
    private val EMPTY_VALUE = ""
}
