/*
 * Writes one street task's photos to local storage, each photo becoming a SweetStreet row. A row
 * is updated in place when a stored row for the task has the same path, and inserted otherwise.
 * Task and capture details go into the row's otherInfo JSON string. If the first stored row was
 * not updated in this run, its otherInfo still receives the new submitId. The callback then gets
 * an empty JSON object.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.dao.PhotoDao
import com.sankuai.meituan.pai.dao.SweetStreet
import com.sankuai.meituan.pai.dao.SweetStreetOperate
import org.json.JSONObject

/**
 * taskId must be non-null because run dereferences it with !!; ApiSaveStreetTaskData checks this
 * before building the runnable.
 */
internal class SaveTaskRunnable(
    private val taskId: Int?,
    private val data: ApiSaveStreetTaskData.TaskData,
    private val callback: IApiCallback
) :
    Runnable {



    override fun run() {
        // Existing rows are loaded once, before any write, so rows inserted in this run are never
        // matched against later photos.
        val photoList = PhotoDao.queryByTaskId(taskId!!.toLong())
        val updatedIds = HashSet<Any?>()
        if(data.photos !=null && data.photos!!.size>0){
            for (photo in data.photos!!) {
                val sweetStreet=SweetStreet()
                sweetStreet.setTaskid(taskId?:0)
                sweetStreet.setStatus(-1)
                sweetStreet.setStreetName(data.taskName)
                // Task-level fields such as createTime and submitId are repeated in every photo's
                // row.
                val otherInfo= JSONObject()
                otherInfo.put("taskCreateTime",data.createTime)
                otherInfo.put("createTime",photo.createTime)
                otherInfo.put("submitId",data.submitId)
                val photoAdditionalInfo = photo.additionalInfo
                if (photoAdditionalInfo != null) {
                    otherInfo.put("cameraZoom", photoAdditionalInfo.cameraZoom)
                    otherInfo.put("pitch", photoAdditionalInfo.pitch)
                    otherInfo.put("yaw", photoAdditionalInfo.yaw)
                    otherInfo.put("roll", photoAdditionalInfo.roll)
                    otherInfo.put("magneticHeading", photoAdditionalInfo.magneticHeading)
                    otherInfo.put("userHeadingFromMap", photoAdditionalInfo.userHeadingFromMap)

                    otherInfo.put("locationSource", photoAdditionalInfo.locationSource)
                    otherInfo.put("locationTime", photoAdditionalInfo.locationTime)
                    otherInfo.put("locationAccuracy", photoAdditionalInfo.locationAccuracy)
                    otherInfo.put("locationHistoryList", photoAdditionalInfo.locationHistoryList)
                    otherInfo.put("filmingTime", photoAdditionalInfo.filmingTime)
                    otherInfo.put("takeMode", photoAdditionalInfo.takeMode)
                    otherInfo.put("isMock", photoAdditionalInfo.isMock)
                    otherInfo.put("isADB", photoAdditionalInfo.isADB)
                }
                sweetStreet.setOtherInfo(otherInfo.toString())
                sweetStreet.setLat(photo.lat?:0.0)
                sweetStreet.setLng(photo.lng?:0.0)
                sweetStreet.setTime(photo.createTime?:0)
                sweetStreet.setPath(photo.realPath?:"")
                // A missing index is stored as order 0.
                sweetStreet.setOrder(photo.index?:0)
                var isReplace = false
                // Matching is by exact path string. If several stored rows share the path, the id
                // of the last match is used.
                photoList?.forEach {
                    if (it.getPath().equals(sweetStreet.getPath())) {
                        isReplace = true
                        sweetStreet.set_id(it.get_id())
                    }
                }
                if (isReplace) {
                    SweetStreetOperate.updateSweet(sweetStreet)
                    // Only updated ids are recorded, so the check below can tell whether the first
                    // stored row was already rewritten.
                    updatedIds.add(sweetStreet.get_id())
                } else {
                    SweetStreetOperate.insertStreet(sweetStreet)
                }
            }
        }
        // Example: stored rows A (id 1, path p1) and B (id 2, path p2) and one incoming photo at
        // p2. B is updated, and id 1 is not in updatedIds, so A gets the new submitId merged into
        // its existing otherInfo while its other keys stay.
        if(photoList!=null&&photoList!!.size>0&&!updatedIds.contains(photoList!![0].get_id())){
            val sweetStreet = photoList!![0]//修改其中一个
            val otherInfoStr = sweetStreet.getOtherInfo()
            val otherInfo = JSONObject(otherInfoStr)
            otherInfo.put("submitId",data.submitId)
            sweetStreet.setOtherInfo(otherInfo.toString())
            SweetStreetOperate.updateSweet(sweetStreet)
        }
        val resultJson = JSONObject()
        // Success is reported only after every insert and update call has returned, with an empty
        // object and no row counts.
        callback.onSuccess(resultJson)
    }
}
