/*
 * Uploads each path in PoiPaiCameraMaskView.multiPaths through ShoppingMallManager under one poiId
 * and floor, then clears the list. It holds the list's lock throughout, so other code that
 * synchronizes on the same list cannot change it mid-run.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.sankuai.meituan.pai.opencamera.paicamera.PoiPaiCameraMaskView
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

class PendingPathsTask(private val poiId: String, private val floor: String) : Runnable {
    override fun run() {
        synchronized(PoiPaiCameraMaskView.multiPaths) {
            for (path in PoiPaiCameraMaskView.multiPaths) {
                ShoppingMallManager.getInstance().upload(poiId, floor, path)
            }
            PoiPaiCameraMaskView.multiPaths.clear()
        }
    }
}
