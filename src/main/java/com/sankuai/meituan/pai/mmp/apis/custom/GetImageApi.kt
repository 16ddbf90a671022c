package com.sankuai.meituan.pai.mmp.apis.custom

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.ArrayMap
import android.widget.Toast
import com.dianping.codelog.NovaCodeLog
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.edfu.cardscanner.CardScannerManager
import com.meituan.android.edfu.cardscanner.config.ScanConfig
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult
import com.meituan.android.privacy.interfaces.Privacy
import com.meituan.mmp.lib.HeraActivity
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.lib.config.AppConfig
import com.meituan.mmp.main.ApiParams
import com.meituan.mmp.main.IApiCallback
import com.meituan.msi.privacy.permission.MsiPermissionGuard
import com.meituan.msi.util.file.FileUtil
import com.meituan.banma.base.common.ThreadManager
import com.meituan.poi.camera.CameraManager
import com.meituan.poi.camera.anticheat.AntiCheatBin
import com.meituan.poi.camera.anticheat.AntiCheatManager
import com.meituan.poi.camera.anticheat.CameraConfig
import com.meituan.poi.camera.anticheat.CaptureParams
import com.meituan.poi.camera.anticheat.ImageBin
import com.meituan.poi.camera.anticheat.MultiImgManager
import com.meituan.poi.camera.privacy.CameraPrivacy
import com.meituan.poi.camera.ui.CameraCallback
import com.meituan.poi.camera.ui.imageselect.ImageSelectBridge
import com.meituan.poi.camera.ui.imageselect.ImageSelector
import com.meituan.poi.camera.utils.CameraLauncher
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.camera.OptimizationCameraActivity
import com.sankuai.meituan.pai.flutter.ImagePicker
import com.sankuai.meituan.pai.location.LocationRecorderImpl
import com.sankuai.meituan.pai.location.RealTimeLocation
import com.sankuai.meituan.pai.opencamera.paicamera.PaiCamera
import com.sankuai.meituan.pai.opencamera.paicamera.PaiImageBin
import com.sankuai.meituan.pai.opencamera.paicamera.PaiTaskInfo
import com.sankuai.meituan.pai.opencamera.paicamera.PoiPaiCameraMaskView
import com.sankuai.meituan.pai.util.AdbUtils
import com.sankuai.meituan.pai.util.ExifReader
import com.sankuai.meituan.pai.util.ImageInfo
import com.sankuai.meituan.pai.util.ImageNewUtils
import com.sankuai.meituan.pai.util.StorageUtil
import com.sankuai.meituan.pai.util.TimeUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.Serializable
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetImageApi : ApiFunction<GetImageApi.GetImageBean, Empty>() {

    /**
     * Replaced on every onInvoke and read later by the listener, so the result of any screen goes
     * to the callback of the most recent invocation.
     */
    var callback: IApiCallback? = null
    /**
     * Kept so that onError can still read allowMultiPhoto, taskParams and floor once the camera
     * has closed.
     */
    var bean: GetImageBean? = null
    /**
     * Used to post launchRecognizer onto the main looper, whichever thread delivers the permission
     * result.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // poi定制的错误码
    private val modeErrorCode = 501
    private val selectErrorCode = 502
    private val cameraPermissionCode = 503
    private val notSupportedCode = 504
    /**
     * The code used by most failures: a null activity, empty results, a cancelled picker and any
     * error passed through onError.
     */
    private val defaultErrorCode = 505
    //相册存储权限
    private val storagePermissionCode = 506

    //相机识别配置
    private val recognizeConfig: ScanConfig =
        ScanConfig.Builder().setScanType(9).setBusinessId(124).setCameraMode(1)
            .setExtraConfig(null)
            .setAppId(PaiApplication.APP_ID.toString())
            .build()

    //相机配置
    private val normalRecognizeConfig =
        ScanConfig.Builder().setScanType(9).setBusinessId(124).setCameraMode(1)
            .setExtraConfig(null)
            .setAppId(PaiApplication.APP_ID.toString())
            .build()

    /**
     * Copied from the bean in onInvoke. It must be set before a screen returns, because
     * recognizeListener picks the result handler by this value and cameraType.
     */
    var mode: String? = ""
    var cameraType: String? = ""

    // 相机识别回调
    private val recognizeListener: CameraCallback = object : CameraCallback() {
        // Ignores both parameters and routes by the stored mode. Normal, normalWithGallery, rect
        // and gallery results go to handleMultiImages and enhanced results go to
        // handleSingleCapture. "inspect" answers nothing, and unknown values fail with 501.
        override fun onResult(type: Int, bean: RecognizeResult?) {
            when (mode) {
                "camera" -> when (cameraType) {
                    "normal","normalWithGallery" -> {
                        handleMultiImages()
                    }

                    "rect" -> {
                        handleMultiImages()
                    }
                    "enhanced" -> {
                        handleSingleCapture()
                    }
                    else -> callback?.onFail(codeJson(modeErrorCode, "error cameraType"))
                }

                "gallery" -> {
                    handleMultiImages()
                }

                "inspect" -> {
                }
                else -> callback?.onFail(codeJson(modeErrorCode, "error mode"))
            }
        }

        // When the camera left images in state 1 and multi-photo was allowed, the pending paths in
        // PoiPaiCameraMaskView.multiPaths are uploaded on a background thread under the task's
        // poiId and floor. The call then fails with 505 and the listener unregisters itself.
        override fun onError(i: Int, message: String) {
            if (MultiImgManager.getInstance().state == 1) {
                if (bean != null && bean!!.allowMultiPhoto) {
                    val poiId: String = bean?.taskParams?.get("poiId")?.toString() ?: ""
                    val floor: String = bean?.floor ?: ""
                    if (PoiPaiCameraMaskView.multiPaths.isNotEmpty()) {
                        // poiId falls back to an empty string when taskParams or its "poiId" entry
                        // is missing.
                        ThreadManager.execute2(PendingPathsTask(poiId, floor))
                    }
                }
            }
            callback?.onFail(codeJson(defaultErrorCode, message))
            CardScannerManager.getInstance().removeCallback(this)
        }

        override fun onStart() {

        }

        override fun onFinish() {

        }

        override fun onCameraClose() {


        }

    }

    /**
     * State 1 holds image bins written by the cameras, and state 2 holds file paths written by the
     * gallery picker. Any other state is reported as a cancel. Each returned item has localId,
     * realPath and extraInfo.
     */
    private fun handleMultiImages() {
        if (MultiImgManager.getInstance().state == 1) {
            // Iterates over a copy, so later changes to the manager's list do not affect this
            // loop. Only the first element is checked for null.
            val bins = ArrayList(MultiImgManager.getInstance().imageBins)
            if (bins.isEmpty() || bins[0] == null) {
                callback?.onFail(codeJson(defaultErrorCode, "imageBins is null"))
                return
            }
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            for (ib in bins) {
                var location: Location? = ib.location
                if (location == null) {
                    NovaCodeLog.logInfo(ImagePicker::class.java, "handleMultiNormalResult userLocation is null")
                    // A bin with no location of its own falls back to the current real-time
                    // location.
                    location = RealTimeLocation.getInstance(activity).location
                }
                var realPath: String
                var cacheUrl: String
                var locationHistoryList = ""
                // A PaiImageBin whose path ends in ".jpg.pai.jpg" was already processed by the
                // camera. Its path and history are reused, and cacheUrl comes from locationSource.
                // A bin whose locationSource is empty therefore fails the non-empty check below
                // and is dropped.
                if (ib is PaiImageBin && ib.getImgPath().endsWith(".jpg.pai.jpg")) {
                    val paiImageBin: PaiImageBin = ib as PaiImageBin
                    locationHistoryList = paiImageBin.locationHistoryList
                    cacheUrl = paiImageBin.locationSource

                    //已处理过的图片直接使用，不需要再处理
                    realPath = ib.getImgPath()
                } else {
                    // Other images go through getImageInfo, which supplies both the thumbnail path
                    // used as cacheUrl and the real path.
                    val fileParam = ImageNewUtils.getImageInfo(activity, ib.getImgPath(), location)
                    cacheUrl = fileParam.thumbPath
                    realPath = fileParam.realPath
                }
                val absTrace: String? = LocationRecorderImpl.getInstance().getLocationHistory()
                // The recorder's trace is only a fallback: it is used when the bin brought no
                // history of its own.
                if (locationHistoryList.isEmpty() && absTrace != null) {
                    locationHistoryList = absTrace
                }
                // Writes the resolved values back so getImageInfoMap below reads the final path
                // and history.
                if (ib is PaiImageBin) {
                    val paiImageBin: PaiImageBin = ib as PaiImageBin
                    paiImageBin.setLocationHistoryList(locationHistoryList)
                    paiImageBin.setImgPath(realPath)

                }
                // Checked inside the loop, so a null activity fails the whole call and drops items
                // that were already built.
                if (activity == null) {
                    callback?.onFail(codeJson(defaultErrorCode, "activity is null!"))
                    return
                }
                val localId: String =
                    copyImageToCache(activity, CameraManager.getInstance().privacyToken, realPath, getAppConfig())
                // An item with an empty realPath, cacheUrl or localId is skipped silently. If
                // every item is skipped, the empty array is handled below.
                if (!TextUtils.isEmpty(realPath) && !TextUtils.isEmpty(cacheUrl) && !TextUtils.isEmpty(localId)) {
                    val keyMap = JSONObject()
                    keyMap.put("localId", localId)
                    keyMap.put("realPath", realPath)
                    // For a PaiImageBin, getImageInfoMap reads the path and history written back
                    // above. Other bins get a map built here from their sensor readings and the
                    // resolved location.
                    val extraInfo: Map<*, *> = if (ib is PaiImageBin) ImageNewUtils.getImageInfoMap(
                        ib as PaiImageBin
                    ) else {
                        val tempMap: MutableMap<String, Any?> = ArrayMap()
                        tempMap["path"] = realPath
                        tempMap["lat"] = location!!.latitude.toString()
                        tempMap["lng"] = location.longitude.toString()
                        tempMap["hasRotate"] = ib.isImgHasRotate()
                        tempMap["cameraZoom"] = ib.getImgZoom()
                        tempMap["pitch"] = ib.getImgPitch()
                        tempMap["yaw"] = ib.getImgYam()
                        tempMap["roll"] = ib.getImgRoll()
                        tempMap["magneticHeading"] = ib.getImgDirection()
                        tempMap["locationHistoryList"] = locationHistoryList
                        // filmingTime and shootingTime record when this result is handled, not
                        // when the photo was taken. shootingTime is in seconds, while locationTime
                        // keeps the Location's own value.
                        tempMap["filmingTime"] = TimeUtils.stampToDate(System.currentTimeMillis())
                        tempMap["locationSource"] =
                            if (location.extras != null) location.extras!!.getString("from") else ""
                        tempMap["locationTime"] = location.time
                        tempMap["locationAccuracy"] = location.accuracy
                        tempMap["shootingTime"] = System.currentTimeMillis() / 1000
                        // The mock flag comes from the current real-time location, which may
                        // differ from the location attached to this image.
                        val mtLocation: Location? =
                            RealTimeLocation.getInstance(PaiApplication.getInstance()).location
                        // With no location, the image is reported as not mocked.
                        if (mtLocation == null)
                            tempMap["isMock"] = false
                        else
                            tempMap["isMock"] = mtLocation.isFromMockProvider()
                        tempMap["isADB"] =
                            AdbUtils.isAdbEnabled(PaiApplication.getInstance())
                        tempMap
                    }
                    keyMap.put("extraInfo", JSONObject(extraInfo))
                    jsonArray.put(keyMap)
                }
            }
            jsonObject.put("images", jsonArray)
            // Every bin was dropped, so the user sees a compression-failure toast and the caller
            // gets 505.
            if (jsonArray.length() == 0) {
                Toast.makeText(activity, R.string.take_photo_tips_compress_fail, Toast.LENGTH_SHORT)
                    .show()
                callback?.onFail(codeJson(defaultErrorCode, "imageBins is null"))
            } else {
                callback?.onSuccess(jsonObject)
            }
        } else if (MultiImgManager.getInstance().state == 2) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            val picFiles: List<String>? = MultiImgManager.getInstance().imagePaths
            // A cancelled picker stores null paths, and that case ends here with "no image
            // selected".
            if (picFiles == null || picFiles.isEmpty()) {
                callback?.onFail(codeJson(defaultErrorCode, "no image selected"))
                return
            }
            for (filePath in MultiImgManager.getInstance().imagePaths) {
                val localId: String =
                    copyImageToCache(activity, CameraManager.getInstance().privacyToken, filePath, getAppConfig())
                val item = JSONObject()
                item.put("localId", localId)
                item.put("realPath", filePath)
                val extraInfo = JSONObject()
                try {
                    // Only JSONException is caught here. Whatever readLocation does for a file
                    // without GPS data is passed through unchanged.
                    val location = ExifReader.readLocation(filePath)
                    extraInfo.put("lat", location.latitude)
                    extraInfo.put("lng", location.longitude)
                    extraInfo.put("locationAccuracy", location.accuracy.toFloat())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                item.put("extraInfo", extraInfo)
                jsonArray.put(item)
            }
            jsonObject.put("images", jsonArray)
            callback?.onSuccess(jsonObject)
        } else {
            callback?.onFail(codeJson(defaultErrorCode, "user cancel or no image"))
        }
    }

    /**
     * Handles the enhanced recognizer's single result. It returns exactly one item that carries
     * the capture's sensor values, the current location and detectInfo built from the same bin.
     */
    private fun handleSingleCapture() {
        val bin: AntiCheatBin? = AntiCheatManager.getInstance().antiCheatBin
        if (bin == null || bin.imgPath == null || bin.imgPath.isEmpty()) {
            callback?.onFail(codeJson(defaultErrorCode, "return empty picture"))
            return
        }

        if (activity == null) {
            callback?.onFail(codeJson(defaultErrorCode, "activity is null!"))
            return
        }
        // With no callback, no result is built, but the listener is still unregistered at the end.
        if (callback != null) {
            // The coordinates come from the current real-time location, not from the bin.
            val location: Location =
                RealTimeLocation.getInstance(activity).location
            // saveImage is called with the bin before buildImageInfo reads the same path.
            ImagePicker.saveImage(
                bin.imgPath,
                bin
            )
            // buildImageInfo supplies realPath from getImageInfo and localId from
            // copyImageToCache.
            val info =
                buildImageInfo(
                    activity, CameraManager.getInstance().privacyToken, bin.imgPath,
                    getAppConfig(), location
                )
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            val item = JSONObject()
            item.put("localId", info.localId)
            item.put("realPath", info.realPath)
            val extraJson = JSONObject()
            try {
                extraJson.put("zoom", bin.imgZoom)
                extraJson.put("yaw", bin.imgYam)
                extraJson.put("pitch", bin.imgPitch)
                extraJson.put("roll", bin.imgRoll)
                extraJson.put("magneticHeading", bin.imgDirection)
                extraJson.put("lat", location.latitude)
                extraJson.put("lng", location.longitude)
                extraJson.put(
                    "locationSource",
                    if (location.extras != null) location.extras!!.getString("from") else ""
                )
                extraJson.put("locationTime", location.time)
                extraJson.put("locationAccuracy", location.accuracy.toFloat())
                extraJson.put("filmingTime", TimeUtils.stampToDate(System.currentTimeMillis()))
                val mtLocation: Location? =
                    RealTimeLocation.getInstance(PaiApplication.getInstance()).location
                if (mtLocation == null)
                    extraJson.put("isMock", false)
                else
                    extraJson.put("isMock", mtLocation.isFromMockProvider)
                extraJson.put(
                    "isADB",
                    AdbUtils.isAdbEnabled(PaiApplication.getInstance())
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            item.put("extraInfo", extraJson)
            item.put(
                "detectInfo",
                CameraLauncher.buildDetectInfo(bin)
            )
            jsonArray.put(item)
            jsonObject.put("images", jsonArray)
            callback?.onSuccess(jsonObject)
        }
        // Runs on every path that gets past the two early returns, so a later recognizer launch
        // must register the listener again.
        CardScannerManager.getInstance().removeCallback(recognizeListener)
    }

    /**
     * Parameters of a getImage call. mode and cameraType choose the screen, and the other fields
     * configure it.
     */
    open class GetImageBean : ApiParams {
        var sceneToken: String = ""
        /**
         * A blank value makes onInvoke use StorageUtil.getPublicDir() instead.
         */
        var imageFile: String = ""

        /**
         * Passed to CaptureParams along with allowMultiPhoto for the normal camera.
         */
        var multiPhotoNum: Int = 1
        var maxSelectedNum: Int = 1
        //是否支持多图
        var allowMultiPhoto = false
        //卖场楼层
        var floor: String = ""

        //支持定制化的直接透传参数
        var taskParams: Map<String, Any>? = null

        //distance check
        var distance: Int = 300
        /**
         * Copied with distance (default 300) into PaiTaskInfo, which the normal camera receives
         * together with the task coordinates.
         */
        var checkDistance: Boolean = false

        //感知敏感版识别,业务自定
        var enhancedConfig: Any? = null

        /**
         * Recognized values are "camera", "gallery" and "inspect". Anything else fails with 501.
         */
        var mode: String = ""
        /**
         * Used only when mode is "camera". The accepted values are "normal", "normalWithGallery",
         * "rect" and "enhanced".
         */
        var cameraType: String = ""

        //当前业务,是否需要定位信息
        var requireLocation: String = ""
    }

    /**
     * Entry point. It validates the call, stores the invocation state the listener depends on,
     * then opens one screen. The result arrives later through recognizeListener, except for
     * immediate failures.
     */
    override fun onInvoke(apiName: String, bean: GetImageBean?, callback: IApiCallback) {
        // A different API name fails with code -1 before any state is stored.
        if (GET_IMAGE_API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
            return
        }
        // Stored before the activity and bean checks, so the listener keeps the latest callback
        // even when this call fails early.
        this.callback = callback
        if (activity == null) {
            callback.onFail(codeJson(defaultErrorCode, "activity is null!"))
            return
        }
        if (bean == null) {
            callback.onFail(codeJson(defaultErrorCode, "data of param is null!"))
            return
        }
        // Location updates start before any screen opens, because every result handler later reads
        // RealTimeLocation.
        RealTimeLocation.getInstance(PaiApplication.getInstance()).startLocation()
        var sceneToken: String
        var maxSelectedNum: Int
        var imageFile: String
        var enhancedConfig: Any?
        this.bean = bean
        mode = bean.mode
        cameraType = bean.cameraType
        sceneToken = bean.sceneToken
        enhancedConfig = bean.enhancedConfig
        maxSelectedNum = bean.maxSelectedNum
        // For example, an empty or whitespace-only imageFile turns into the public directory path.
        imageFile = if (!bean.imageFile.isBlank()) bean.imageFile else StorageUtil.getPublicDir()
        // Stored globally because copyImageToCache and copyFile read the token from
        // CameraManager.
        CameraManager.getInstance().setSceneToken(sceneToken)
        // Every recognized branch returns. Only a mode that matches none of them falls through to
        // the 501 failure below.
        when (mode) {
            "camera" -> when (cameraType) {
                "normal"-> {
                    //普通相机，普通环境下使用
                    startNormalCamera(false, maxSelectedNum, imageFile, bean)
                    return
                }
                "normalWithGallery"->{
                    startNormalCamera(true, maxSelectedNum, imageFile, bean)
                    return
                }
                "rect" -> {
                    //矩形相机
                    openRectCamera()
                    return
                }
                "enhanced" -> {
                    //感知敏感版
                    requestEnhancedCapture(sceneToken, callback, enhancedConfig)
                    return
                }
                else -> {
                    callback.onFail(codeJson(modeErrorCode, "error cameraType"))
                    return
                }
            }

            "gallery" -> {
                openGalleryPicker(imageFile, maxSelectedNum)
                return
            }

            "inspect" -> {
                // "inspect" returns without calling the callback at all.
                return
            }
            else -> {

            }
        }
        callback.onFail(codeJson(modeErrorCode, "error mode"))
    }


    /** 打开图库选取图片 */
    private fun openGalleryPicker(dirName: String, maxSelectedNum: Int) {
        val intent = Intent()
        intent.setPackage(activity.packageName)
        intent.data = Uri.parse("poi://imageselect")
        intent.putExtra("dir_name", dirName)
        intent.putExtra("max_size", maxSelectedNum as Serializable?)
        // With any other activity type nothing opens, and the callback is never called.
        if (activity is FragmentActivity) {
            ImageSelector.with(activity  as FragmentActivity).startForResult(
                intent,
                1001,
                object : ImageSelectBridge.ResultListener {
                    override fun onResult(resultCode: Int, data: Intent?) {
                        val manager = MultiImgManager.getInstance()
                        // State 2 is set before the paths, so handleMultiImages reads the gallery
                        // branch even when the user cancelled.
                        manager.state = 2
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            // 获取返回的图片列表
                            val picFiles = data.getStringArrayListExtra("image_list")
                            // The selected paths arrive in the "image_list" string array extra.
                            MultiImgManager.getInstance().imagePaths = picFiles
                        } else {
                            MultiImgManager.getInstance().imagePaths = null
                        }
                        // The result is routed through the listener, which reaches
                        // handleMultiImages only because mode is "gallery".
                        this@GetImageApi.recognizeListener.onResult(0, null)
                    }

                })
        }
    }
    /**
     * 打开矩形相机
     */
    private fun openRectCamera() {
        // Opens the camera activity with rectangle recognition switched on. Its result is turned
        // into a single ImageBin in MultiImgManager.
        val itlxIntent = Intent(context, OptimizationCameraActivity::class.java)
        itlxIntent.putExtra("PARAM_RECOGNIZE_RECTANGLE", true)
        itlxIntent.putExtra("PARAM_REQUEST_CODE", 311)
        itlxIntent.putExtra("PARAM_FILE_PATH", "")

        if (activity is FragmentActivity) {
            ImageSelector.with(activity as FragmentActivity).startForResult(
                itlxIntent,
                1001,
                object : ImageSelectBridge.ResultListener {
                    override fun onResult(resultCode: Int, data: Intent?) {
                        var state = MultiImgManager.getInstance()
                        // State 1 tells handleMultiImages to read imageBins instead of imagePaths.
                        state.state = 1

                        val imageBins =
                            MultiImgManager.getInstance().imageBins
                        // Clears the shared list, so only this capture is reported.
                        imageBins.clear()
                        val imageBin = ImageBin()
                        // The photo path is read from "file_name" in the "photo_util" storage,
                        // with an empty default. It is not taken from the result intent.
                        val file: String =
                            CIPStorageCenter.instance(activity, "photo_util")
                                .getString("file_name", "")
                        imageBin.imgPath=(file)
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            // Sensor extras that are missing default to 0.0. Yaw is read from the
                            // "yam" key.
                            imageBin.setImgPitch(data.getDoubleExtra("pitch", 0.0))
                            imageBin.setImgRoll(data.getDoubleExtra("roll", 0.0))
                            imageBin.setImgYam(data.getDoubleExtra("yam", 0.0))
                            imageBin.setImgDirection(data.getDoubleExtra("direction", 0.0))
                            imageBin.setImgZoom(data.getDoubleExtra("zoom", 0.0))
                            imageBins.add(imageBin)
                            MultiImgManager.getInstance().imageBins = (imageBins)
                            this@GetImageApi.recognizeListener.onResult(0, null)
                        } else {
                            // A cancel or a missing intent goes through onError, so the caller
                            // gets 505 with "user cancel".
                            this@GetImageApi.recognizeListener.onError(-1, "user cancel")
                        }
                    }

                })

        }

    }

    /**
     * 打开普通相机，带上任务的门店、楼层和位置信息
     */
    private fun startNormalCamera(
        withGallery: Boolean,
        maxSelectedNum: Int,
        imageFile: String,
        bean: GetImageBean
    ) {
        // The normal camera writes to a fresh UUID-named .jpg in the public directory and reports
        // through recognizeListener.
        val builder = CaptureParams.Builder()
        builder.cameraMode(1).withGallery(withGallery).imageDir(imageFile).maxSelectedNum(maxSelectedNum)
            .allowMultiPhoto(bean.allowMultiPhoto).multiPhotoNum(bean.multiPhotoNum)
            .imagePath(newImagePath(true))
        val taskInfo = PaiTaskInfo()
        // Task identity and target coordinates come from taskParams. poiId defaults to an empty
        // string, and taskLat or taskLng default to 0.0 when missing.
        taskInfo.poiId = bean.taskParams?.get("poiId")?.toString() ?: ""
        taskInfo.floor = bean.floor
        val taskLocation = Location("")
        taskLocation.latitude = bean.taskParams?.get("taskLat")?.toString()?.toDouble() ?: 0.0
        taskLocation.longitude = bean.taskParams?.get("taskLng")?.toString()?.toDouble() ?: 0.0
        taskInfo.location = taskLocation
        taskInfo.checkDistance = bean.checkDistance
        taskInfo.distance = bean.distance
        // Results from this camera reach recognizeListener, which routes them by cameraType
        // "normal" or "normalWithGallery".
        PaiCamera.open(recognizeListener, activity, normalRecognizeConfig, builder.build(), taskInfo)
    }

    /**
     * 感知敏感版相机
     */
    private fun requestEnhancedCapture(
        sceneToken: String?,
        callback: IApiCallback,
        eConfig: Any?
    ) {
        // The enhanced path needs a scene token. A null or empty token fails immediately with code
        // 440.
        if (sceneToken == null || sceneToken.isEmpty()) {
            callback.onFail(codeJson(440, "sceneToken is null!"))
            return
        }
        // The token is set in both CameraPrivacy and CameraManager before any camera
        // configuration.
        CameraPrivacy.setSceneToken(sceneToken)
        CameraManager.getInstance().setSceneToken(sceneToken)
        // A negative businessId is treated as not yet configured, so a default configuration is
        // applied first.
        if (CameraManager.getInstance().businessId < 0) {
            val config = CameraConfig.Builder()
                .setBusinessId(124)
                .setBizName("map_poi")
                .setActivity(activity)
                .build()
            CameraManager.getInstance().setCameraConfig(config)
            CameraManager.getInstance().setSceneConfigured(false)
        }
        // The check is repeated after configuring, so the call fails with 505 if businessId is
        // still negative or appId is empty.
        if (CameraManager.getInstance().businessId < 0 || TextUtils.isEmpty(
                CameraManager.getInstance().appId
            )
        ) {
            callback.onFail(codeJson(defaultErrorCode, "appID or businessId is not valid!"))
            return
        }
        // Enhanced captures go to a fresh UUID-named .jpg in the private directory.
        CameraManager.getInstance().imagePath = newImagePath(false)
        // Every scope maps to the same privacy token, but only the keys are passed to the
        // permission request.
        val scopePermissions = HashMap<String, String>()
        scopePermissions["Storage.write"] = CameraManager.getInstance().privacyToken
        scopePermissions["Storage.read"] = CameraManager.getInstance().privacyToken
        scopePermissions["Camera"] = CameraManager.getInstance().privacyToken
        val permissions = scopePermissions.keys.toTypedArray()
        requestPermissions(permissions, sceneToken,
            object : MsiPermissionGuard.PermissionCallback {
                override fun onResult(
                    requestCode: String?,
                    permissions: Array<String>?,
                    grantResults: IntArray?,
                    error: String?
                ) {
                    // The recognizer launch is posted to the main handler, so it runs on the main
                    // looper.
                    if (MsiPermissionGuard.isAllGranted(grantResults)) {
                        mainHandler.post { launchRecognizer(activity, eConfig) }
                    } else {
                        // The first missing permission decides the error code: 503 for Camera, 506
                        // for storage. HashMap iteration order is unspecified, so when several are
                        // missing, which code is reported is not fixed.
                        for (permission in scopePermissions.keys) {
                            if (!hasPermission(permission, sceneToken)) {
                                var code = defaultErrorCode
                                var msg = "permission is not valid"
                                when (permission) {
                                    "Camera" -> {
                                        code = cameraPermissionCode
                                        msg = "camera permission is unauthorized"
                                    }
                                    "Storage.write", "Storage.read" -> {
                                        code = storagePermissionCode
                                        msg = "storage permission is unauthorized"
                                    }
                                    else -> {
                                    }
                                }
                                callback.onFail(codeJson(code, msg))
                                return
                            }
                        }
                        // Reached when the grant results were not all granted but every permission
                        // now checks as granted.
                        callback.onFail(
                            codeJson(
                                defaultErrorCode,
                                "permission is not valid, but don't know which"
                            )
                        )
                    }
                }
            })
    }

    private fun requestPermissions(
        permissions: Array<String>, context: String,
        permissionResultCallback: MsiPermissionGuard.PermissionCallback
    ) {
        // Only a HeraActivity can ask for permissions. Any other activity gets the callback at
        // once with null grant results and an error message.
        if (activity is HeraActivity) {
            (activity as HeraActivity).requestPrivacyPermissions(permissions, context, permissionResultCallback)
        } else {
            permissionResultCallback.onResult(
                context,
                permissions,
                null,
                "innerContext or msiPermissionGuard is null"
            )
        }
    }

    /**
     * Returns false when there is no context, without asking MsiPermissionGuard.
     */
    private fun hasPermission(permission: String, context: String): Boolean {
        return getContext() != null && MsiPermissionGuard.isGranted(
            activity,
            permission,
            context
        )
    }

    /**
     * The enhanced config, when it is a map, can override the scan type and turn on OCR.
     */
    private fun launchRecognizer(activity: Activity, o: Any?) {
        var type: Int = 9
        var openOcr = false

        if (o is Map<*, *>) {
            val eConfig = o
            // Elvis binds looser than plus, so a missing "type" gives "" + 9, which is "9". For
            // example, {"type": 3, "isOpenOcr": "true"} gives type 3 with OCR on.
            type = Integer.valueOf(eConfig["type"]?.toString() ?: "" + type)
            openOcr = "true" == eConfig["isOpenOcr"]?.toString() ?: "false"
        }
        // The OCR flag is stored on the shared CameraManager before the scan starts.
        CameraManager.getInstance().setOcrEnabled(openOcr)
        val config = ScanConfig.Builder().setScanType(type).setBusinessId(
            CameraManager.getInstance().businessId
        )
            .setCameraMode(1)
            .setAppId(CameraManager.getInstance().appId)
            .setExtraConfig(null)
            .build()

        // The scanner reports through recognizeListener, where cameraType "enhanced" leads to
        // handleSingleCapture.
        CameraLauncher.launch(recognizeListener, activity, config)
    }


    /**
     * localId is replaced by the cache reference of the processed realPath, not of the original
     * filePath.
     */
    private fun buildImageInfo(
        activity: Activity,
        token: String,
        filePath: String,
        appConfig: AppConfig,
        location: Location
    ): ImageInfo {
        val item: ImageInfo = ImageNewUtils.getImageInfo(activity, filePath, location)
        val cacheUrl: String =
            copyImageToCache(activity, token, item.realPath, appConfig)
        item.localId = cacheUrl
        return item
    }

    private fun copyImageToCache(
        activity: Activity,
        token: String,
        filePath: String?,
        appConfig: AppConfig
    ): String {
        if (filePath == null) return ""
        val invalidReturn = filePath
        var inputStream: InputStream? = null
        var dotFileType: String? = null
        var fileName = ""
        // This only matches when d() returns the directory with a trailing separator, because
        // parentPath always ends with one.
        val innerPath = appConfig.d(activity)
        val file = File(filePath)
        if (file.parentFile != null) {
            val parentPath = file.parentFile.absolutePath + File.separator
            if (TextUtils.equals(parentPath, innerPath)) {
                return "wdfile://" + file.name
            }
        }
        // For a content URI, the digest is taken from one stream and a fresh stream is opened
        // afterwards for copying, since hashing has read the first one.
        if (filePath.startsWith("content://")) {
            val uri = Uri.parse(filePath)
            try {
                val contentResolver =
                    Privacy.createContentResolver(activity, token)!!
                inputStream = contentResolver.openInputStream(uri)
                val contentResolver1 =
                    Privacy.createContentResolver(activity, token)!!
                val mimeType = contentResolver1.getType(uri)
                if (inputStream == null) return ""
                // For example, "image/png" becomes ".png". With no MIME type, the copy gets no
                // extension.
                if (mimeType != null) dotFileType = "." + mimeType.replace("image/", "")
                fileName = FileUtil.getStreamDigest(inputStream)
                val contentResolver2 =
                    Privacy.createContentResolver(activity, token)!!
                inputStream = contentResolver2.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else {
            dotFileType = FileUtil.getExtension(filePath)
            val file = File(filePath)
            fileName = FileUtil.getFileDigest(file)
        }
        // For example, digest "ab12" with type ".jpeg" gives "tmp_ab12.jpeg". Identical content
        // always maps to the same name.
        val copyFileName = "tmp_$fileName${dotFileType ?: ""}"
        // A copy that already exists is reused, and the open stream is closed because it will not
        // be read.
        if (File(innerPath + copyFileName).exists()) {
            inputStream?.close()
            return "wdfile://$copyFileName"
        }
        val destFile = File(appConfig.d(activity), copyFileName)
        // Content URIs are copied from the stream. Plain paths are copied through
        // FileUtil.copyFile with the privacy token.
        val isCopied: Boolean = if (inputStream != null) {
            FileUtil.copyToFile(inputStream, destFile.absolutePath)
        } else {
            FileUtil.copyFile(
                filePath,
                destFile.absolutePath,
                CameraManager.getInstance().privacyToken
            )
        }
        return if (!isCopied) invalidReturn else "wdfile://$copyFileName"
    }

    /**
     * true chooses the public directory for the normal camera, and false chooses the private one
     * for enhanced capture. A random UUID keeps the file names distinct.
     */
    private fun newImagePath(assignUrl: Boolean): String {
        return ((if (assignUrl) StorageUtil.getPublicDir() else StorageUtil.getPrivateDir()) +
                UUID.randomUUID().toString() + ".jpg")
    }

    companion object {
        /**
         * onInvoke rejects any apiName that is not equal to this.
         */
        const val GET_IMAGE_API_NAME = "getImage"
    }
}
