/*
 * Removes each snap photo the caller lists: its path and thumbnail records through PhotoPathDao
 * and its street photo through PhotoDao. It then reports success.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.dao.PhotoDao
import com.sankuai.meituan.pai.dao.PhotoPathDao

internal class DeleteSnapPhotosTask(private val list: List<Any>?, private val callback: IApiCallback) : Runnable {
    override fun run() {
        if (list != null) {
            list.forEach { it ->
                val obj = it as Map<*, *>
                PhotoPathDao.deleteByPath(obj["path"]?.toString())
                val thumbnailUrl = obj["thumbnail"]?.toString()
                PhotoPathDao.deleteByPath(thumbnailUrl)
                val photoName = obj["photoName"]?.toString()
                // A missing photoName deletes id 0. A non-numeric one throws and stops the loop.
                val id: Long = if (photoName != null) photoName.toLong() else 0L
                PhotoDao.deleteStreetPhoto(id)
            }
        }
        callback.onSuccess(ApiFunction.codeJson(0, "call success"))
    }
}
