/*
 * Runs on the thread started by ApiGetStreetPhotoExist and queries PhotoDao for the task's rows.
 * It answers data true if any rows exist, and otherwise data false with msg 图片缺失. Both outcomes go
 * through onSuccess, so the caller tells them apart by data.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.dao.PhotoDao
import org.json.JSONObject

internal class PhotoExistTask(private val taskId: String?, private val callback: IApiCallback): Runnable {
    override fun run() {
        // taskId must be non-null and must parse as a long, and ApiGetStreetPhotoExist checks only
        // the null case.
        val streets = PhotoDao.queryByTaskId(taskId!!.toLong())
        val `object` = JSONObject()
        if (streets != null && streets.size > 0) { // 说明路景已经备份到数据库中
            `object`.put("data", true)
            callback.onSuccess(`object`)
        } else {
            `object`.put("msg", "图片缺失")
            `object`.put("data", false)
            callback.onSuccess(`object`)
        }
    }
}
