package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.android.downloadmanager.util.DownloadUtils
import com.meituan.mars.android.libmain.utils.VerifyUtils
import com.sankuai.common.utils.FileUtils
import com.sankuai.android.jarvis.Jarvis
import com.sankuai.meituan.pai.dao.PhotoDao
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ApiGetStreetSnapTaskData : ApiFunction<ApiGetStreetSnapTaskData.Param, Empty>() {
    class Param  : IApiParam {
        var taskid: String? = null
        /**
         * Null is treated as false, so localId is added only when the caller sends true.
         */
        var mmpfile: Boolean? = null
    }

    override fun onInvoke(apiName: String, params: Param, c: IApiCallback) {
        if (API_NAME != apiName) {
            c.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        if (params.taskid == null) {
            c.onFail(codeJson(-1, "参数异常"))
            return
        }
        // The id is converted with toLong inside the thread, so the string must hold a decimal
        // long.
        val taskId = params.taskid!!
        val mmpfile = params.mmpfile ?: false
        val task = Jarvis.newThread("sweetPic", Runnable {
            val all = PhotoDao.queryByTaskId(taskId.toLong())
            val result = JSONObject()
            val data = JSONArray()
            // With no rows, the success result is an empty object, with no photos, taskId or other
            // keys.
            if (all.size == 0) {
                c.onSuccess(result)
            } else {
                // Task-level taskCreateTime and submitId come only from the first row's otherInfo;
                // other rows' values for those keys appear only inside each photo's
                // additionalInfo.
                val baseStreet = all.get(0)
                val params = baseStreet.otherInfo
                val baseJsonObject = JSONObject(params)
                for (photo in all) {
                    val extra = photo.otherInfo
                    // Each row's otherInfo must be a JSON object string, because this constructor
                    // throws JSONException on anything else.
                    val extraObject = JSONObject(extra)
                    val `object` = JSONObject()
                    if (mmpfile) {
                        // toLocalId may copy a file, so with mmpfile on, each new photo adds file
                        // I/O before onSuccess is reached.
                        `object`.put("localId", toLocalId(photo.path))
                    }
                    `object`.put("taskId", photo.taskid)
                    // opt returns null for a missing key, and put with null drops the key, so a
                    // field missing from otherInfo is simply absent here.
                    `object`.put("accuracy", extraObject.opt("locationAccuracy"))
                    // The row's _id is rendered as a decimal Long; for example, 42 becomes "42".
                    `object`.put("photoName", photo._id.toLong().toString())
                    `object`.put("createTime", extraObject.opt("createTime"))
                    // Metadata is copied key by key from otherInfo, so a new key in the stored
                    // JSON appears here only if it is added to this list too.
                    val additionalInfo = JSONObject()
                    additionalInfo.put("takeMode", extraObject.opt("takeMode"))
                    additionalInfo.put("cameraZoom", extraObject.opt("cameraZoom"))
                    additionalInfo.put("taskCreateTime", extraObject.opt("taskCreateTime"))
                    additionalInfo.put("createTime", extraObject.opt("createTime"))
                    additionalInfo.put("submitId", extraObject.opt("submitId"))
                    additionalInfo.put("pitch", extraObject.opt("pitch"))
                    additionalInfo.put("yaw", extraObject.opt("yaw"))
                    additionalInfo.put("roll", extraObject.opt("roll"))
                    additionalInfo.put("magneticHeading", extraObject.opt("magneticHeading"))
                    additionalInfo.put(
                        "userHeadingFromMap",
                        extraObject.opt("userHeadingFromMap")
                    )
                    additionalInfo.put("locationSource", extraObject.opt("locationSource"))
                    additionalInfo.put("locationTime", extraObject.opt("locationTime"))
                    additionalInfo.put("locationAccuracy", extraObject.opt("locationAccuracy"))
                    additionalInfo.put("locationHistoryList", extraObject.opt("locationHistoryList"))
                    additionalInfo.put("filmingTime", extraObject.opt("filmingTime"))
                    additionalInfo.put("isMock", extraObject.opt("isMock"))
                    additionalInfo.put("isADB", extraObject.opt("isADB"))
                    `object`.put("additionalInfo", additionalInfo)
                    `object`.put("lat", photo.lat)
                    `object`.put("lng", photo.lng)
                    `object`.put("path", photo.path)
                    // path and realPath carry the same stored path.
                    `object`.put("realPath", photo.path)
                    `object`.put("thumbnail", photo.thumbnail)
                    // index comes from the row's order field, not from the row's position in the
                    // query result.
                    `object`.put("index", photo.order)
                    data.put(`object`)
                }
                result.put("photos", data)
                result.put("taskId", baseStreet.taskid)
                result.put("taskName", baseStreet.streetName)
                // Task createTime is the first row's taskCreateTime, while each photo's createTime
                // is its own createTime.
                result.put("createTime", baseJsonObject.opt("taskCreateTime"))
                result.put("submitId", baseJsonObject.opt("submitId"))
                c.onSuccess(result)
            }
        })
        task.start()
    }

    /**
     * Follows the same steps as ApiGetMMPTempImage's toLocalId, but copies the file unchanged with
     * FileUtils.copyFile instead of compressing it. It also returns an empty string when appConfig
     * is null.
     */
    private fun toLocalId(realPath_: String?): String? {
        if (realPath_ == null) {
            return ""
        }
        if (appConfig == null) {
            return ""
        }
        val baseDir = appConfig.d(activity)
        val realPath = realPath_
        val file = File(realPath)
        if (file.parentFile != null) {
            // The separator is appended so that the exact match against appConfig.d(activity) can
            // succeed; for example, /a/b/x.jpg gives /a/b/.
            val parentPath = file.parentFile!!.absolutePath + File.separator
            if (TextUtils.equals(parentPath, baseDir)) {
                return "wdfile://" + file.name
            }
        }
        val extension = DownloadUtils.getFileExtension(realPath)
        val realPathMd5 = VerifyUtils.calculateMd5(File(realPath))
        if (realPathMd5 == null) {
            return null
        }
        // For example, MD5 abc with .png gives tmp_abc.png, so identical content from different
        // paths maps to one file, and a hit at the exists check skips the copy.
        val tempName = "tmp_$realPathMd5$extension"
        if (File(baseDir + tempName).exists()) {
            return "wdfile://$tempName"
        } else {
            val tempFile = File(appConfig.d(activity), tempName)
            val copyed = FileUtils.copyFile(realPath, tempFile.absolutePath)
            if (copyed) {
                return "wdfile://$tempName"
            }
        }
        return realPath
    }

    companion object {
        const val API_NAME = "getStreetSnapTaskData"
    }
}
