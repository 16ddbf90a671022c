/*
 * Deletes every mall photo whose name ShoppingMallManager records under true, then clears that
 * record.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

internal object CleanMallPhotosTask : Runnable {

    override fun run() {
        try {
            var set = ShoppingMallManager.getInstance().getPhotoNames(true)
            if (set != null) {
                run {

                    set.iterator().forEach {
                        run { ShoppingMallManager.getInstance().deleteMallPhoto(it) }
                    }
                }
            }
            // Runs only if every deletion succeeded. A thrown exception skips it, so the names
            // stay recorded.
            ShoppingMallManager.getInstance().clearPhotoNames(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
