/*
 * Drives a camera task page for one store: it fetches the store's location and task components,
 * keeps the captured photos, checks each photo's distance from the store, and then saves or
 * submits the task to the server. loadTask chains two requests, a basic-info request and then a
 * detail request, and publishes the results through LiveData that the page observes. The photo
 * list inside each TakePicComponent is shared state: validatePhoto writes it, and uploadPhotos and
 * applyUploadedUrls read it and fill in its URLs before saveTask serialises it. The page is told
 * to close by posting DESTROY to pageState.
 */
package com.sankuai.meituan.pai.taskinfo.camera

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.dianping.dataservice.mapi.h
import com.dianping.dataservice.mapi.o
import com.dianping.model.SimpleMsg
import com.google.gson.Gson
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.meituan.poi.camera.utils.CameraLog
import com.sankuai.meituan.mapsdk.maps.model.LatLng
import com.sankuai.meituan.pai.apimodel.PoiTaskRequest
import com.sankuai.meituan.pai.apimodel.TaskDetailRequest
import com.sankuai.meituan.pai.apimodel.TaskSaveRequest
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.common.BaseConfigCommon
import com.sankuai.meituan.pai.data.TaskDataHelper
import com.sankuai.meituan.pai.location.CellStationUtils
import com.sankuai.meituan.pai.location.RealTimeLocation
import com.sankuai.meituan.pai.locationUtil.LocationUtils2
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.model.ImageUploadRes
import com.sankuai.meituan.pai.model.PaipaiRes
import com.sankuai.meituan.pai.model.RenderTaskBasicRes
import com.sankuai.meituan.pai.model.TaskComp
import com.sankuai.meituan.pai.model.TaskDetailMergeRes
import com.sankuai.meituan.pai.permissionhelper.ActivityUtils
import com.sankuai.meituan.pai.taskinfo.model.PhotoInfo2
import com.sankuai.meituan.pai.taskinfo.model.TakePicComponent
import com.sankuai.meituan.pai.taskinfo.model.TaskCameraState
import com.sankuai.meituan.pai.taskinfo.model.TaskCompCode
import com.sankuai.meituan.pai.taskinfo.model.TaskComponent
import com.sankuai.meituan.pai.util.DeviceInfoUtils
import com.sankuai.meituan.pai.util.ImageUploader
import com.sankuai.meituan.pai.util.MapiServiceHolder
import com.sankuai.meituan.pai.util.ToastUtils
import org.json.JSONObject

class TaskCameraViewModel : ViewModel() {
    private val TAG = "TaskCameraViewModel"
    /**
     * Starts at 1 and is replaced by the server value in loadTask, which may be null; it is sent
     * back in buildLocationParams.
     */
    private var branchCityCnt: Int? = 1
    /**
     * Task mode this page handles: loadTask compares the server's doTaskMode with it, and the save
     * request and tracking events report it.
     */
    private val taskMode = 1

    companion object {
        const val STATE_NONE = 0
        const val STATE_LOADING = 1
        const val STATE_SUBMITTING = 2
        const val RESULT_NO_TAKE_PIC_COMP = 3
        const val STATE_EXTRA = 4
        /**
         * Divisor for the server's integer coordinates, e.g. lat 39904200 becomes 39.9042 degrees.
         */
        const val COORD_SCALE = 1_000_000.0
    }

    // 页面状态

    val taskItems = MutableLiveData<ArrayList<TaskComponent>>()
    val loading = MutableLiveData<Boolean>()
    val pageState = MutableLiveData<TaskCameraState>()
    val currentIndex = MutableLiveData<Int>()
    val multiCity = MutableLiveData<Boolean>()
    val branchDistance = MutableLiveData<Int>()
    /**
     * Never given a value in init, so it stays null until loadTask posts the server's default
     * check distance.
     */
    val defaultCheckDistance = MutableLiveData<Int>()

    // 任务信息
    var taskIds: LongArray = longArrayOf()
    var poiId: String = ""
    var poiLatLng: LatLng? = null
    /**
     * Set only through markHasRetake and sent as operationInfo.hasRetake on save or submit.
     */
    var hasRetake = false

    // 上传器
    val uploader = ImageUploader()


    // 页面信息
    val pageInfoKey: String = AppUtil.generatePageInfoKey(this)

    /**
     * Seeds every LiveData except defaultCheckDistance so observers and the getters below see
     * non-null values before loadTask returns.
     */
    init {
        taskItems.value = arrayListOf()
        loading.value = false
        pageState.value = TaskCameraState.TAKE_PIC
        currentIndex.value = 0
        multiCity.value = false
        branchDistance.value = 1000
    }

    /**
     * Falls back to a new empty list, so callers can iterate without null checks; items added to
     * that fallback are not stored.
     */
    private fun getTaskItemsValue(): ArrayList<TaskComponent> {
        return taskItems.value ?: arrayListOf()
    }


    /**
     * Collects image paths from every TakePicComponent in list order; any other component type
     * contributes nothing, and an empty task list gives an empty list.
     */
    fun getPhotoPaths(): ArrayList<String> {
        val paths = arrayListOf<String>()

        getTaskItemsValue().forEach {
            if (it is TakePicComponent) {
                for (photo in it.photos) {
                    paths.add(photo.imgPath)
                }
            }
        }

        return paths

    }



    /**
     * 加载任务数据
     */
    fun loadTask(context: Context, poiId: String) {
        // The id must be numeric and within Int range, because both toLong and toInt below throw
        // NumberFormatException otherwise.
        this.poiId = poiId
        loading.postValue(true)
        // 1. 请求任务项基础信息
        val poiTaskRequest = PoiTaskRequest()
        poiTaskRequest.poiId = poiId.toLong()
        poiTaskRequest.poiIdInt = poiId.toInt()
        MapiServiceHolder.getInstance(context).mapi.exec(poiTaskRequest.buildRequest(), object : o<RenderTaskBasicRes>() {
            override fun a(request: h<RenderTaskBasicRes>?, res: RenderTaskBasicRes?) {
                if (res == null) {
                    ToastUtils.show("服务异常")
                    pageState.postValue(TaskCameraState.DESTROY)
                    return
                }
                if (res.code == 0 && res.data != null) {
                    // Both coordinates become null when data has no lat or lng, and then poiLatLng
                    // is null.
                    val lat = res.data?.lat?.div(COORD_SCALE)
                    val lng = res.data?.lng?.div(COORD_SCALE)
                    poiLatLng = if (lat != null && lng != null) LatLng(lat, lng) else null
                    // A missing position, or a latitude or longitude of exactly 0.0, closes the
                    // page before the detail request is sent.
                    if (poiLatLng != null && poiLatLng?.latitude != 0.0 && poiLatLng?.longitude != 0.0) {
                        branchCityCnt = res.data?.branchCityCnt
                        // multiCity is true only for a count above 1; a null count counts as 0 and
                        // gives false.
                        multiCity.postValue((res.data?.branchCityCnt ?: 0) > 1)
                        branchDistance.postValue(res.data?.branchCityDistance)
                        defaultCheckDistance.postValue(res.data?.defaultCheckDistance)
                    } else {
                        ToastUtils.show("该商户经纬度不正确")
                        pageState.postValue(TaskCameraState.DESTROY)
                        return
                    }
                    // 2. 请求任务详情
                    val detailRequest = TaskDetailRequest()
                    detailRequest.poiId = poiId.toLong()
                    detailRequest.source = 1
                    detailRequest.extra = ""
                    detailRequest.mode = 1
                    MapiServiceHolder.getInstance(context).mapi.exec(detailRequest.buildRequest(), object : o<TaskDetailMergeRes>() {
                        override fun a(request: h<TaskDetailMergeRes>?, res: TaskDetailMergeRes?) {
                            if (res != null) {
                                // Components are built only when the server's mode equals
                                // taskMode; any other mode switches the page to NO_TASK_CAMERA and
                                // leaves the items empty.
                                if (res.doTaskMode == taskMode) {
                                    taskItems.postValue(
                                        buildTaskItems(
                                            res.compList ?: arrayOf()
                                        )
                                    )
                                    // taskIds is later used by getTaskIdsString for the save
                                    // request and for every tracking event.
                                    taskIds = res.taskIds
                                } else {
                                    this@TaskCameraViewModel.pageState.postValue(TaskCameraState.NO_TASK_CAMERA)
                                }
                            } else {
                                ToastUtils.show("服务异常")
                                pageState.postValue(TaskCameraState.DESTROY)
                            }
                            loading.postValue(false)
                        }

                        // This overload receives a SimpleMsg: it shows a toast and posts an empty
                        // item list without closing the page.
                        override fun a(
                            request: h<TaskDetailMergeRes>?,
                            msg: SimpleMsg?
                        ) {
                            ToastUtils.show("服务异常")
                            taskItems.postValue(buildTaskItems(arrayOf()))
                            loading.postValue(false)
                        }
                    })
                } else {
                    // Code 99 also clears the locally stored task for this store; every non-zero
                    // code shows the server message and closes the page.
                    if (res.code == 99) {
                        TaskDataHelper.clearTask(poiId.toLong())
                    }
                    ToastUtils.show(res.msg)
                    this@TaskCameraViewModel.pageState.postValue(TaskCameraState.DESTROY)
                }
            }

            // Same handling as the detail request's SimpleMsg overload: toast, empty items,
            // loading off, page left open.
            override fun a(request: h<RenderTaskBasicRes>?, msg: SimpleMsg?) {
                ToastUtils.show("服务异常")
                taskItems.postValue(buildTaskItems(arrayOf()))
                loading.postValue(false)
            }
        })
    }

    /**
     * Turns server components into page items, keeping the order of comps.
     */
    fun buildTaskItems(comps: Array<TaskComp>): ArrayList<TaskComponent> {
        val itemList = arrayListOf<TaskComponent>()
        for (comp in comps) {
            when (comp.compCode) {
                // Only these three take-photo codes produce an item; components with any other
                // code are dropped silently.
                TaskCompCode.TakePic.code, TaskCompCode.TakePicPsLogic.code, TaskCompCode.TakePicPsTxt.code -> {
                    itemList.add(TakePicComponent(comp))
                }
            }
        }
        return itemList
    }


    private fun getCurrentIndexValue(): Int {
        return currentIndex.value ?: 0
    }

    /**
     * Returns null when the list is empty or currentIndex is out of range, e.g. index 2 with two
     * items.
     */
    fun getCurrentItem(): TaskComponent? {
        val index = getCurrentIndexValue()
        if (index >= 0 && index < getTaskItemsValue().size) {
            return getTaskItemsValue()[index]
        }
        return null
    }

    /**
     * Result codes: 0 means the photo is accepted, 1 means it lies outside the component's check
     * radius, and RESULT_NO_TAKE_PIC_COMP means the current item is not a take-photo component.
     */
    fun validatePhoto(photoInfo: PhotoInfo2): Int {
        val currentItem = getCurrentItem()

        if (currentItem is TakePicComponent) {
            val photos = currentItem.photos
            // The new photo replaces all earlier ones, so each component keeps only its latest
            // shot, even when the location check then fails.
            photos.clear()
            photos.add(photoInfo)
            // 地理位置校验
            val photoLatLng =
                if (photoInfo.latitude != null && photoInfo.longitude != null) LatLng(photoInfo.latitude!!, photoInfo.longitude!!) else null
            val photoCheckRadius =
                currentItem.attrs?.checkRadius
            // The check runs only when the component enables it; a photo without coordinates makes
            // checkDistance return -1, so that photo passes.
            if (currentItem.attrs?.isCheckLocation == true && checkDistance(
                    photoLatLng,
                    photoCheckRadius
                ) > 0
            ) {
                return 1
            }
        } else {
            // 拍照组件异常
            CameraLog.error(TAG, "take pic but no comp")
            return RESULT_NO_TAKE_PIC_COMP
        }

        return 0
    }

    /**
     * Returns the whole-metre distance when the photo lies beyond the radius, and -1 otherwise,
     * including when either position is missing or the radius is null or 0.
     */
    fun checkDistance(photoLatLng: LatLng?, photoCheckRadius: Int?): Int {
        if (poiLatLng == null || photoLatLng == null || photoCheckRadius == null || photoCheckRadius == 0) {
            return -1
        }

        // Uses !! because the null check above has already returned for a missing store position.
        val calDistance = LocationUtils2.getDistance(this.poiLatLng!!, photoLatLng)

        // Example: radius 200 and a distance of 350.7 return 350, so validatePhoto fails; a
        // distance of 120 falls to the else branch.
        if (calDistance.compareTo(photoCheckRadius) > 0) {
            return calDistance.toInt()
        } else {
            // A pass is logged as a view event carrying both positions and the distance; a failure
            // to build the JSON only prints the stack trace, and -1 is still returned.
            try {
                val extra =
                    JSONObject().put("distance", calDistance).put("task_lat", poiLatLng?.latitude ?: 0.0)
                        .put("task_lng", poiLatLng?.longitude ?: 0.0)
                        .put("photo_lat", photoLatLng.latitude).put("photo_lng", photoLatLng.longitude)
                trackViewWithExtra("b_pdc_3bkg9swu_mv", extra)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }
    }

    fun markHasRetake() {
        hasRetake = true
    }

    fun onSaveClick() {
        trackClick("b_pdc_aq41j59k_mc")
        // Saving goes straight to saveTask without uploading, so each photo carries whatever URL
        // an earlier upload wrote to it, or none.
        commitTask(false)
    }

    fun onSubmitClick() {
        trackClick("b_pdc_v5hcqar5_mc")
        commitTask(true)
    }

    private fun commitTask(isSubmit: Boolean) {
        // Uses value rather than postValue, so this must run on the main thread, which is the case
        // for the click handlers above.
        loading.value = true
        if (isSubmit) {
            uploadPhotos()
        } else {
            saveTask(isSubmit)
        }
    }

    /**
     * Uploads every photo path, then saves with submit set to true only when all files succeeded.
     */
    private fun uploadPhotos() {
        val imgPathList = arrayListOf<String>()

        // 收集所有图片路径
        imgPathList.addAll(
            getPhotoPaths()
        )
        val callback = object : ImageUploader.UploadCallback {
            override fun onProgress(uploadedCount: Int, totalCount: Int) {}

            override fun onComplete(
                uploadedCount: Int,
                totalCount: Int,
                mPathMap: HashMap<String, ImageUploadRes>
            ) {
                // A partial upload writes back no URLs and sends no request; it turns loading off
                // so the user can try again.
                if (uploadedCount == totalCount) {
                    applyUploadedUrls(mPathMap)
                    saveTask(true)
                } else {
                    loading.postValue(false)
                    ToastUtils.show("提交失败，请重试")
                }
            }

        }
        // The login token comes from the application-wide LoginUtil instance.
        uploader.upload(
            imgPathList,
            callback,
            LoginUtil.getInstance(PaiApplication.getInstance()).token,
            1
        )
    }

    /**
     * 将上传结果写回到模型，供提交接口序列化
     */
    fun applyUploadedUrls(mPathMap: HashMap<String, ImageUploadRes>) {

        // A photo whose path is missing from mPathMap, or whose result has no data, gets a null
        // URL.
        getTaskItemsValue().forEach {
            if (it is TakePicComponent) {
                val photos = it.photos
                photos.forEach { photo ->
                    val uploaded = mPathMap[photo.imgPath]
                    photo.setUrl(uploaded?.data?.url)
                }
            }
        }
    }


    fun saveTask(submit: Boolean) {
        val comps: String = "getCompsJsons(mPathMap)"
        if (TextUtils.isEmpty(comps)) {
            loading.postValue(false)
            return
        }

        // 请求参数
        val compParams = hashMapOf<String, Any>()
        // Each component adds its own entries; a key that appears in two components keeps the
        // later component's value.
        getTaskItemsValue().forEach {
            val compParam = it.buildCompParams(submit)
            compParams.putAll(compParam)
        }

        val saveRequest = TaskSaveRequest()
        saveRequest.submit = submit
        // compInfo, submitInfo and baseInfo are each sent as a JSON string built with Gson from a
        // plain map.
        saveRequest.compInfo = Gson().toJson(compParams)
        saveRequest.taskIds = getTaskIdsString()
        saveRequest.poiId = poiId.toLong()
        saveRequest.mode = 1
        saveRequest.extra = ""
        saveRequest.submitInfo = Gson().toJson(buildSubmitParams(submit))
        saveRequest.baseInfo = Gson().toJson(buildLocationParams())

        // Uses the application context, so the request does not depend on an activity still being
        // present.
        MapiServiceHolder.getInstance(PaiApplication.getInstance()).mapi.exec(
            saveRequest.buildRequest(),
            object : o<PaipaiRes>() {
                override fun a(request: h<PaipaiRes>?, msg: SimpleMsg) {
                    loading.postValue(false)
                    if (!TextUtils.isEmpty(msg.d())) {
                        ToastUtils.show(msg.d())
                    } else {
                        ToastUtils.show(if (submit) "提交失败，请重试" else "保存失败，请重试")
                    }
                }

                override fun a(request: h<PaipaiRes>?, res: PaipaiRes?) {
                    loading.postValue(false)
                    // Success requires a non-null response with code 0; a null response or any
                    // other code shows the failure toast and leaves the page open.
                    if (res != null && res.code == 0) {
                        ToastUtils.show(if (submit) "提交成功" else "保存成功")
                        val intent = Intent()
                        intent.putExtra("poiId", poiId)
                        val activity = ActivityUtils.getTopActivity()
                        // The poiId result is returned only when a top activity exists; the page
                        // is closed in both branches.
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK, intent)
                            this@TaskCameraViewModel.pageState.postValue(TaskCameraState.DESTROY)
                        } else {
                            this@TaskCameraViewModel.pageState.postValue(TaskCameraState.DESTROY)
                        }

                    } else {
                        ToastUtils.show(if (submit) "提交失败，请重试" else "保存失败，请重试")
                    }
                }

            })

    }

    /**
     * Builds a JSON-style array text by hand, e.g. ids 101 and 102 give "[101,102]" and no ids
     * give "[]".
     */
    fun getTaskIdsString(): String {
        val taskIdStr = StringBuilder()
        taskIdStr.append("[")
        var indexTask = 0
        for (taskid in taskIds) {
            if (indexTask != 0) {
                taskIdStr.append(",")
            }
            taskIdStr.append(taskid.toString())
            indexTask++
        }
        taskIdStr.append("]")
        return taskIdStr.toString()
    }

    /**
     * Gives 0.0, 0.0 while no valid store position has been loaded.
     */
    fun getPoiLatLngOrDefault(): LatLng {
        return poiLatLng ?: LatLng(0.0, 0.0)
    }



    /**
     * 基础参数
     */
    private fun buildLocationParams(): HashMap<String, Any> {
        val location = hashMapOf<String, Any>()
        // The user's position is read from RealTimeLocation at save time, not from the photo.
        location["userLat"] = RealTimeLocation.getInstance(PaiApplication.getInstance()).location.latitude
        location["userLng"] = RealTimeLocation.getInstance(PaiApplication.getInstance()).location.longitude
        location["actionPath"] = ""
        // Kotlin's toString on a null Int gives the text "null", and that text is what is sent in
        // that case.
        location["branchCityCnt"] = branchCityCnt.toString()
        location["utmSource"] = ""
        location["version"] =
            BaseConfigCommon.getInstance(PaiApplication.getInstance()).versionName
        // The Wi-Fi name is an empty string when there is no top activity or the lookup returns
        // null.
        location["wifi"] =
            if (ActivityUtils.getTopActivity() != null) DeviceInfoUtils.getWifiName(ActivityUtils.getTopActivity()!!.application)
                ?: "" else ""
        location["cx"] = ""

        // flag is always 1, and doTaskMode mirrors taskMode.
        location["flag"] = 1
        location["doTaskMode"] = taskMode
        return location
    }

    /**
     * 提交参数
     */
    private fun buildSubmitParams(isSubmit: Boolean): HashMap<String, Any> {
        val submitParams = hashMapOf<String, Any>()

        //拍照标签信息
        val submitPhotoInfo = hashMapOf<String, Any>()
        // Merges each component's photo tags into one map; as with compParams, later components
        // overwrite duplicate keys.
        getTaskItemsValue().forEach {
            submitPhotoInfo.putAll(it.buildPhotoInfo())
        }
        //设备信息
        val submitDeviceInfo = hashMapOf<String, Any>()
        val deviceId =
            if (ActivityUtils.getTopActivity() != null) DeviceInfoUtils.getDeviceId(ActivityUtils.getTopActivity()!!) else ""
        submitDeviceInfo["deviceid"] = deviceId
        val unionid = BaseConfigCommon.getInstance(PaiApplication.getInstance()).uuid
        submitDeviceInfo["unionid"] = unionid
        val manufacturer = Build.MANUFACTURER
        submitDeviceInfo["manufacturer"] = manufacturer
        val model = Build.MODEL
        submitDeviceInfo["model"] = model
        val osVersion = "Android " + Build.VERSION.RELEASE
        submitDeviceInfo["os"] = osVersion
        val screenSize = DeviceInfoUtils.getDisplayMetrics(PaiApplication.getInstance())
        // Sent as "width * height" in pixels, e.g. "1080 * 2340".
        submitDeviceInfo["screenResolution"] = "${screenSize.widthPixels} * ${screenSize.heightPixels}"
        val isRoot = MTGuard.isRoot()
        submitDeviceInfo["isroot"] = isRoot

        //操作信息
        val operationInfo = hashMapOf<String, Any>()
        // hasDelete is always false here, and clickSave is true only when saving without
        // submitting.
        operationInfo["hasDelete"] = false
        operationInfo["hasRetake"] = hasRetake
        operationInfo["clickSave"] = !isSubmit

        // Without a top activity, both the Wi-Fi list and the cell station list are sent as empty
        // strings.
        val wifiList =
            if (ActivityUtils.getTopActivity() != null) DeviceInfoUtils.getWifiList(ActivityUtils.getTopActivity()!!.application) else null

        val stationList = if (ActivityUtils.getTopActivity() != null) CellStationUtils.getStationList() else null

        submitParams["photoInfo"] = submitPhotoInfo
        submitParams["deviceInfo"] = submitDeviceInfo
        submitParams["operationInfo"] = operationInfo
        submitParams["wifiList"] = wifiList ?: ""
        submitParams["stationList"] = stationList ?: ""
        return submitParams
    }


    /**
     * Click events carry no extra fields beyond the task ids and mode that trackClickWithExtra
     * adds.
     */
    fun trackClick(valBid: String) {
        trackClickWithExtra(valBid, null)
    }

    /**
     * A supplied extra object is modified in place by the two puts below.
     */
    fun trackClickWithExtra(valBid: String, extra: JSONObject?) {
        val eventInfo = HashMap<String, Any>()
        // If JSONObject.put throws, eventInfo has no custom entry and the click is still written.
        try {
            val custom = extra ?: JSONObject()
            custom.put("task_id", getTaskIdsString())
            custom.put("do_task_mode", 1)
            eventInfo["custom"] = custom
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Statistics.getChannel("pdc").writeModelClick(
            this.pageInfoKey,
            valBid,
            eventInfo,
            "c_pdc_2ltvjkpm"
        )
    }

    fun trackView(valBid: String) {
        trackViewWithExtra(valBid, null)
    }

    /**
     * Same flow as trackClickWithExtra, but it writes a view event and reports taskMode as the
     * mode.
     */
    fun trackViewWithExtra(valBid: String, extra: JSONObject?) {
        val eventInfo = HashMap<String, Any>()
        try {
            val custom = extra ?: JSONObject()
            custom.put("task_id", getTaskIdsString())
            custom.put("do_task_mode", taskMode)
            eventInfo["custom"] = custom
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Statistics.getChannel("pdc").writeModelView(
            this.pageInfoKey,
            valBid,
            eventInfo,
            "c_pdc_2ltvjkpm"
        )
    }

    /**
     * Page view and page disappear events share pageInfoKey, which is created once for each
     * ViewModel, and both report the current poiId.
     */
    fun trackPageView() {
        val pageInfo = HashMap<String, Any>()
        pageInfo["poi_id"] = poiId
        Statistics.getChannel("pdc").writePageView(
            this.pageInfoKey,
            "c_pdc_2ltvjkpm",
            pageInfo
        )
    }

    /**
     * Reports an empty poiId if it runs before loadTask has set one.
     */
    fun trackPageDisappear() {
        val pageInfo = HashMap<String, Any>()
        pageInfo["poi_id"] = poiId
        Statistics.getChannel("pdc").writePageDisappear(
            this.pageInfoKey,
            "c_pdc_2ltvjkpm",
            pageInfo
        )
    }

}
