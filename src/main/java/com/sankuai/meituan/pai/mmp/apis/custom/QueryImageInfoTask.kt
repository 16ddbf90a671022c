/*
 * Runnable, run on a worker thread, that fetches the image-info map for the param's taskId and
 * reports success, with the map as a JSON object or an empty string under "data".
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager
import org.json.JSONObject

internal class QueryImageInfoTask(
    private val param: ApiQueryImageInfo.Param,
    private val callback: IApiCallback
) : Runnable {

    override fun run() {
        //按taskId查询图片信息
        val taskId = param.taskId
        val reqResult = JSONObject()
        val maps = ShoppingMallManager.getInstance().getImageInfoMap(taskId, "")
        if (maps != null) {
            reqResult.put("data", JSONObject(maps))
        } else {
            // A missing map is still a success; callers tell the cases apart by data being a
            // string rather than an object.
            reqResult.put("data", "")
        }
        callback.onSuccess(reqResult)
    }
}
